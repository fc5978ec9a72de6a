/*
 * Performs blocking HTTP GET requests through one shared OkHttp client and returns the response
 * body as text.
 */
package com.bradavan.smarttoothbrush.wxapi

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object HttpUtil {

    private var mOkHttpClient = OkHttpClient()

    /**
     * Blocks the caller and returns the body only on status 200. Any other status, a missing body
     * or an exception gives an empty string, so callers test isNotEmpty instead of catching.
     */
    fun sendGetReq(url : String): String {
        var result = ""
        val request = Request
            .Builder()
            .url(url)
            .build()
        var response : Response ?= null
        try {
            response = mOkHttpClient.newCall(request).execute()
            if (response.code() == 200) {
                result = response.body()?.string() ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even when execute throws; closing after string() has already read the body does
            // no harm.
            response?.body()?.close()
        }
        return result
    }
}
