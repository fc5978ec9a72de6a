package com.bradavan.beautyinstrument.util

import android.app.Activity
import android.app.Application
import android.util.DisplayMetrics

import com.bradavan.lib_common.base.BaseApplication

/**
 * Screen density helpers.
 */
object DisplayUtils {

    /**
     * The layouts are drawn for a screen this many dp wide.
     */
    private const val DESIGN_WIDTH_DP = 360f

    private var sNoncompatDensity = 0f
    private var sNoncompatScaledDensity = 0f

    /**
     * Sets the density of the application and the activity so that the screen width is
     * DESIGN_WIDTH_DP dp, keeping the user's font scale.
     */
    fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics = application.resources.displayMetrics
        if (sNoncompatDensity == 0f) {
            sNoncompatDensity = appDisplayMetrics.density
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity
        }
        val targetDensity = appDisplayMetrics.widthPixels / DESIGN_WIDTH_DP
        val targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity)
        val targetDensityDpi = (DisplayMetrics.DENSITY_DEFAULT * targetDensity).toInt()
        for (displayMetrics in arrayOf(appDisplayMetrics, activity.resources.displayMetrics)) {
            displayMetrics.density = targetDensity
            displayMetrics.scaledDensity = targetScaledDensity
            displayMetrics.densityDpi = targetDensityDpi
        }
    }

    fun dip2px(dpValue: Float): Float {
        return dpValue * BaseApplication.getInstance().resources.displayMetrics.density
    }
}
