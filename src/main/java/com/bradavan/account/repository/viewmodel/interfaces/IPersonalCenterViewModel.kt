package com.bradavan.account.repository.viewmodel.interfaces

import com.bradavan.account.bean.UserInfoBean

/**
 * Personal-centre requests. requestChangePwd takes the new password twice, as newPwd and
 * comfirmPwd.
 */
interface IPersonalCenterViewModel{
    fun requestChangePwd(oldPwd:String,newPwd:String,comfirmPwd:String)
    fun requestEditUserHead(imagePath:String)
    fun requestEditUserInfo(userInfo: UserInfoBean)
    fun requestGetUserInfo()
}
