/*
 * Contract for payment view models: pay an order, or fetch its details.
 */
package com.galsavia.pay.repository.viewmodel.interfaces

interface IPayViewModel {

    /**
     * 支付订单
     */
    fun requestPayOrder(orderId: String, payWay: String)

    /**
     * 获取订单详情
     */
    fun requestGetOrderInfo(orderId: String)

}
