/*
 * Holds a parsed device data response that combines the user's current medal, task progress, one
 * new task and the list of devices in one data object. Each nested object and property defaults to
 * null, so an absent section stays null and readers must null-check at every level. All values,
 * including percentages, battery and remaining life, are strings as in the sample payload, so
 * numeric use needs parsing.
 */
package com.bradavan.business.result

import com.bradavan.lib_common.network.BaseResult

class DeviceDataResult : BaseResult() {
    /**
     * data : {"user_medal":{"medal_name":"勋章名称","icon_active":""},"user_task":{"finished_percent":"45"},"new_task":{"id":"1","task_name":"任务名称"},"devices":[{"remain_life_time":"72","battery":"80","device_name":"我的设备","mac":"wk12:45:78:89:66:88","use_time":"1001","id":"1","work_mode":""}]}
     */
    var data: DataBean? = null

    class DataBean {
        /**
         * user_medal : {"medal_name":"勋章名称","icon_active":""}
         * user_task : {"finished_percent":"45"}
         * new_task : {"id":"1","task_name":"任务名称"}
         * devices : [{"remain_life_time":"72","battery":"80","device_name":"我的设备","mac":"wk12:45:78:89:66:88","use_time":"1001","id":"1","work_mode":""}]
         */
        var user_medal: UserMedalBean? = null
        var user_task: UserTaskBean? = null
        var new_task: NewTaskBean? = null
        /**
         * Null when the key is absent and possibly empty when present; treat both as having no
         * devices.
         */
        var devices: List<DevicesBean>? = null

        class UserMedalBean {
            /**
             * medal_name : 勋章名称
             * icon_active :
             */
            var medal_name: String? = null
            var icon_active: String? = null
        }

        /**
         * finished_percent arrives as a string such as "45"; convert it before using it as a
         * progress value, and guard against null or non-numeric text.
         */
        class UserTaskBean {
            /**
             * finished_percent : 45
             */
            var finished_percent: String? = null
        }

        class NewTaskBean {
            /**
             * id : 1
             * task_name : 任务名称
             */
            var id: String? = null
            var task_name: String? = null
        }

        class DevicesBean {
            /**
             * remain_life_time : 72
             * battery : 80
             * device_name : 我的设备
             * mac : wk12:45:78:89:66:88
             * use_time : 1001
             * id : 1
             * work_mode :
             */
            var device_name: String? = null
            var mac: String? = null
            var use_time: String? = null
            var id: String? = null
            /**
             * Empty in the sample, so an empty string is a value to expect here, not only null.
             */
            var work_mode: String? = null
            var battery: String? = null

            /**
             * This and battery carry numbers as strings, such as "72" and "80" in the sample;
             * parse them before comparing them or showing them as levels.
             */
            var remain_life_time: String? = null
        }
    }
}
