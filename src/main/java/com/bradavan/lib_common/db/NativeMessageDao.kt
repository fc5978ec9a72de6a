/*
 * Room access to stored native messages: lists them newest first by time, inserts or overwrites
 * one, and deletes one message or a given list.
 */
package com.bradavan.lib_common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.bradavan.lib_common.bean.NativeMessage

@Dao
interface NativeMessageDao {

    @get:Query("SELECT * FROM nativemessage ORDER by time DESC")
    val allMessage: List<NativeMessage>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveMsg(msg: NativeMessage?)

    /**
     * Removes only the passed messages, matched by primary key.
     */
    @Delete
    fun deleteAllMsg(data : List<NativeMessage>)

    @Delete
    fun deleteMsg(data: NativeMessage)
}
