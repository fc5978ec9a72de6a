/*
 * Builds signed form-parameter maps for the pay and order-detail requests on top of the common
 * parameters from BaseParamsHelper.
 */
package com.galsavia.pay.repository

import com.bradavan.lib_common.base.BaseParamsHelper

object ParamsHelper: BaseParamsHelper() {

    fun payOrder(orderId: String, payWay: String): Map<String, String>{
        val params = addCommonParams()
        params["order_id"] = orderId
        params["pay_way"] = payWay

        // The sign is added last, so the map given to getSign already holds the order fields along
        // with the common ones.
        params["sign"] = getSign(params)
        return params
    }

    fun getOrderInfo(orderId: String): Map<String, String>{
        val params = addCommonParams()
        params["id"] = orderId

        params["sign"] = getSign(params)
        return params
    }
}
