/*
 * Keeps a static reference to the running application, set in onCreate, along with a WeChat API
 * handle and the current user shared across screens. getInstance and instance throw if read before
 * onCreate runs, since the backing field is lateinit. The WeChat handle stays null until a
 * subclass calls initWxApi with a context.
 */
package com.bradavan.lib_common.base

import android.app.Application
import android.support.multidex.MultiDexApplication

import com.bradavan.lib_common.bean.User
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 自定义Application的基类
 */
open class BaseApplication : MultiDexApplication() {

    companion object {
        private lateinit var sInstance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication {
            return sInstance
        }

        val instance: BaseApplication
            @JvmName("instance") get() = sInstance
    }

    //微信sdk入口
    private var mWxApi: IWXAPI? = null
    protected var mCurrentUser: User? = null

    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    //初始化微信sdk入口
    protected fun initWxApi(application: Application) {
        mWxApi = WXAPIFactory.createWXAPI(application, "YOUR_WX_APP_ID")
        mWxApi?.registerApp("YOUR_WX_APP_ID")
    }

    fun getWxApi(): IWXAPI? {
        return mWxApi
    }

    val wxApi: IWXAPI?
        @JvmName("wxApi") get() = mWxApi


    fun getCurrentUser(): User? {
        return mCurrentUser
    }

    /**
     * The accessor pair and the currentUser property read and write the same field, so either form
     * sees the other's changes.
     */
    fun setCurrentUser(user: User?) {
        mCurrentUser = user
    }

    var currentUser: User?
        @JvmName("currentUser") get() = mCurrentUser
        @JvmName("currentUser") set(user) { mCurrentUser = user }


}
