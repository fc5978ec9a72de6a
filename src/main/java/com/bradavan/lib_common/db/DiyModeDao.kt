/*
 * Room access to stored DIY mode beans: list all rows, insert or overwrite one, and delete one.
 */
package com.bradavan.lib_common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.bradavan.lib_common.bean.DiyModeBean

@Dao
interface DiyModeDao {


    @get:Query("SELECT * FROM diymodebean")
    val diyMode: List<DiyModeBean?>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveMode(diyModeBean: DiyModeBean?)

    @Delete
    fun deleteDiyMode(diyModeBean: DiyModeBean?)


}
