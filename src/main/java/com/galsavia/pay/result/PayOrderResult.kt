/*
 * Models the pay-order response, whose optional data carries a single prepay string.
 */
package com.galsavia.pay.result

import com.bradavan.lib_common.network.BaseResult

class PayOrderResult : BaseResult() {
    var data: DataBean? = null

    class DataBean {
        var prepay: String? = null
    }
}
