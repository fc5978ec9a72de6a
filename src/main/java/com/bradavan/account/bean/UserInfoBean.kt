package com.bradavan.account.bean

/**
 * All four fields are non-null strings that start empty.
 */
class UserInfoBean{
    var nickname = ""//用户昵称
    var sex = ""//用户性别
    var birthday = ""//生日
    var type = ""//登录方式
}
