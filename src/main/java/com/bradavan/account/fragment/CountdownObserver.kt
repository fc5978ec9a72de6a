/*
 * Drives the resend countdown on the verification-code button. Each tick t from an interval stream
 * sets the label to RESEND_TIME minus t, so tick 0 shows the full wait and the last tick shows 0.
 * When t reaches RESEND_TIME, the observer restores the button and disposes the subscription it
 * saved on the fragment at subscribe time.
 */
package com.bradavan.account.fragment

import android.widget.Button

import com.bradavan.account.R

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 重新发送短信验证码计时器
 */
class CountdownObserver(private val owner: VCodeObserver) : Observer<Long> {

    override fun onNext(t: Long) {
        // The resend_SMS string is a format pattern; the remaining seconds are inserted into it.
        val suffix = owner.fragment.getString(R.string.resend_SMS)
        owner.fragment.view!!.findViewById<Button>(R.id.btn_get_vcode)
                .text = String.format(suffix, (RegisterFragment.RESEND_TIME - t).toString())

        // An interval stream never completes by itself, so the countdown ends by calling
        // onComplete here.
        if (t == RegisterFragment.RESEND_TIME) {
            this.onComplete()
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onSubscribe(d: Disposable) {
        // Stored on the fragment so both onComplete and the fragment's onDestroyView can stop the
        // ticking.
        owner.fragment.mResendDisposable = d
    }

    override fun onComplete() {
        owner.fragment.view!!.findViewById<Button>(R.id.btn_get_vcode).setBackgroundResource(R.drawable.bg_button_def)
        owner.fragment.view!!.findViewById<Button>(R.id.btn_get_vcode).setText(R.string.get_vcode)
        owner.fragment.view!!.findViewById<Button>(R.id.btn_get_vcode).isEnabled = true

        // Disposing stops the interval; without it, ticks would keep arriving and the label would
        // go below zero.
        owner.fragment.mResendDisposable?.dispose()
    }
}
