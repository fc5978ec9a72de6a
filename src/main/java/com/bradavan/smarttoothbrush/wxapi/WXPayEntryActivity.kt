/*
 * Receives WeChat Pay results from the SDK and reports them to the user with a toast. The
 * application's IWXAPI handles both the launch intent and any later intent, and calls onResp,
 * which reacts only to pay commands. Cancel (-2) and failure (-1) show a message and finish.
 * Success (0) also posts pay_success and jump_order events on RxBus and closes the pay screen.
 */
package com.bradavan.smarttoothbrush.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bradavan.beautyinstrument.util.ActivityStack
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.galsavia.pay.PayActivity
import com.galsavia.pay.R

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = BaseApplication.instance.wxApi
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest callback when this activity instance
        // is reused.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode)

        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any other code, like any response that is not a pay command, leaves the activity
            // open.
            when (resp.errCode) {
                -2 -> {
                    ToastUtil.showToast(R.string.cancel_pay)
                    finish()
                }
                -1 -> {
                    ToastUtil.showToast(R.string.pay_fail)
                    finish()
                }
                0 -> {
                    ToastUtil.showToast(R.string.pay_success)
                    finish()
                    val bundle = Bundle()
                    //发送支付完成消息给付款页
                    bundle.putString("rxbus_type","pay_success")
                    RxBus.instance?.post(bundle)

                    // The same Bundle object is reused for the second event, so it is cleared and
                    // refilled after the first post.
                    bundle.clear()
                    //发送跳转订单信息给个人中心
                    bundle.putString("rxbus_type","jump_order")
                    RxBus.instance?.post(bundle)

                    //将支付页移除页面栈
                    ActivityStack.finishActivity(PayActivity::class.java.simpleName)

                }

            }
        }
    }

    companion object {
        private var TAG = "WXPayEntryActivity"
    }
}
