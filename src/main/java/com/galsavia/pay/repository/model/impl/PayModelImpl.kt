/*
 * Model layer that passes each pay or order-info request straight to the shared PayHttp singleton,
 * so every PayModelImpl uses the same Retrofit service.
 */
package com.galsavia.pay.repository.model.impl

import com.bradavan.lib_common.network.OnRequestListener
import com.galsavia.pay.repository.http.impl.PayHttp
import com.galsavia.pay.repository.model.interfaces.IPayModel
import com.galsavia.pay.result.OrderInfoResult
import com.galsavia.pay.result.PayOrderResult

class PayModelImpl: IPayModel {

    override fun payOrder(orderId: String, payWay: String, onRequestListener: OnRequestListener<PayOrderResult>) {
        PayHttp.instance.payOrder(orderId, payWay, onRequestListener)
    }

    override fun getOrderInfo(orderId: String, onRequestListener: OnRequestListener<OrderInfoResult>) {
        PayHttp.instance.getOrderInfo(orderId, onRequestListener)
    }
}
