/*
 * Holds a flat set of mutable profile fields, with ret and msg alongside them. nickname, gender,
 * figureurl_2 and openId default to empty strings and is_lost defaults to 0, while the rest start
 * as null.
 */
package com.bradavan.account.bean

class QQInfoBean {
    var ret = 0
    var msg: String? = null
    var nickname = ""
    var gender = ""
    var province: String? = null
    var city: String? = null
    var year: String? = null
    var constellation: String? = null
    var figureurl: String? = null
    var figureurl_1: String? = null
    var figureurl_2 = ""
    var figureurl_qq_1: String? = null
    var figureurl_qq_2: String? = null
    var is_yellow_vip: String? = null
    var vip: String? = null
    var yellow_vip_level: String? = null
    var level: String? = null
    var is_yellow_year_vip: String? = null
    var openId = ""
    var is_lost = 0
}
