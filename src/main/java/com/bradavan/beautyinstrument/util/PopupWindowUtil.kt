/*
 * Positions an existing PopupWindow relative to the anchor view's on-screen location. Both methods
 * inflate dialog_popup_picker only to measure its natural size, centre the window horizontally on
 * the anchor, and show it either below or above the anchor. It is the passed-in window that is
 * shown, not the inflated view, so the placement fits only when the window's content has that
 * layout's size.
 */
package com.bradavan.beautyinstrument.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.bradavan.lib_common.R
import io.reactivex.annotations.NonNull

object PopupWindowUtil {

    /**
     * 根据当前view的位置，展示一个popupwindow
     * @param v 作为位置参照的view
     */
    @Throws(Throwable::class)
    fun showWindowBelowView(
        @NonNull context: Context, v: View,
        window: PopupWindow?
    ) {

        // A null window raises a plain Throwable, so callers must catch Throwable, not just
        // Exception.
        if (window == null) {
            throw Throwable("window must be initial!")
        }

        val popupView = LayoutInflater.from(context).inflate(R.layout.dialog_popup_picker, null)
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val spinnerHeight = popupView.measuredHeight
        val spinnerWidth = popupView.measuredWidth

        val location = IntArray(2)
        v.getLocationOnScreen(location)

        // Centres the popup on the anchor. For example, an anchor at x=100 with width 200 and a
        // popup width of 120 gives x=140.
        val x = location[0] + (v.width - spinnerWidth) / 2
        val y = location[1]

        // The top edge goes at the anchor's top plus 1.1 times its height. For example, a height
        // of 50 gives an offset of 55, leaving a 5-pixel gap below the anchor.
        window.showAtLocation(v, Gravity.NO_GRAVITY, x, y + (v.height * 1.1).toInt())
    }

    /**
     * 根据当前view的位置，展示一个popupwindow
     * @param v 作为位置参照的view
     */
    @Throws(Throwable::class)
    fun showWindowAboveView(
        @NonNull context: Context, v: View,
        window: PopupWindow?
    ) {

        if (window == null) {
            throw Throwable("window must be initial!")
        }

        val popupView = LayoutInflater.from(context).inflate(R.layout.dialog_popup_picker, null)
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val spinnerHeight = popupView.measuredHeight
        val spinnerWidth = popupView.measuredWidth

        val location = IntArray(2)
        v.getLocationOnScreen(location)

        val x = location[0] + (v.width - spinnerWidth) / 2
        val y = location[1]

        // Subtracting the measured height makes the popup's bottom edge meet the anchor's top
        // edge.
        window.showAtLocation(v, Gravity.NO_GRAVITY, x, y - spinnerHeight)
    }


}
