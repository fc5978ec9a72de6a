/*
 * A lazily created singleton that binds PayApiService to the app base URL and runs the two order
 * calls. Each call builds signed parameters with ParamsHelper and wraps the Retrofit Observable
 * with createThreadObservable. It then subscribes an observer made by createObserver from the
 * caller's listener, and that listener receives the outcome.
 */
package com.galsavia.pay.repository.http.impl

import com.bradavan.beautyinstrument.repository.http.BaseHttp
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.network.OnRequestListener
import com.galsavia.pay.repository.ParamsHelper
import com.galsavia.pay.repository.PayApiService
import com.galsavia.pay.repository.http.interfaces.IPayHttp
import com.galsavia.pay.result.OrderInfoResult
import com.galsavia.pay.result.PayOrderResult

class PayHttp private constructor(): BaseHttp<PayApiService>(), IPayHttp {
    /**
     * The holder is initialised, and PayHttp is built, only when instance is first read.
     */
    private object SingleHolder {
        val instance = PayHttp()
    }

    companion object {
        val instance: PayHttp
            get() = SingleHolder.instance
    }

    /**
     * Runs once for the single instance, before either request can use sRetrofitService.
     */
    init {
        initRetrofitService(AppConst.APP_BASE_URL, PayApiService::class.java)
    }

    override fun payOrder(orderId: String, payWay: String, onRequestListener: OnRequestListener<PayOrderResult>) {
        createThreadObservable(sRetrofitService.payOrder(ParamsHelper.payOrder(orderId, payWay)))
                .subscribe(createObserver(onRequestListener))
    }

    override fun getOrderInfo(orderId: String, onRequestListener: OnRequestListener<OrderInfoResult>) {
        createThreadObservable(sRetrofitService.getOrderInfo(ParamsHelper.getOrderInfo(orderId)))
                .subscribe(createObserver(onRequestListener))
    }
}
