/*
 * Reads every stored User row and writes single users into the user table.
 */
package com.bradavan.beautyinstrument.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.bradavan.lib_common.bean.User

@Dao
interface UserDao {
    @Query("SELECT * FROM user")
    fun getAllUser():MutableList<User>

    /**
     * A user whose primary key already exists overwrites the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveUser(user: User?)
}
