/*
 * Base result fields: an error code that defaults to 0 and a nullable message.
 */
package com.bradavan.lib_common.network

open class BaseResult {

    var errcode: Int = 0
    @get:JvmName("errmsg")
    var errmsg: String? = null

    fun getErrmsg(): String? = errmsg

}
