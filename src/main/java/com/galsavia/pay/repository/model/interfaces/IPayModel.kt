/*
 * The model contract the view model depends on: results come back through OnRequestListener, not
 * as return values, as in IPayHttp.
 */
package com.galsavia.pay.repository.model.interfaces

import com.bradavan.lib_common.network.OnRequestListener
import com.galsavia.pay.result.OrderInfoResult
import com.galsavia.pay.result.PayOrderResult

interface IPayModel {

    fun payOrder(orderId: String, payWay: String, onRequestListener: OnRequestListener<PayOrderResult>)

    fun getOrderInfo(orderId: String, onRequestListener: OnRequestListener<OrderInfoResult>)
}
