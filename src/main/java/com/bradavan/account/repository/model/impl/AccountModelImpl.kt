/*
 * Gives callers an IAccountModel to hold while the network work sits behind AccountHttp.instance.
 * A call such as login goes straight through and returns Unit at once; its result or failure comes
 * back later through the listener the caller supplied.
 */
package com.bradavan.account.repository.model.impl

import com.bradavan.account.repository.http.impl.AccountHttp
import com.bradavan.account.repository.model.interfaces.IAccountModel
import com.bradavan.account.result.LoginResult
import com.bradavan.account.result.UserInfoResult
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

/**
 * Holds no state. Each method forwards its arguments, in the same order and with the caller's
 * listener, to AccountHttp.instance, so success and failure handling lives there.
 */
class AccountModelImpl : IAccountModel {
    /**
     * longitude and latitude are both Double, so swapping them would still compile; they must stay
     * in this order on both sides.
     */
    override fun login(username: String, password: String, longitude: Double, latitude: Double, onRequestListener: OnRequestListener<LoginResult>) {
        AccountHttp.instance.login(username, password, longitude, latitude, onRequestListener)
    }

    override fun thirdLogin(nickName: String, sex: String, image: String, type: String, openid: String, longitude: Double, latitude: Double, onRequestListener: OnRequestListener<LoginResult>) {
        // Five String arguments come in a row, so the compiler cannot catch a reordering; the
        // order here must match AccountHttp's thirdLogin exactly.
        AccountHttp.instance.thirdLogin(nickName,sex,image,type,openid,longitude,latitude,onRequestListener)
    }

    override fun register(username: String, password: String, vcode: String, longitude: Double, latitude: Double, onRequestListener: OnRequestListener<BaseResult>) {
        // username, password and vcode are all String here and in resetPwd, so their order must
        // match AccountHttp's as well.
        AccountHttp.instance.register(username, password, vcode, longitude, latitude, onRequestListener)
    }

    override fun resetPwd(username: String, password: String, vcode: String, onRequestListener: OnRequestListener<BaseResult>) {
        AccountHttp.instance.resetPwd(username, password, vcode, onRequestListener)
    }

    override fun getVCode(username: String, type: String, onRequestListener: OnRequestListener<BaseResult>) {
        AccountHttp.instance.getVCode(username, type, onRequestListener)
    }

    override fun uploadJPushId(jpushId: String, onRequestListener: OnRequestListener<BaseResult>) {
        AccountHttp.instance.uploadJPushId(jpushId, onRequestListener)
    }

    override fun getUserInfo(onRequestListener: OnRequestListener<UserInfoResult>) {
        AccountHttp.instance.getUserInfo(onRequestListener)
    }

}
