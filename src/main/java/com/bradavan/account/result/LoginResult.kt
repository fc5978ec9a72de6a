/*
 * Holds the parsed login response; data stays null until filled, and the numeric fields default to
 * 0.
 */
package com.bradavan.account.result

import com.bradavan.lib_common.network.BaseResult

class LoginResult:BaseResult(){

    var data: LoginResult.DataBean? = null

    class DataBean {
        var image: String? = null
        var time: Int = 0
        var token: String? = null
        var uid: Int = 0
        var nickname: String? = null
    }
}
