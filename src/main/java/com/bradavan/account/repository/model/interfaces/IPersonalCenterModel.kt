/*
 * Defines the model-layer personal center operations, which PersonalCenterModelImpl supplies
 * through PersonalCenterHttp.instance.
 */
package com.bradavan.account.repository.model.interfaces

import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.result.UserInfoResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

/**
 * Its methods match OnPersonalCenterHttp one for one, so a signature change must be made in both
 * and in PersonalCenterModelImpl.
 */
interface IPersonalCenterModel{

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
