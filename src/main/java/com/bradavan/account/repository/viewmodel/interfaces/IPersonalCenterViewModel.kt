package com.bradavan.account.repository.viewmodel.interfaces

import com.bradavan.account.bean.UserInfoBean

/**
 * Personal-centre requests. requestChangePwd takes the new password twice, as newPwd and
 * confirmPwd.
 */
interface IPersonalCenterViewModel{
    fun requestChangePwd(oldPwd:String,newPwd:String,confirmPwd:String)
    fun requestEditUserHead(imagePath:String)
    fun requestEditUserInfo(userInfo: UserInfoBean)
    fun requestGetUserInfo()
}
