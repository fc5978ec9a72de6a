/*
 * Builds the common request parameters sent with network calls, either as plain strings or wrapped
 * as multipart bodies, and computes a signature over a string map. Both builders read build info,
 * the current time and the user held by BaseApplication on each call, and they return a fresh
 * mutable map that callers can extend. getSign sorts the keys, joins them as key=value pairs,
 * appends a key constant and hashes the result with MD5Utils.
 */
package com.bradavan.lib_common.base

import com.bradavan.beautyinstrument.util.MD5Utils
import com.bradavan.beautyinstrument.util.VersionUtil
import com.bradavan.lib_common.constant.AppConst

import java.util.Arrays
import java.util.Comparator
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

open class BaseParamsHelper {
    companion object {
        /**
         * Natural String ordering is case-sensitive, so "Z" sorts before "a".
         */
        private val myComparator = Comparator<String> { s1, s2 -> s1.compareTo(s2) }

        /**
         * Recomputed from VersionUtil on each access rather than cached.
         */
        val version: String
            get() = VersionUtil.getVersionCode().toString()

        val mac: String
            get() = ""


        /**
         * 创建文件参数
         */
        fun createRequestBody(param: String): RequestBody {
            return RequestBody.create(MediaType.parse("multipart/form-data"), param)
        }

        /**
         * 添加公共参数
         */
        fun addCommonParams(): MutableMap<String, String> {
            val map = HashMap<String, String>()
            // The millisecond timestamp is taken per call, so maps built at different times differ
            // in rtime and, once signed, in signature.
            val rTime = System.currentTimeMillis().toString()
            val brand = android.os.Build.BRAND// 手机品牌
            val systemVersion = android.os.Build.VERSION.RELEASE// Android系统版本号
            map.put("mac", mac)
            map.put("version", version)
            map.put("rtime", rTime)
            map.put("platform", "1")
            map.put("brand", brand)
            map.put("systemVersion", systemVersion)
            map.put("productId", AppConst.PRODUCT_ID)

            val user = BaseApplication.instance.currentUser
            // With no logged-in user the map simply lacks uid and token, and no placeholders are
            // added.
            if (user != null) {
                map.put("uid", user.uid)
                map.put("token", user.token)
            }

            return map
        }

        /**
         * Same keys and values as addCommonParams, each wrapped as a multipart/form-data body.
         */
        fun addMultipartCommonParams(): MutableMap<String, RequestBody> {
            val map = HashMap<String, RequestBody>()
            val rTime = System.currentTimeMillis().toString()
            val brand = android.os.Build.BRAND// 手机品牌
            val systemVersion = android.os.Build.VERSION.RELEASE// Android系统版本号
            map.put("mac", createRequestBody(mac))
            map.put("version", createRequestBody(version))
            map.put("rtime", createRequestBody(rTime))
            map.put("platform", createRequestBody("1"))
            map.put("brand", createRequestBody(brand))
            map.put("systemVersion", createRequestBody(systemVersion))
            map.put("productId", createRequestBody(AppConst.PRODUCT_ID))

            val user = BaseApplication.instance.currentUser
            if (user != null) {
                map.put("uid", createRequestBody(user.uid))
                map.put("token", createRequestBody(user.token))
            }

            return map
        }

        /**
         * 得到签名
         */
        fun getSign(paramsMap: Map<String, String>): String {
            val sb = StringBuilder()
            val keyArray = paramsMap.keys.toTypedArray()
            Arrays.sort(keyArray, myComparator)
            // Example: {"b"="2", "a"="1"} becomes "a=1&b=2&key=" plus AppConst.SIGN_EXTRA before
            // hashing, and an empty map yields just "&key=" plus the constant.
            var i = 0
            for (k in keyArray) {
                if (i > 0) {
                    sb.append("&")
                }
                sb.append(k + "=" + paramsMap[k])
                i++
            }
            sb.append("&key=" + AppConst.SIGN_EXTRA)
            // The !! throws a NullPointerException if MD5Utils returns null.
            return MD5Utils.stringToMD5(sb.toString())!!
        }
    }
}
