/*
 * Turns millisecond values into time and date strings, and builds Calendar values and
 * Monday-to-Sunday week ranges. Each formatter and Calendar is created fresh per call, so the
 * object keeps no state and needs no call order. The week helpers set Monday as the first day
 * before moving to Sunday and then Monday, so both land in the same week; getWeekData repeats this
 * while stepping back one week at a time.
 */
package com.bradavan.beautyinstrument.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object TimeUtil {


    /**
     * 格式化
     */
    fun formatTime(millisecond: Long): String {
        @SuppressLint("SimpleDateFormat") val timeFormat = SimpleDateFormat("HH:mm:ss")
        val timeZone = TimeZone.getDefault()
        // Subtracting the raw offset cancels the zone shift the formatter applies, so a duration
        // prints as clock time: 3,725,000 ms gives 01:02:05.
        return timeFormat.format(millisecond - timeZone.rawOffset)
    }

    fun getCurrentTime(millisecond: Long): String {
        @SuppressLint("SimpleDateFormat") val timeFormat = SimpleDateFormat("HH:mm")
        return timeFormat.format(millisecond)
    }

    fun formatDate(millisecond: Long): String {
        @SuppressLint("SimpleDateFormat") val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return timeFormat.format(millisecond)
    }

    /**
     * 将字符串(2007-08-29 19:45:14)转为Calendar时间类型
     */
    fun parseDateTime(baseDate: String): Calendar {
        val calendar = GregorianCalendar()
        // 0123-56-89 12:45:78
        val year = Integer.parseInt(baseDate.substring(0, 4))
        // Calendar months are zero-based, so "08" becomes 7.
        val month = Integer.parseInt(baseDate.substring(5, 7)) - 1
        val day = Integer.parseInt(baseDate.substring(8, 10))
        var hour = 0
        var minute = 0
        var second = 0
        // Strings of 12 characters or fewer are taken as a date only and get midnight; longer ones
        // must reach index 19, or substring throws.
        if (baseDate.length > 12) {
            hour = Integer.parseInt(baseDate.substring(11, 13))
            minute = Integer.parseInt(baseDate.substring(14, 16))
            second = Integer.parseInt(baseDate.substring(17, 19))
        }
        calendar.set(year, month, day, hour, minute, second)
        return calendar
    }

    /**
     * 获取今年年份
     */
    val currentYear: Int
        get() {
            val calendar = Calendar.getInstance()
            return calendar.get(Calendar.YEAR)
        }

    /**
     * 获取当前月份
     */
    val currentMonth: Int
        get() {
            val calendar = Calendar.getInstance()
            // Adding 1 turns the zero-based MONTH into 1 to 12.
            return calendar.get(Calendar.MONTH) + 1
        }

    /**
     * 获取本周的日期范围（周一到周日）
     */
    val thisWeekDate: String
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val last = Calendar.getInstance()
            //设置周一
            last.firstDayOfWeek = Calendar.MONDAY
            last[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
            // Reading DATE resolves the Sunday, and setting year, month and date pins it, so the
            // Monday set next is found in that same week.
            last[last[Calendar.YEAR], last[Calendar.MONTH]] = last[Calendar.DATE]
            val sunDayTime = sdf.format(last.time)
            LogUtil.e(sunDayTime)
            last[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            val mondayTime = sdf.format(last.time)
            return "$mondayTime~$sunDayTime"
        }


    /**
     * 返回 weekNum 周
     */
    fun getWeekData(weekNum: Int): List<String> {
        val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
        val data = ArrayList<String>()
        var calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        // A weekNum of 0 or less gives an empty range and an empty list; entry 0 is the current
        // week and each later entry the week before.
        for (week in 0..weekNum - 1) {
            calendar.firstDayOfWeek = Calendar.MONDAY
            calendar[year, month] = day
            // Reading the time settles the week on this date before the Sunday of that week is set.
            calendar.timeInMillis
            calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
            val sunDayTime = simpleDateFormat.format(calendar.time)
            calendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            val mondayTime = simpleDateFormat.format(calendar.time)
            data.add("$mondayTime~$sunDayTime")
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            // The next start is the day before this Monday, the previous Sunday; if Monday is the
            // 1st, day becomes 0, which the lenient Calendar reads as the prior month's last day.
            day = calendar.get(Calendar.DAY_OF_MONTH) - 1
            // A fresh Calendar drops the DAY_OF_WEEK set above, so the next pass resolves from the
            // plain date.
            calendar = Calendar.getInstance()
        }
        return data
    }


}
