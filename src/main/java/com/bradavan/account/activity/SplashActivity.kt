/*
 * Shows the splash layout for two seconds, then routes through ARouter to the main screen if a
 * current user was found at startup, or to the login screen otherwise, and finishes itself. The
 * timer subscription sits in a CompositeDisposable that onDestroy clears, which ties the pending
 * navigation to the activity's lifetime.
 */
package com.bradavan.account.activity

import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.account.R
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.User

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

@Suppress("CheckResult")
class SplashActivity : BaseActivity<BaseViewModel>() {
    override fun createViewModel(): BaseViewModel? {
        return null
    }

    private lateinit var mCompositeDisposable: CompositeDisposable
    private var mCurrentUser: User? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The user is read only once here, so a login that completes during the two-second wait
        // does not change the chosen route.
        mCurrentUser = BaseApplication.getInstance().currentUser
        mCompositeDisposable = CompositeDisposable()
        // After a short delay, go to the main screen if a user is logged in, otherwise to login
        val disposable = Observable.timer(2L, TimeUnit.SECONDS).subscribe({
            if (mCurrentUser != null) {
                ARouter.getInstance().build("/main/act").navigation()
            } else {
                ARouter.getInstance().build("/login/act").navigation()
            }
            finish()
        },{e->
            e.printStackTrace()
        })
        mCompositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        // Clearing before super.onDestroy cancels a timer that is still pending, so no navigation
        // or finish runs after the activity is gone.
        mCompositeDisposable.clear()
        super.onDestroy()
    }

}
