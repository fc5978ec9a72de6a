/*
 * Holds a parsed achievement response whose data object pairs the user's usage and task counters
 * with a list of medals. Every property is nullable and starts as null, so a missing key stays
 * null rather than taking a default, and callers must null-check each level before reading. Counts
 * and flags are strings, as in the quoted values of the sample payload.
 */
package com.bradavan.business.result

import com.bradavan.lib_common.network.BaseResult

class AchievementResult : BaseResult() {
    /**
     * data : {"medal":[{"is_get":"1","descr":"描述","icon_inactive":"","id":"1","url":"https://app.example/medals?id=1","icon_active":"","medal_name":"勋章"}],"user":{"total_use_day":"123","join_task_num":"10","finish_task_num":"5"}}
     */
    var data: DataBean? = null

    class DataBean {
        /**
         * medal : [{"is_get":"1","descr":"描述","icon_inactive":"","id":"1","url":"https://app.example/medals?id=1","icon_active":"","medal_name":"勋章"}]
         * user : {"total_use_day":"123","join_task_num":"10","finish_task_num":"5"}
         */
        var user: UserBean? = null
        var medal: List<MedalBean>? = null

        class UserBean {
            /**
             * Counters such as this arrive as quoted numbers, for example "123", so parse them
             * before doing arithmetic, and expect parsing to fail on empty or non-numeric text.
             */
            var total_use_day: String? = null
            var join_task_num: String? = null
            var finish_task_num: String? = null
        }

        class MedalBean {
            /**
             * is_get : 1
             * descr : 描述
             * icon_inactive :
             * id : 1
             * url : https://app.example/medals?id=1
             * icon_active :
             * medal_name : 勋章
             */
            var id: String? = null
            var medal_name: String? = null
            var icon_active: String? = null
            var icon_inactive: String? = null
            var descr: String? = null
            /**
             * Arrives as the string "1" in the sample, so compare it as text or parse it; it is
             * not a Boolean.
             */
            var is_get: String? = null
            var url: String? = null
        }
    }
}
