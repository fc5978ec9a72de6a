/*
 * Handles JPush broadcasts. A received notification is posted on RxBus as a red-dot event, and an
 * opened notification starts the message list through ARouter.
 */
package com.bradavan.business.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.bean.MsgType
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.lib_common.util.RxBus
import com.google.gson.Gson

class MyJPushReceiver : BroadcastReceiver() {

    private val TAG = "MyJPushReceiver"

    /**
     * This bundle is reused for every red-dot event, so it is cleared before each post to keep
     * keys from an earlier event out of it.
     */
    private val mBundle = Bundle()


    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.e("$TAG:接收到消息为：${intent?.action}")

        val bundle = intent?.extras
        val msgType = bundle?.getString(JPushInterface.EXTRA_EXTRA)
        val msg = Gson().fromJson(msgType, MsgType::class.java)

        when (intent?.action) {
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                //收到消息展示[红点]
                mBundle.clear()
                mBundle.putString(KeyConst.KEY_RXBUS_TYPE, "msg_red_dot")
                RxBus.getInstance()?.post(mBundle)
            }
            // A receiver has no activity task of its own, so the screen has to be started with
            // FLAG_ACTIVITY_NEW_TASK.
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                //跳转到消息列表
                ARouter.getInstance().build("/msg/act")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
            }
        }
    }
}
