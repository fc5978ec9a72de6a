package com.bradavan.beautyinstrument.util

import android.arch.persistence.room.Room
import android.content.Context

import com.bradavan.beautyinstrument.db.AppDatabase
import com.bradavan.beautyinstrument.db.UserDao
import com.bradavan.lib_common.db.DiyModeDao
import com.bradavan.lib_common.db.NativeMessageDao
import com.bradavan.lib_common.util.Utils

/**
 * Holds the app's Room database. init must run first (GlobalApp.onCreate, after Utils.init).
 */
class DbUtil private constructor(context: Context) {

    /**
     * The stores are small and read on the main thread by their callers, so main-thread queries
     * are allowed.
     */
    private val mAppDatabase: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
            .allowMainThreadQueries()
            .build()

    val userDao: UserDao
        get() = mAppDatabase.getUserDao()

    val diyModeDao: DiyModeDao
        get() = mAppDatabase.getDiyModeDao()

    val nativeMessageDao: NativeMessageDao
        get() = mAppDatabase.getNativeMessageDao()

    companion object {
        private const val DB_NAME = "smarttoothbrush.db"

        private var sInstance: DbUtil? = null

        fun init() {
            sInstance = DbUtil(Utils.getContext())
        }

        fun getInstance(): DbUtil {
            return sInstance ?: throw IllegalStateException("DbUtil.init() has not been called")
        }
    }
}
