/*
 * Runs a payment screen for one order. On start it reads the order id and entry flag from the
 * intent and requests order info, whose observer shows the real price. The user picks WeChat or
 * Alipay, and the pay button asks the view model for a prepay payload, which the payOrder observer
 * passes to PayUtil.pay. An RxBus subscription waits for "jump_order" bundles, which PayUtil posts
 * after Alipay success. Both back paths go through a confirm dialog.
 */
package com.galsavia.pay

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.dialog.AskDialog
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import com.bradavan.lib_common.util.UrlUtil
import com.galsavia.pay.repository.viewmodel.impl.PayViewModelImpl

import io.reactivex.disposables.CompositeDisposable

/**
 * 支付页面
 */
@Route(path = "/pay/act")
class PayActivity: BaseActivity<PayViewModelImpl>() {

	@BindView(R.id.tv_title)
	lateinit var mTvTitle: TextView

	/**
	 * The default until a selector is tapped; the same field feeds requestPayOrder and, later,
	 * PayUtil.pay.
	 */
	private var mPayType = PayConst.WECHAT_PAY
	private var mOrderId = ""
	/**
	 * When true, the jump_order event is ignored and no order web page is opened.
	 */
	private var isOrderEntry = false
	/**
	 * Created in initView, so onDestroy depends on initView having run first.
	 */
	private lateinit var mCompositeDisposable: CompositeDisposable

	override fun getLayoutResID(): Int {
		return R.layout.activity_pay
	}

	override fun createViewModel(): PayViewModelImpl? {
		// Both observers use this activity as lifecycle owner, so they stop receiving when it is
		// destroyed.
		val payViewModelImpl = ViewModelProviders.of(this).get(PayViewModelImpl::class.java)
		payViewModelImpl.payOrderLiveData.observe(this, Observer { netresource ->
			when (netresource?.status) {
				NetStateConst.LOADING -> {
					showLoadingDialog(R.string.paying, true, false)
				}
				NetStateConst.SUCCESS -> {
					LogUtil.e(netresource.data?.data?.prepay.toString())
					// mPayType is read when the response arrives, so the selection at that moment
					// picks the SDK; for WeChat the prepay string must be JSON with the fields
					// PayUtil reads.
					PayUtil.pay(mPayType, netresource.data?.data?.prepay.toString())
				}
				NetStateConst.HIDELOADING -> {
					closeLoadingDialog()
				}
				NetStateConst.FAILED -> {
					ToastUtil.showToast(netresource.data?.errmsg)
				}
				NetStateConst.EXCEPTION -> {
					ToastUtil.showToast(R.string.pay_exception)
				}
			}
		})
		payViewModelImpl.orderInfoLiveData.observe(this, Observer { netResource ->
			when (netResource?.status) {
				NetStateConst.LOADING -> {
					showLoadingDialog(R.string.loading_data, true, false)
				}
				NetStateConst.SUCCESS -> {
					val tvDesc = findViewById<TextView>(R.id.tv_shop_desc)
					// Fills the shop_desc format string with real_price; for example, a price of
					// 99.00 is substituted into the resource text.
					val desc = String.format(getString(R.string.shop_desc), netResource.data?.data?.real_price)
					tvDesc.text = desc
				}
				NetStateConst.HIDELOADING -> {
					closeLoadingDialog()
				}
				NetStateConst.FAILED -> {
					ToastUtil.showToast(netResource.data?.errmsg)
				}
				NetStateConst.EXCEPTION -> {
					ToastUtil.showToast(R.string.get_order_info_exception)
				}
			}
		})
		return payViewModelImpl
	}

	override fun initView(savedInstanceState: Bundle?) {
		mTvTitle.setText(R.string.pay_way)
		mOrderId = intent.getStringExtra(KeyConst.KEY_ORDER_ID)
		isOrderEntry = intent.getBooleanExtra(KeyConst.KEY_IS_ORDER_ENTRY, false)
		mCompositeDisposable = CompositeDisposable()
		// With the safe calls, if RxBus.getInstance() returns null nothing is subscribed or added;
		// otherwise the disposable goes into mCompositeDisposable for onDestroy.
		RxBus.getInstance()?.toObservable(Bundle::class.java)
				?.subscribe({ bundle ->
					when (bundle.getString(KeyConst.KEY_RXBUS_TYPE)) {
						"jump_order" -> {
							if (!isOrderEntry) {
								// Opens the web route on the order page URL, after
								// UrlUtil.addUidAndToken has added the user's uid and token.
								ARouter.getInstance().build("/web/act").withString("url", UrlUtil.addUidAndToken(AppConst.MY_ORDER_URL)).navigation()
							}
						}
					}
				}, { error ->
					error.printStackTrace()
				})
				?.let { disposable ->
					mCompositeDisposable.add(disposable)
				}

		LogUtil.e("支付订单号：$mOrderId")
		//--------请求订单信息---------------
		mViewModel?.requestGetOrderInfo(mOrderId)
	}

	@OnClick(R.id.iv_back, R.id.iv_select_wechat_pay, R.id.iv_select_ali_pay, R.id.btn_pay)
	fun onViewClick(view: View) {
		when (view.id) {
			R.id.iv_back -> {
				requestExit()
			}
			R.id.iv_select_wechat_pay -> {
				// Each selector sets the type and swaps both backgrounds, so only one icon shows
				// as selected.
				mPayType = PayConst.WECHAT_PAY
				findViewById<ImageView>(R.id.iv_select_ali_pay).setBackgroundResource(R.mipmap.ic_noselect_big)
				findViewById<ImageView>(R.id.iv_select_wechat_pay).setBackgroundResource(R.mipmap.ic_select_big)
			}
			R.id.iv_select_ali_pay -> {
				mPayType = PayConst.ALI_PAY
				findViewById<ImageView>(R.id.iv_select_ali_pay).setBackgroundResource(R.mipmap.ic_select_big)
				findViewById<ImageView>(R.id.iv_select_wechat_pay).setBackgroundResource(R.mipmap.ic_noselect_big)
			}
			R.id.btn_pay -> {
				//-------------------调起支付---------------------------------------
				mViewModel?.requestPayOrder(mOrderId, mPayType)
			}
		}
	}

	/**
	 * The back key only finishes the activity after the dialog is confirmed.
	 */
	override fun onBackPressed() {
		requestExit()
	}

	private fun requestExit() {
		val askDialog = AskDialog.newInstance(getString(R.string.no_pay_order), getString(R.string.no_pay_order_desc))
		askDialog.onDialogListener = object: AskDialog.OnDialogListener {
			override fun onConfirm() {
				askDialog.dismiss()
				finish()
			}

			override fun onCancel() {
				askDialog.dismiss()
			}
		}
		askDialog.show(supportFragmentManager, AskDialog.TAG)
	}

	override fun onDestroy() {
		if (!mCompositeDisposable.isDisposed) {
			// clear disposes the held subscriptions while the container stays usable.
			mCompositeDisposable.clear()
		}
		// RESULT_OK is set whether or not a payment was made.
		setResult(RESULT_OK)
		super.onDestroy()
	}
}
