/*
 * Declares the account network calls as callbacks: no method returns a value. Each outcome reaches
 * the OnRequestListener passed last, typed LoginResult for the two logins, UserInfoResult for
 * getUserInfo and BaseResult for the rest.
 */
package com.bradavan.account.repository.http.interfaces

import com.bradavan.account.result.LoginResult
import com.bradavan.account.result.UserInfoResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

/**
 * Only login, thirdLogin and register take longitude and latitude. getUserInfo takes no user
 * argument, so which user it covers is left to the implementation.
 */
interface OnAccountHttp {
    /**
     * 登录
     */
    fun login(username: String, password: String, longitude: Double, latitude: Double, onRequestListener: OnRequestListener<LoginResult>)

    /**
     * 第三方登录
     */
    fun thirdLogin(nickName: String, sex: String, image: String, type: String, openid: String, longitude: Double, latitude: Double, onRequestListener: OnRequestListener<LoginResult>)

    /**
     * 注册
     */
    fun register(username: String, password: String, vcode: String, longitude: Double, latitude: Double, onRequestListener: OnRequestListener<BaseResult>)

    /**
     * 修改密码
     */
    fun resetPwd(username: String, password: String, vcode: String, onRequestListener: OnRequestListener<BaseResult>)

    /**
     * 获取验证码
     */
    fun getVCode(username: String, type: String, onRequestListener: OnRequestListener<BaseResult>)

    /**
     * 上传激光推送id
     */
    fun uploadJPushId(jpushId: String, onRequestListener: OnRequestListener<BaseResult>)

    /**
     * 获取用户信息
     */
    fun getUserInfo(onRequestListener: OnRequestListener<UserInfoResult>)
}
