/*
 * View model that starts pay and order-detail requests and publishes each stage as a NetResource
 * on one LiveData per request. A request first sets loading. Its listener then sets hideLoading
 * followed by success, failed or exception. Views observe payOrderLiveData or orderInfoLiveData
 * and react to that sequence.
 */
package com.galsavia.pay.repository.viewmodel.impl

import android.arch.lifecycle.MutableLiveData

import com.bradavan.lib_common.base.BaseViewModel
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.network.OnRequestListener
import com.galsavia.pay.repository.model.impl.PayModelImpl
import com.galsavia.pay.repository.viewmodel.interfaces.IPayViewModel
import com.galsavia.pay.result.OrderInfoResult
import com.galsavia.pay.result.PayOrderResult

class PayViewModelImpl: BaseViewModel(), IPayViewModel {
    private val mModelImpl = PayModelImpl()
    private val mPayOrderLiveData = MutableLiveData<NetResource<PayOrderResult>>()

    private val mGetOrderInfoLiveData = MutableLiveData<NetResource<OrderInfoResult>>()

    override fun requestPayOrder(orderId: String, payWay: String) {
        // LiveData's setValue must run on the main thread, so this request and its listener
        // callbacks have to be delivered there. The cast types the loading resource, built without
        // a bean, to this LiveData.
        mPayOrderLiveData.value = NetResource.loading() as NetResource<PayOrderResult>
        mModelImpl.payOrder(orderId, payWay, object : OnRequestListener<PayOrderResult> {
            override fun onSuccess(bean: PayOrderResult) {
                // Two values are set in a row. An active observer receives hideLoading and then
                // success, but an observer that is inactive sees only the latest value, success.
                mPayOrderLiveData.value = NetResource.hideLoading() as NetResource<PayOrderResult>
                mPayOrderLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: PayOrderResult) {
                mPayOrderLiveData.value = NetResource.hideLoading() as NetResource<PayOrderResult>
                mPayOrderLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mPayOrderLiveData.value = NetResource.hideLoading() as NetResource<PayOrderResult>
                // Only the stack trace is printed; the throwable itself is not passed to
                // exception().
                throwable.printStackTrace()
                mPayOrderLiveData.value = NetResource.exception() as NetResource<PayOrderResult>
            }

        })
    }

    /**
     * Returns the mutable LiveData itself, so callers can set values on it too.
     */
    val payOrderLiveData: MutableLiveData<NetResource<PayOrderResult>> get() {
        return mPayOrderLiveData
    }

    override fun requestGetOrderInfo(orderId: String) {
        // The same loading, hideLoading and result sequence as requestPayOrder, applied to the
        // order-info LiveData.
        mGetOrderInfoLiveData.value = NetResource.loading() as NetResource<OrderInfoResult>
        mModelImpl.getOrderInfo(orderId, object : OnRequestListener<OrderInfoResult> {
            override fun onSuccess(bean: OrderInfoResult) {
                mGetOrderInfoLiveData.value = NetResource.hideLoading() as NetResource<OrderInfoResult>
                mGetOrderInfoLiveData.value = NetResource.success(bean)
            }

            override fun onFailed(bean: OrderInfoResult) {
                mGetOrderInfoLiveData.value = NetResource.hideLoading() as NetResource<OrderInfoResult>
                mGetOrderInfoLiveData.value = NetResource.failed(bean)
            }

            override fun onException(throwable: Throwable) {
                mGetOrderInfoLiveData.value = NetResource.hideLoading() as NetResource<OrderInfoResult>
                throwable.printStackTrace()
                mGetOrderInfoLiveData.value = NetResource.exception() as NetResource<OrderInfoResult>
            }
        })
    }

    val orderInfoLiveData: MutableLiveData<NetResource<OrderInfoResult>> get() {
        return mGetOrderInfoLiveData
    }
}
