/*
 * Starts the platform payment for a prepay payload from the server. For Alipay, the blocking payV2
 * call runs on an io thread, and the result map is handled on the main thread. A success status
 * posts "pay_success" and then "jump_order" on RxBus and finishes PayActivity; any other status
 * shows a failure toast. For WeChat, the payload is parsed as JSON into a PayReq sent through the
 * app's WX API, and its outcome is not handled here. Other types do nothing.
 */
package com.galsavia.pay

import com.alipay.sdk.app.PayTask
import com.bradavan.beautyinstrument.util.ActivityStack
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.galsavia.pay.bean.PayResult

import android.os.Bundle
import android.text.TextUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

object PayUtil {
	fun pay(payType: String, data: String) {
		when (payType) {
			PayConst.ALI_PAY -> {
				// subscribeOn(io) keeps the blocking payV2 call off the main thread; observeOn
				// moves the toast and posts back to it.
				Observable.create(ObservableOnSubscribe<MutableMap<String, String>> { emitter ->
					// 构造PayTask 对象
					val alipay = PayTask(ActivityStack.getFirstActivity())
					// 调用支付接口，获取支付结果
					val result = alipay.payV2(data, true)
					emitter.onNext(result)
					emitter.onComplete()
				}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(object : Observer<MutableMap<String, String>> {
							override fun onComplete() {

							}

							// The Disposable is not kept, so the subscription runs until
							// onComplete or onError.
							override fun onSubscribe(d: Disposable) {

							}

							override fun onNext(t: MutableMap<String, String>) {
								val payResult = PayResult(t)
								val resultInfo = payResult.result
								val resultStatus = payResult.resultStatus
								// 判断resultStatus 为9000则代表支付成功
								if (TextUtils.equals(resultStatus, "9000")) {
									ToastUtil.showToast(R.string.pay_success)
									val bundle = Bundle()
									bundle.putString(KeyConst.KEY_RXBUS_TYPE, "pay_success")
									RxBus.getInstance()?.post(bundle)
									//--------------用于跳转到订单页面--------------------------
									bundle.clear()
									bundle.putString(KeyConst.KEY_RXBUS_TYPE, "jump_order")
									RxBus.getInstance()?.post(bundle)
									// Finds PayActivity by simple class name in ActivityStack.
									ActivityStack.finishActivity(PayActivity::class.java.simpleName)
								} else {
									ToastUtil.showToast(R.string.pay_fail)
								}
							}

							// Errors from PayTask are only printed, so the user sees no toast.
							override fun onError(e: Throwable) {
								e.printStackTrace()
							}
						})
			}

			PayConst.WECHAT_PAY -> {
				val weChatReq = PayReq()
				// JSONObject and getString throw JSONException on malformed data or a missing key;
				// this branch runs on the caller's thread with no catch here.
				val json = JSONObject(data)
				weChatReq.appId = json.getString("appid")
				weChatReq.partnerId = json.getString("partnerid")
				weChatReq.prepayId = json.getString("prepayid")
				weChatReq.packageValue = json.getString("package")
				weChatReq.nonceStr = json.getString("noncestr")
				weChatReq.timeStamp = json.getString("timestamp")
				weChatReq.sign = json.getString("sign")
				// If getWxApi() returns null, no request is sent.
				BaseApplication.getInstance().getWxApi()?.sendReq(weChatReq)
			}
		}
	}
}
