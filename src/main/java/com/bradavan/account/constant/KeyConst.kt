/*
 * Key strings; both fragments below pass their view model under KEY_VIEWMODEL.
 */
package com.bradavan.account.constant

object KeyConst{
    val KEY_VIEWMODEL = "viewmodel"
    val KEY_USERNAME = "username"
    val KEY_VCODE = "vcode"
    val KEY_VCODETYPE = "vcode_type"
    val KEY_RXBUS_TYPE = "rxbus_type"
}
