/*
 * Declares the personal center network calls in the same callback style, each reporting through
 * the trailing OnRequestListener instead of a return value.
 */
package com.bradavan.account.repository.http.interfaces

import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.result.UserInfoResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

/**
 * getUserInfo here has the same signature as the one in OnAccountHttp.
 */
interface OnPersonalCenterHttp{

    /**
     * 编辑用户头像
     */
    fun editUserHead(imagePath: String, onRequestListener: OnRequestListener<BaseResult>)


    /**
     * 编辑用户资料
     */
    fun editUserInfo(userInfo: UserInfoBean, onRequestListener: OnRequestListener<BaseResult>)

    /**
     * 获取用户信息
     */
    fun getUserInfo(onRequestListener: OnRequestListener<UserInfoResult>)

    /**
     * 修改密码
     */
    fun changePwd(oldPwd: String, newPwd: String, onRequestListener: OnRequestListener<BaseResult>)
}
