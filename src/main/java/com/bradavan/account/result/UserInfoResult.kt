/*
 * Holds the parsed user-info response; data is null when absent, and sex and points default to 0
 * when not set.
 */
package com.bradavan.account.result

import com.bradavan.lib_common.network.BaseResult

class UserInfoResult:BaseResult(){

    var data: UserInfoResult.DataBean? = null

    class DataBean {
        var image: String? = null
        var birthday: String? = null
        var sex: Int = 0
        var points: Int = 0
        var nickname: String? = null
        var username: String? = null
    }
}
