/*
 * String type codes for vcode: TYPE_REGISTER is "1" and TYPE_RESETPWD is "2".
 */
package com.bradavan.account.constant

object VCodeTypeConst{
    val TYPE_REGISTER = "1"
    val TYPE_RESETPWD = "2"
}
