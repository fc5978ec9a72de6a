/*
 * The private constructor's init block always throws AssertionError, so no instance of this class
 * can be created.
 */
package com.bradavan.beautyinstrument.util

import android.widget.PopupWindow

class PhotoWindowUtil private constructor() {
    private var mPopupWindow: PopupWindow? = null

    init {
        throw AssertionError()
    }

    fun showPhotoWindow(){

    }

}
