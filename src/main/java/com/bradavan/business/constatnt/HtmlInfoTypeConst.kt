/*
 * Holds string type codes as instance properties, not constants, so reading one needs an instance.
 */
package com.bradavan.business.constatnt

class HtmlInfoTypeConst {
    /**
     * 问题反馈
     */
    val TYPE_QUESTION="1"
    /**
     * 公司介绍
     */
    val TYPE_COMPANY_INFO="2"

    /**
     * 招募协议
     */
    val TYPE_USER_GUIDE="3"
}
