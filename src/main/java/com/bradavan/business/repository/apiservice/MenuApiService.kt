/*
 * Declares the form-encoded POST endpoints for points, achievements and page info, which MenuHttp
 * calls with maps from ParamsHelper. Each map entry is sent as a form field, and each response is
 * decoded into its result type and emitted through an Observable.
 */
package com.bradavan.business.repository.apiservice

import com.bradavan.business.result.AchievementResult
import com.bradavan.business.result.HtmlInfoResult
import com.bradavan.business.result.IntegralResult

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MenuApiService {
    /**
     * 获取我的积分
     */
    @POST("/user/points")
    @FormUrlEncoded
    fun getIntegral(@FieldMap params: Map<String, String>): Observable<IntegralResult>

    /**
     * 获取成就列表
     */
    @POST("/user/achieve")
    @FormUrlEncoded
    fun getAchievement(@FieldMap params: Map<String, String>): Observable<AchievementResult>

    /**
     * 获取各类介绍信息
     */
    @POST("/user/setting")
    @FormUrlEncoded
    fun getHtmlInfo(@FieldMap params: Map<String, String>): Observable<HtmlInfoResult>
}
