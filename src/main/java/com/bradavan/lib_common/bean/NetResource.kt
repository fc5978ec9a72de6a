/*
 * Pairs a status constant from NetStateConst with optional result data, and the private
 * constructor leaves the companion factories as the only way to build one.
 */
package com.bradavan.lib_common.bean

import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.network.BaseResult

class NetResource<T : BaseResult> private constructor(
        @get:JvmName("status") val status: String, @get:JvmName("data") val data: T?) {

    fun getStatus(): String = status

    fun getData(): T? = data

    companion object {
        fun loading(): NetResource<BaseResult> {
            return NetResource(NetStateConst.LOADING, null)
        }

        fun hideLoading(): NetResource<BaseResult> {
            return NetResource(NetStateConst.HIDELOADING, null)
        }

        fun <K : BaseResult> success(data: K?): NetResource<K> {
            return NetResource(NetStateConst.SUCCESS, data)
        }

        fun <K : BaseResult> failed(data: K?): NetResource<K> {
            return NetResource(NetStateConst.FAILED, data)
        }

        fun exception(): NetResource<BaseResult> {
            return NetResource(NetStateConst.EXCEPTION, null)
        }
    }
}
