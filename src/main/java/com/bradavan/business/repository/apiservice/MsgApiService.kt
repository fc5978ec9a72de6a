/*
 * Declares the form-encoded POST endpoints that list messages and delete one or all of them, which
 * MsgHttp calls with maps from ParamsHelper. Deletions decode into BaseResult and the list decodes
 * into MsgResult.
 */
package com.bradavan.business.repository.apiservice

import com.bradavan.business.result.MsgResult
import com.bradavan.lib_common.network.BaseResult

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MsgApiService {
    /**
     * 获取消息列表
     */
    @POST("/message/list")
    @FormUrlEncoded
    fun getMsgList(@FieldMap params: Map<String, String>): Observable<MsgResult>

    /**
     * 删除单条消息
     */
    @POST("/message/delone")
    @FormUrlEncoded
    fun delOneMsg(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 删除全部消息
     */
    @POST("/message/delall")
    @FormUrlEncoded
    fun delAllMsg(@FieldMap params: Map<String, String>): Observable<BaseResult>
}
