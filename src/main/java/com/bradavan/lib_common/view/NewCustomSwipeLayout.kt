/*
 * Extends the pull-to-refresh layout so that it stops intercepting a gesture once it becomes
 * mainly horizontal. This lets a horizontally scrolling child handle the drag instead.
 */
package com.bradavan.lib_common.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class NewCustomSwipeLayout(context: Context, attrs: AttributeSet) : SwipeRefreshLayout(context, attrs) {
    private var startY: Float = 0.toFloat()
    private var startX: Float = 0.toFloat()
    private val mTouchSlop: Int
    private var mIsVpDragger: Boolean = false
    init {
        val vc = ViewConfiguration.get(context)
        mTouchSlop = vc.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // ACTION_DOWN records the start point and clears the flag, so each gesture is judged again
        // from scratch.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                mIsVpDragger = false
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> mIsVpDragger = false
            MotionEvent.ACTION_MOVE -> {
                /*如果滑动了子类控件,则不再拦截*/
                if (mIsVpDragger) {
                    return false
                }
                val endY = ev.y
                val absX = Math.abs(ev.x - startX)
                val absY = Math.abs(endY - startY)
                // Example: with a slop of 8, a move of dx 20 and dy 5 marks the gesture as
                // horizontal, and the rest of it is passed to children.
                if (absX > mTouchSlop && absX > absY) {
                    mIsVpDragger = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
