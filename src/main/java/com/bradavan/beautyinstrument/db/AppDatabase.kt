/*
 * Declares the Room database over the User, DiyModeBean and NativeMessage tables and hands out one
 * DAO per table.
 */
package com.bradavan.beautyinstrument.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

import com.bradavan.lib_common.bean.DiyModeBean
import com.bradavan.lib_common.bean.NativeMessage
import com.bradavan.lib_common.bean.User
import com.bradavan.lib_common.db.DiyModeDao
import com.bradavan.lib_common.db.NativeMessageDao

/**
 * Room checks this version against the stored schema, so changes to an entity's columns need a
 * higher number.
 */
@Database(entities = [(User::class),(DiyModeBean::class),(NativeMessage::class)], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getUserDao(): UserDao

    abstract fun getDiyModeDao(): DiyModeDao

    abstract fun getNativeMessageDao(): NativeMessageDao
}
