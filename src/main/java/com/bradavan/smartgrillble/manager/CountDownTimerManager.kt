/*
 * Runs one shared countdown that reports to a listener once per second and again at the end. A
 * lazily created singleton holds at most one CountDownTimer. start cancels any running timer
 * before replacing it, and stop cancels it and clears the reference, so the two may be called in
 * any order or repeatedly.
 */
package com.bradavan.smartgrillble.manager

import android.os.CountDownTimer

/**
 * 倒计时管理类
 */
class CountDownTimerManager private constructor() {

    private var mCountDownTimer: CountDownTimer? = null

    fun start(millisecond: Long, onCountDownListener: OnCountDownListener) {
        // Cancelling first means a second start restarts the countdown, rather than leaving two
        // timers calling different listeners.
        mCountDownTimer?.cancel()
        mCountDownTimer = object : CountDownTimer(millisecond, INTERVAL_TIME) {
            /**
             * 每秒回调一次
             * @param millisUntilFinished 剩余的毫秒数
             */
            override fun onTick(millisUntilFinished: Long) {
                onCountDownListener.onTick(millisUntilFinished)
            }

            /**
             * 完成计时回调
             */
            override fun onFinish() {
                onCountDownListener.onFinish()
            }
        }
        mCountDownTimer!!.start()
    }

    fun stop() {
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
            mCountDownTimer = null
        }
    }

    interface OnCountDownListener {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }

    companion object {

        private var INTERVAL_TIME:Long = 1_000

        val instance: CountDownTimerManager
            get() = SingleHolder.INSTANCE
    }

    private object SingleHolder {
        val INSTANCE = CountDownTimerManager()
    }


}
