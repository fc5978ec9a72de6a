/*
 * Sends log messages through the Logger library, but only while AppConst.LOGGER_OPEN is true.
 * Logger keeps one global list of adapters, so every call first clears that list and then installs
 * a single AndroidLogAdapter. The one-argument forms reuse a pretty-format strategy tagged with
 * the app name, built once when the object initialises. The tag forms build a fresh strategy for
 * their tag on every call. Because the adapter is replaced on each call, any adapter added to
 * Logger elsewhere is removed, and the last call's tag stays installed until the next call.
 */
package com.bradavan.beautyinstrument.util

import com.bradavan.lib_common.R
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.constant.AppConst
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

object LogUtil {
    private val TAG: String
    private val defaultFormatStrategy: FormatStrategy

    /**
     * Reads app_name through BaseApplication.getInstance(), so the application instance must exist
     * before LogUtil is first touched.
     */
    init {
        val appName = BaseApplication.getInstance().getString(R.string.app_name)
        TAG = appName
        defaultFormatStrategy = PrettyFormatStrategy.newBuilder().tag(TAG).build()
    }


    fun v(msg: String) {
        if (AppConst.LOGGER_OPEN) {
            // Clearing before adding keeps exactly one adapter installed. Without it, adapters
            // would pile up and each message would print once per earlier call.
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(defaultFormatStrategy))
            Logger.v(msg);
        }
    }

    fun v(tag: String, msg: String) {
        if (AppConst.LOGGER_OPEN) {
            // A new strategy is built for each tagged message, so the caller's tag applies to this
            // message only.
            val formatStrategy = PrettyFormatStrategy.newBuilder().tag(tag).build()
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
            Logger.v(msg);
        }
    }

    /**
     * Takes Any because Logger.d also accepts an Object, so non-string values are passed straight
     * through.
     */
    fun d(msg: Any) {
        if (AppConst.LOGGER_OPEN) {
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(defaultFormatStrategy))
            Logger.d(msg);
        }
    }

    fun d(tag: String, msg: Any) {
        if (AppConst.LOGGER_OPEN) {
            val formatStrategy = PrettyFormatStrategy.newBuilder().tag(tag).build()
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
            Logger.d(msg);
        }
    }

    fun i(msg: String) {
        if (AppConst.LOGGER_OPEN) {
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(defaultFormatStrategy))
            Logger.i(msg);
        }
    }

    fun i(tag: String, msg: String) {
        if (AppConst.LOGGER_OPEN) {
            val formatStrategy = PrettyFormatStrategy.newBuilder().tag(tag).build()
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
            Logger.i(msg);
        }
    }

    fun w(msg: String) {
        if (AppConst.LOGGER_OPEN) {
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(defaultFormatStrategy))
            Logger.w(msg);
        }
    }

    fun w(tag: String, msg: String) {
        if (AppConst.LOGGER_OPEN) {
            val formatStrategy = PrettyFormatStrategy.newBuilder().tag(tag).build()
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
            Logger.w(msg);
        }
    }

    fun e(msg: String) {
        if (AppConst.LOGGER_OPEN) {
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(defaultFormatStrategy))
            Logger.e(msg);
        }
    }

    /**
     * Error level with a per-call tag. Like the other tagged forms, it leaves this tag's adapter
     * installed until the next LogUtil call replaces it.
     */
    fun e(tag: String, msg: String) {
        if (AppConst.LOGGER_OPEN) {
            val formatStrategy = PrettyFormatStrategy.newBuilder().tag(tag).build()
            Logger.clearLogAdapters()
            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
            Logger.e(msg);
        }
    }
}
