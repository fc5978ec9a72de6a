package com.bradavan.account.constant

/*********************************************
 * @Des： 修改用户资料们输的type常量
 ***********************************************/
object EditUserInfoTypeConst{
    //昵称
    const val TYPE_NICKNAME = "1"
    //性别
    const val TYPE_SEX = "2"
    //生日
    const val TYPE_BIRTHDAY = "3"
}
