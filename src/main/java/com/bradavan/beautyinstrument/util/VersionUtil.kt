package com.bradavan.beautyinstrument.util

import com.bradavan.lib_common.base.BaseApplication

/**
 * The app's version from its package info.
 */
object VersionUtil {

    fun getVersionCode(): Int {
        val context = BaseApplication.getInstance()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
