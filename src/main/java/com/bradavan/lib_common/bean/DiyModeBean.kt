/*
 * Room entity holding a mode's name, its total duration and six numbered frequency values. Its
 * companion reads and writes the entity through the DAO from DbUtil.
 */
package com.bradavan.lib_common.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.bradavan.beautyinstrument.util.DbUtil

@Entity
class DiyModeBean {
    @PrimaryKey
    var id:Int = 0
    var mode_name:String = ""
    var mode_total_duration:Int = 0
    var mode_duratrion1_frequency:Int = 0
    var mode_duratrion2_frequency:Int = 0
    var mode_duratrion3_frequency:Int = 0
    var mode_duratrion4_frequency:Int = 0
    var mode_duratrion5_frequency:Int = 0
    var mode_duratrion6_frequency:Int = 0

    companion object {
        fun getDiyMode(): DiyModeBean? {
            // Queried anew on every call; only the first stored mode is used
            val modes = DbUtil.getInstance().diyModeDao.diyMode
            return if (modes != null && modes.isNotEmpty()) {
                modes[0]
            } else {
                null
            }
        }

        /**
         * A null mode is ignored without error.
         */
        fun saveMode(mode: DiyModeBean?) {
            if (mode != null) {
                DbUtil.getInstance().diyModeDao.saveMode(mode)
            }
        }
    }
}
