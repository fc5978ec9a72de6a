/*
 * Runs the login, third-party login, registration, password-reset, verification-code and push-id
 * requests. Each method builds its map with ParamsHelper and gets the Observable from the
 * AccountService that BaseHttp set up in init. It then wraps that Observable with
 * createThreadObservable and subscribes an observer from createObserver, which reports to the
 * caller's listener.
 */
package com.bradavan.account.repository.http.impl

import com.bradavan.account.repository.AccountService
import com.bradavan.account.repository.ParamsHelper
import com.bradavan.account.repository.http.interfaces.OnAccountHttp
import com.bradavan.account.result.LoginResult
import com.bradavan.account.result.UserInfoResult
import com.bradavan.beautyinstrument.repository.http.BaseHttp
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener

/**
 * The private constructor leaves instance as the only way to get an instance.
 */
class AccountHttp private constructor() :OnAccountHttp,BaseHttp<AccountService>(){
    companion object {
        /**
         * Reading instance touches SingleHolder, whose one AccountHttp is created by the JVM on
         * first access, so construction and the init block run only once, lazily.
         */
        val instance: AccountHttp
            get() = SingleHolder.instance
    }

    private object SingleHolder{
        val instance= AccountHttp()
    }

    init {
        // Runs during construction, so the service returned by getSRetrofitService is set up for
        // APP_BASE_URL before any request method can be called.
        initRetrofitService(AppConst.APP_BASE_URL,AccountService::class.java)
    }

    override fun login(username: String, password: String, longitude: Double, latitude: Double, onRequestListener: OnRequestListener<LoginResult>) {
        // The params map is built synchronously here, before the Observable exists; subscribing is
        // what sends the request.
        createThreadObservable(getSRetrofitService().login(ParamsHelper.login(username,password,longitude,latitude))).subscribe(createObserver(onRequestListener))
    }

    override fun thirdLogin(nickName: String, sex: String, image: String, type: String, openid: String, longitude:Double ,latitude: Double, onRequestListener: OnRequestListener<LoginResult>) {
        createThreadObservable(getSRetrofitService().thirdLogin(ParamsHelper.thirdLogin(nickName,sex,image,type,openid,longitude,latitude))).subscribe(createObserver(onRequestListener))
    }

    override fun register(username: String, password: String, vcode: String,longitude:Double ,latitude: Double, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().register(ParamsHelper.register(username,password,vcode,longitude,latitude))).subscribe(createObserver(onRequestListener))
    }

    override fun resetPwd(username: String, password: String, vcode: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().resetPassword(ParamsHelper.resetPwd(username,password,vcode))).subscribe(createObserver(onRequestListener))
    }

    override fun getVCode(username:String,type:String,onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().getVCode(ParamsHelper.getVCode(username,type))).subscribe(createObserver(onRequestListener))
    }

    override fun getUserInfo(onRequestListener: OnRequestListener<UserInfoResult>) {
        // Does nothing here; the listener is never called
    }

    override fun uploadJPushId(jpushId: String, onRequestListener: OnRequestListener<BaseResult>) {
        createThreadObservable(getSRetrofitService().uploadJPushId(ParamsHelper.uploadJPushId(jpushId))).subscribe(createObserver(onRequestListener))
    }
}
