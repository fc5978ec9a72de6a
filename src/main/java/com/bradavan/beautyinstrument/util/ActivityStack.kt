package com.bradavan.beautyinstrument.util

import android.app.Activity

import java.util.Stack

/**
 * The activities that are alive, in the order they were created (BaseActivity adds and removes
 * them).
 */
object ActivityStack {

    private val mActivityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        mActivityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        mActivityStack.remove(activity)
    }

    /**
     * The oldest activity still alive, or null when there is none.
     */
    fun getFirstActivity(): Activity? {
        return if (mActivityStack.isEmpty()) null else mActivityStack.firstElement()
    }

    /**
     * Finishes every activity of the class with this simple name.
     */
    fun finishActivity(simpleName: String) {
        for (activity in ArrayList(mActivityStack)) {
            if (activity.javaClass.simpleName == simpleName) {
                activity.finish()
                mActivityStack.remove(activity)
            }
        }
    }

    fun finishAll() {
        for (activity in ArrayList(mActivityStack)) {
            activity.finish()
        }
        mActivityStack.clear()
    }
}
