/*
 * Fragment base that applies ImmersionBar status-bar styling once the view exists and releases it
 * with the view. onViewCreated sets it up on the view with id titlebar before the base class runs,
 * and onDestroyView destroys it before calling super.
 */
package com.bradavan.lib_common.base

import android.os.Bundle
import android.support.annotation.IdRes
import android.view.View

import com.bradavan.lib_common.R
import com.gyf.barlibrary.ImmersionBar

abstract class BaseTitlebarFragment<T : BaseViewModel> : BaseFragment<T>() {

    protected var mImmersionBar: ImmersionBar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.initImmersionBar(R.id.titlebar, false, view)
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * If the layout has no view with that id, the title-bar adjustment is skipped, but init still
     * applies the status-bar settings.
     */
    protected open fun initImmersionBar(@IdRes layoutResId: Int, isDarkFont: Boolean = false, fragmentView: View) {
        this.mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(isDarkFont).keyboardEnable(false)
        val view = fragmentView.findViewById<View>(layoutResId)
        if (view != null) {
            if (this.mImmersionBar != null) {
                this.mImmersionBar!!.titleBar(view)
            }
        }

        if (this.mImmersionBar != null) {
            this.mImmersionBar!!.init()
        }
    }

    override fun onDestroyView() {
        if (this.mImmersionBar != null) {
            this.mImmersionBar!!.destroy()
        }
        super.onDestroyView()
    }
}
