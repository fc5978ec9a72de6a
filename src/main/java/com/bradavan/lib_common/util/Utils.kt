package com.bradavan.lib_common.util

import android.annotation.SuppressLint
import android.content.Context

/**
 * Holds the application context for helpers that have none of their own.
 */
object Utils {

    @SuppressLint("StaticFieldLeak")
    private var sContext: Context? = null

    /**
     * 初始化工具类, called once from Application.onCreate.
     */
    fun init(context: Context) {
        sContext = context.applicationContext
    }

    fun getContext(): Context {
        return sContext ?: throw IllegalStateException("Utils.init() has not been called")
    }

    fun <T> checkNotNull(obj: T?): T {
        if (obj == null) {
            throw NullPointerException()
        }
        return obj
    }
}
