/*
 * Pay type codes sent with the order request and dispatched by PayUtil.pay.
 */
package com.galsavia.pay

object PayConst {
	const val WECHAT_PAY = "2"
	const val ALI_PAY = "1"
}
