/*
 * Declares the account requests a view model must offer: verification code, login, registration
 * with location, password reset, push-id upload and third-party login.
 */
package com.bradavan.account.repository.viewmodel.interfaces

interface IAccountViewModel{
    fun requestGetVCode(username:String,type:String)
    fun requestLogin(username:String,password:String,longitude:Double,latitude:Double)
    fun requestRegister(username:String,password:String,vcode:String,longitude:Double,latitude:Double)
    fun requestResetPwd(username:String,password:String,vcode:String)
    fun requestUploadJPushId(jpushId:String)
    fun requestThirdLogin(nickName: String, sex: String, image: String, type: String, openid: String,longitude : Double,latitude : Double)
}
