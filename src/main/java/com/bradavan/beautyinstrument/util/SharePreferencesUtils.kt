/*
 * Reads and writes single values in one private SharedPreferences file, the one named by
 * AppConst.PREFERENCE_NAME, through static helpers on the companion. Every setter opens a fresh
 * editor, changes one key and commits it at once, returning whether the write succeeded. Every
 * getter looks the key up again and falls back to a default when it is absent. Nothing is held
 * between calls, so they can come in any order, but all helpers share one file, so a key must be
 * read with the same type it was written with.
 */
package com.bradavan.beautyinstrument.util

import android.content.Context

import com.bradavan.lib_common.constant.AppConst

class SharePreferencesUtils private constructor() {

    init {
        // Throwing here blocks instances even when the private constructor is reached by
        // reflection, so the class is used only through its companion.
        throw AssertionError()
    }

    companion object {

        fun putString(context: Context, key: String, value: String): Boolean {
            val editor = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            editor.putString(key, value)
            // commit() writes synchronously on the calling thread and returns false when the write
            // fails, unlike apply(), which is why each setter can report a Boolean.
            return editor.commit()
        }

        fun remove(context: Context,key: String): Boolean {
            val editor =
                    context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            editor.remove(key)
            return editor.commit()
        }

        @JvmOverloads
        fun getString(context: Context, key: String, defaultValue: String? = null): String? {
            val sp = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE)
            return sp.getString(key, defaultValue)
        }


        fun putInt(context: Context, key: String, value: Int): Boolean {
            val editor = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            editor.putInt(key, value)
            return editor.commit()
        }

        /**
         * Because the default is -1, a stored -1 reads the same as a missing key.
         */
        @JvmOverloads
        fun getInt(context: Context, key: String, defaultValue: Int = -1): Int {
            val sp = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE)
            return sp.getInt(key, defaultValue)
        }

        fun putLong(context: Context, key: String, value: Long): Boolean {
            val editor = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            editor.putLong(key, value)
            return editor.commit()
        }


        @JvmOverloads
        fun getLong(context: Context, key: String, defaultValue: Long = -1): Long {
            val sp = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE)
            return sp.getLong(key, defaultValue)
        }

        fun putFloat(context: Context, key: String, value: Float): Boolean {
            val editor = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            editor.putFloat(key, value)
            return editor.commit()
        }

        @JvmOverloads
        fun getFloat(context: Context, key: String, defaultValue: Float = -1F): Float {
            val sp = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE)
            return sp.getFloat(key, defaultValue)
        }

        fun putBoolean(context: Context, key: String, value: Boolean): Boolean {
            val editor = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
            editor.putBoolean(key, value)
            return editor.commit()
        }

        @JvmOverloads
        fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean {
            val sp = context.getSharedPreferences(AppConst.PREFERENCE_NAME, Context.MODE_PRIVATE)
            return sp.getBoolean(key, defaultValue)
        }

    }

}
