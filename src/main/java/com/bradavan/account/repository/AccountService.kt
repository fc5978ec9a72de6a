/*
 * Declares the account endpoints as a Retrofit interface; each method returns an RxJava Observable
 * that performs the POST when subscribed and parses the body into LoginResult, UserInfoResult or
 * BaseResult. Callers pass maps built by ParamsHelper, which Retrofit writes as form fields,
 * except for the avatar upload, which is sent as multipart parts.
 */
package com.bradavan.account.repository

import com.bradavan.account.result.LoginResult
import com.bradavan.account.result.UserInfoResult
import com.bradavan.lib_common.network.BaseResult

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface AccountService{

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("/user/login")
    fun login(@FieldMap params: Map<String, String>): Observable<LoginResult>
    /**
     * 第三方登录
     */
    @FormUrlEncoded
    @POST("/user/thirdlogin")
    fun thirdLogin(@FieldMap params: Map<String, String>): Observable<LoginResult>
    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("/user/sendvcode")
    fun getVCode(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/user/register")
    fun register(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("/user/resetpwd")
    fun resetPassword(@FieldMap params:Map<String,String>):Observable<BaseResult>
    /**
     * 编辑个人信息
     */
    @Multipart
    @POST("/user/edit")
    fun editUserHead(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
                     @Part file: MultipartBody.Part):Observable<BaseResult>

    /**
     * 编辑个人信息
     */
    @FormUrlEncoded
    @POST("/user/edit")
    fun editUserInfo(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 上传极光registrationId
     */
    @FormUrlEncoded
    @POST("/user/upload-jpush")
    fun uploadJPushId(@FieldMap params: Map<String, String>): Observable<BaseResult>

    /**
     * 获取个人信息
     */
    @FormUrlEncoded
    @POST("/user/detail")
    fun getUserInfo(@FieldMap params: Map<String, String>): Observable<UserInfoResult>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("/user/editpwd")
    fun changePwd(@FieldMap params: Map<String, String>): Observable<BaseResult>
}
