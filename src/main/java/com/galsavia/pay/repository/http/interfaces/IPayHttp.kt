/*
 * Contract for the network layer: each call starts a request and reports its result through the
 * listener instead of returning it.
 */
package com.galsavia.pay.repository.http.interfaces

import com.bradavan.lib_common.network.OnRequestListener
import com.galsavia.pay.result.OrderInfoResult
import com.galsavia.pay.result.PayOrderResult

interface IPayHttp {

    fun payOrder(orderId: String, payWay: String, onRequestListener: OnRequestListener<PayOrderResult>)

    fun getOrderInfo(orderId: String, onRequestListener: OnRequestListener<OrderInfoResult>)
}
