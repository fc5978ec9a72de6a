/*
 * Handles the result of a verification-code request. On success it shows the returned message,
 * disables the button, and starts a one-second interval feeding CountdownObserver, which
 * re-enables the button later. Failure shows the returned message, and an exception shows a fixed
 * string. Loading states match no branch.
 */
package com.bradavan.account.fragment

import android.arch.lifecycle.Observer
import android.widget.Button

import com.bradavan.account.R
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.util.ToastUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 获取验证码的监听
 */
class VCodeObserver(fragment: ForgetPwdFragment) : Observer<NetResource<BaseResult>> {

    /**
     * Exposed so CountdownObserver can reach the fragment's view and its mResendDisposable field.
     */
    val fragment: ForgetPwdFragment = fragment;

    override fun onChanged(t: NetResource<BaseResult>?) {
        when (t?.status) {
            NetStateConst.SUCCESS -> {
                ToastUtil.showToast(t?.data?.errmsg)

                // The button stays disabled until the countdown completes, which blocks repeated
                // requests.
                fragment.view!!.findViewById<Button>(R.id.btn_get_vcode).setBackgroundResource(R.drawable.bg_button_disable)
                fragment.view!!.findViewById<Button>(R.id.btn_get_vcode).isEnabled = false
                // An initial delay of 0 makes tick 0 arrive immediately, and observeOn moves ticks
                // to the main thread because CountdownObserver updates views.
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CountdownObserver(this))
            }
            NetStateConst.FAILED -> {
                ToastUtil.showToast(t?.data?.errmsg)
            }
            NetStateConst.EXCEPTION -> {
                ToastUtil.showToast(R.string.getvcode_exception)
            }
        }
    }
}
