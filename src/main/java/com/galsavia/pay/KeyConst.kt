/*
 * Keys for PayActivity's intent extras and the type field of RxBus event bundles.
 */
package com.galsavia.pay

object KeyConst {
	const val KEY_RXBUS_TYPE = "rxbus_type"
	const val KEY_ORDER_ID = "order_id"
	const val KEY_IS_ORDER_ENTRY = "is_order_entry"
}
