/*
 * Retrofit endpoints for paying an order and fetching its details: each posts the given map as
 * URL-encoded form fields and emits the parsed response through an RxJava Observable.
 */
package com.galsavia.pay.repository

import com.galsavia.pay.result.OrderInfoResult
import com.galsavia.pay.result.PayOrderResult

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayApiService {

    @FormUrlEncoded
    @POST("/order/pay")
    fun payOrder(@FieldMap params: Map<String, String>): Observable<PayOrderResult>

    @POST("/order/detail")
    @FormUrlEncoded
    fun getOrderInfo(@FieldMap params: Map<String, String>): Observable<OrderInfoResult>
}
