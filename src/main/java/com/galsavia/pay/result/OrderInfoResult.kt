/*
 * Models the order-detail response as nested nullable holders: one data block with the order
 * fields, a shipping address and a list of line items, each with its own name-value pairs.
 */
package com.galsavia.pay.result

import com.bradavan.lib_common.network.BaseResult

class OrderInfoResult : BaseResult() {
    /**
     * Stays null unless the response supplies it, so every read needs a null check.
     */
    var data: DataBean? = null

    class DataBean {
        var id: String? = null
        var order_code: String? = null
        var order_status: String? = null
        var pay_way: String? = null
        var goods_id: String? = null
        var detail: List<DetailBean>? = null
        var address_id: String? = null
        var address: AddressBean? = null
        var postage: String? = null
        /**
         * Prices, postage and deductions are held as strings, not numbers, so parse them before
         * doing any arithmetic.
         */
        var total_price: String? = null
        var coupon_minus: String? = null
        var points_minus: String? = null
        var minus_type: String? = null
        var real_price: String? = null
        var ctime: String? = null

        class AddressBean {
            var id: String? = null
            var address: String? = null
            var realname: String? = null
            var phone: String? = null
            var area: String? = null
        }

        class DetailBean {
            var goods_id: String? = null
            var cover_image: String? = null
            var goods_name: String? = null
            var order_id: String? = null
            var goods_price: String? = null
            /**
             * Each entry is one name-value pair for the item, and the list itself may be null.
             */
            var goods_info: List<GoodsInfoBean>? = null
            var goods_count: String? = null

            class GoodsInfoBean {
                var name: String? = null
                var value: String? = null
            }
        }
    }
}
