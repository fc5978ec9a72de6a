/*
 * Declares the Retrofit endpoints for device data, binding, unbinding, renaming, listing and
 * resetting. Every call is a form-encoded POST whose map entries become form fields. Each call
 * returns an RxJava Observable of the decoded response, and DeviceHttp is the caller.
 */
package com.bradavan.business.repository.apiservice

import com.bradavan.business.result.DeviceDataResult
import com.bradavan.business.result.DeviceListResult
import com.bradavan.lib_common.network.BaseResult

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The paths begin with a slash, so Retrofit resolves them against the host of the base URL and
 * drops any path the base URL carries.
 */
interface DeviceApiService {
    /**
     * 获取设备数据
     */
    @POST("/device/index")
    @FormUrlEncoded
    fun getDeviceData(@FieldMap params: Map<String, String>): Observable<DeviceDataResult>

    /**
     * 绑定设备
     */
    @POST("/device/bind")
    @FormUrlEncoded
    fun bindDevice(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 取消绑定设备
     */
    @POST("/device/unbind")
    @FormUrlEncoded
    fun unbindDevice(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 给设备重命名
     */
    @POST("/device/rename")
    @FormUrlEncoded
    fun renameDevice(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 获取设备列表
     */
    @POST("/device/list")
    @FormUrlEncoded
    fun getDeviceList(@FieldMap params: Map<String, String>): Observable<DeviceListResult>

    /**
     * 设备重置清零里程数
     */
    @POST("/device/reset")
    @FormUrlEncoded
    fun resetBrush(@FieldMap params: Map<String, String>): Observable<BaseResult>
}
