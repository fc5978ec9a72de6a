/*
 * Shows long toasts through one reused Toast built on the application instance; later calls
 * replace its text and show it again rather than creating new toasts.
 */
package com.bradavan.lib_common.util

import android.annotation.SuppressLint
import android.widget.Toast
import com.bradavan.lib_common.base.BaseApplication

/**
 * 显示出错提示消息的Toast工具
 */

object ToastUtil {
    private var toast: Toast? = null

    fun showToast(contentResId: Int) {
        showToast(BaseApplication.instance.getString(contentResId))
    }

    @SuppressLint("ShowToast")
    fun showToast(content: String?) {
        if (null == toast) {
            toast = Toast.makeText(BaseApplication.instance, content, Toast.LENGTH_LONG)
        } else {
            toast?.setText(content)
        }
        toast?.show()
    }
}
