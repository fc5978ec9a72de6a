/*
 * Application class that stores itself as a process-wide instance and then, in onCreate, sets up
 * utilities, the database helper, the current user, BLE logging, push, the WeChat API and routing.
 * The current user is restored from the last saved user only when that user is still marked as
 * logged in; otherwise it is left null.
 */
package com.bradavan.smarttoothbrush

import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.beautyinstrument.util.DbUtil
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.bean.User
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.util.Utils
import com.polidea.rxandroidble2.internal.RxBleLog

class GlobalApp : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because reading instance before this line would throw on the
        // uninitialized lateinit field.
        sInstance = this
        Utils.init(this)
        DbUtil.init()
        initCurrentUser()
        //日志打印级别
        RxBleLog.setLogLevel(RxBleLog.VERBOSE)
        JPushInterface.setDebugMode(AppConst.IS_TEST_ENVIRONMENT)
        JPushInterface.init(this)
        initWxApi(this)
        ARouter.init(this)
    }

    private fun initCurrentUser() {
        mCurrentUser = User.lastUser
        if (mCurrentUser != null) {
            // 上次的用户未登录则不作为当前用户
            if (!mCurrentUser?.isLogin!!) {
                mCurrentUser = null
            }
        }
    }

    companion object {
        private lateinit var sInstance: GlobalApp

        /**
         * gets the instance of the application
         *
         * @return instance of the application
         */
        val instance: GlobalApp
            get() = sInstance
    }

}
