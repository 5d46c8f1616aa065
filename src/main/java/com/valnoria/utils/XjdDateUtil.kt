/*
 * Parses, formats and compares date-time values for display, mostly with Chinese-locale patterns.
 * Text becomes a Date either through strConvertToData, which throws on bad input, or through
 * convertStringToDate, which returns null instead. The display helpers then build strings such as
 * month-day with a weekday name, a "今天" label, or a 天/小时/分钟 duration. Both getFormatDateAndWeek
 * variants rely on getTimeDiffDay, and so on strConvertToData and BaseDateUtil.isSameDays, to
 * decide the "今天" case. Other helpers work on epoch milliseconds through Calendar, and the only
 * shared state is the formatter objects held in the companion.
 */
package com.valnoria.utils

import android.text.TextUtils
import com.huawei.hwmconf.sdk.util.BaseDateUtil
import com.orhanobut.logger.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * @IntroduceFile : 日期时间工具类
 */
class XjdDateUtil {

    /**
     * The sdf* formatters are single instances fixed to Locale.CHINA and shared by every caller.
     * The FMT_* strings are patterns passed to the parsing helpers below.
     */
    companion object {

        // "yyyy-MM-dd"
        const val FMT_YMD = "yyyy-MM-dd"
        // "yyyy/MM/dd"
        const val FMT_YMD_TWO = "yyyy/MM/dd"
        // "yyyy年MM月dd日 HH:mm"
        const val FMT_YMDHM_CHAR = "yyyy年MM月dd日 HH:mm"
        // "MM月dd日 HH:mm"
        const val FMT_MDHM_CHAR = "MM月dd日 HH:mm"
        // "HH:mm"
        const val FMT_HM = "HH:mm"
        // "yyyy-MM-dd HH:mm:ss"
        const val FMT_YMDHMS = "yyyy-MM-dd HH:mm:ss"
        // "MM-dd"
        const val FMT_MD = "MM-dd"
        // "yyyy-MM-dd HH:mm"
        const val FMT_YMDHM = "yyyy-MM-dd HH:mm"

        // "MM月dd日  E"
        val sdfMDW: SimpleDateFormat =
            SimpleDateFormat("MM月dd日  E", Locale.CHINA)

        // "yyyy-MM-dd HH:mm:ss"
        val sdfYMDHMS: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

        // "MM月dd日 HH:mm"
        val sdfMDHM: SimpleDateFormat =
            SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA)

        // "MM月dd日"
        val sdfMDChar: SimpleDateFormat =
            SimpleDateFormat("MM月dd日", Locale.CHINA)

        // "yyyy年MM月dd日 HH:mm"
        val sdfYMDHMChar: SimpleDateFormat =
            SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)

        /**
         * Parses text in FMT_YMDHM_CHAR and re-prints it through sdfMDHM, so the year is dropped,
         * for example "…年03月05日 14:30" becomes "03月05日 14:30". A parse error from strConvertToData
         * is not caught here and reaches the caller.
         */
        fun formatStringDate(strDate: String): String {
            val dateTime = strConvertToData(strDate, FMT_YMDHM_CHAR)
            return sdfMDHM.format(dateTime)
        }

        // 将当前时间推到下一个整刻钟，返回long型毫秒值
        fun nextQuarterHour(): Long {
            val calendar = Calendar.getInstance()
            val minute = calendar.get(Calendar.MINUTE)
            val quarters = intArrayOf(
                15,
                30,
                45,
                60,
                75
            )
            // Each offset is a quarter mark minus the current minute, so the first positive one is
            // the distance to the next mark. At minute 15 the offsets are 0,15,30,45,60; zero is
            // skipped and 15 is added, giving :30. At minute 59 the result is 1.
            val offsets: MutableList<Int> = ArrayList()
            for (i in quarters) {
                offsets.add(i - minute)
            }
            // Because 75 is in the list and the minute is at most 59, at least one offset
            // (75-59=16) is positive, so result[0] always exists.
            val result: MutableList<Int?> = ArrayList()
            for (i in offsets) {
                if (i > 0) {
                    result.add(i)
                }
            }
            // Calendar.add carries into the hour and day, so the mark at 60 becomes the next
            // hour's :00.
            calendar.add(Calendar.MINUTE, result[0]!!)
            return calendar.timeInMillis
        }

        // 获取开始时间加n分钟后的long型毫秒值
        fun startTimePlusMinute(
            startTime: Long,
            minute: Int
        ): Long {
            // Calendar.add carries across hours and days, and a negative minute moves backwards.
            // For example, minute 50 plus 20 lands on :10 of the next hour.
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = startTime
            calendar.add(Calendar.MINUTE, minute)
            Logger.d("${calendar.timeInMillis}")
            return calendar.timeInMillis
        }

        /**
         * 将制定格式文本转化成时间
         */
        fun convertStringToDate(str: String?, pattern: String): Date? {
            var date: Date? = null
            // A null or empty str or pattern returns null without parsing, and a ParseException
            // also yields null. The locale comes from BaseDateUtil and the zone is the device
            // default.
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(pattern)) {
                val format = SimpleDateFormat(pattern, BaseDateUtil.getSystemLocale())
                format.timeZone = TimeZone.getDefault()
                date = try {
                    format.parse(str)
                } catch (e: ParseException) {
                    null
                }
            }
            return date
        }

        /**
         * 比较两个日期相差的天数
         * @param date1    要比较的第一个日期
         * @param date2    要比较的第二个日期
         * @return    相差天数
         */
        fun differentDays(date1: Date?, date2: Date?): Int {
            // The result is date2's day number minus date1's, so it is positive when date2 is
            // later.
            val cal1 = Calendar.getInstance()
            cal1.time = date1
            val cal2 = Calendar.getInstance()
            cal2.time = date2
            val day1 = cal1[Calendar.DAY_OF_YEAR]
            val day2 = cal2[Calendar.DAY_OF_YEAR]
            val year1 = cal1[Calendar.YEAR]
            val year2 = cal2[Calendar.YEAR]
            // 同一年
            if (year1 == year2) {
                return day2 - day1
            }
            // 闰年
            var timeDistance = 0
            // This loop adds the length of each whole year from year1 up to, but not including,
            // year2, using the Gregorian leap rule. Example: day 365 of a 365-day year to day 1 of
            // the next year gives 365 + (1 - 365) = 1.
            var i = year1
            while (i < year2) {
                timeDistance += if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    366
                } else {
                    365
                }
                i += 1
            }
            return timeDistance + (day2 - day1)
        }


        /**
         * 将字符串日期按照自定格式个性date类型日期
         */
        fun strConvertToData(date: String, format: String): Date {
            // Builds a new formatter on each call. Text that does not match the format throws
            // ParseException, which callers either catch or let propagate.
            val sdf = SimpleDateFormat(format, Locale.CHINA)
            return sdf.parse(date)
        }

        /**
         * 计算现在时间与指定时间的差值 是否为同一天
         */
        fun getTimeDiffDay(
            before: String,
            pattern: String
        ): Boolean {
            // Stays false unless the same-day check passes. Any exception, such as a parse failure
            // of before, also returns false.
            var result = false
            try {
                //将开始时间转换成date
                val beforeDate = strConvertToData(before, pattern)
                //当前时间
                val afterDate = Date()
                val beforeTime = beforeDate.time
                val afterTime = afterDate.time
                //相差的毫秒数
                val diff: Long = if (afterTime > beforeTime) {
                    afterTime - beforeTime
                } else {
                    beforeTime - afterTime
                }
                val days = diff / (1000 * 60 * 60 * 24) //天
                val hours = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60) //小时
                val minutes = diff / (1000 * 60) //分钟
                val nowDate = Date()
                // The yes/no answer depends only on BaseDateUtil.isSameDays between the parsed
                // date and now.
                if (BaseDateUtil.isSameDays(beforeDate, nowDate)) {
                    return true
                }
            } catch (e: Exception) {
                result
            }
            return result
        }


        fun getFormatDateAndWeek(strDate: String): String {
            var result = ""
            val weeks = arrayOf(
                "星期日",
                "星期一",
                "星期二",
                "星期三",
                "星期四",
                "星期五",
                "星期六"
            )
            try {
                val sdf = SimpleDateFormat(FMT_YMDHM_CHAR, BaseDateUtil.getSystemLocale())
                // Parses with the system locale from BaseDateUtil. Text not in FMT_YMDHM_CHAR
                // throws and ends in the catch, leaving "".
                val date = sdf.parse(strDate)!!
                val calendar = Calendar.getInstance()
                calendar.time = Date(date.time)
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weeks from 星期日.
                // For example, Tuesday = 3 gives index 2, which is 星期二.
                val week = calendar[Calendar.DAY_OF_WEEK] - 1
                // Calendar.MONTH is zero-based, hence the +1.
                val month = calendar[Calendar.MONTH] + 1
                val day = calendar[Calendar.DAY_OF_MONTH]
                result = if (getTimeDiffDay(
                        strDate,
                        FMT_YMDHM_CHAR
                    )
                ) {
                    "今天 " + weeks[week]
                } else {
                    // Month and day are not zero-padded, giving output such as "3-5 星期二".
                    month.toString() + "-" + day + " " + weeks[week]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        fun getFormatDateAndWeek(lonDate: Long): String {
            var formatDate = ""
            val weeks = arrayOf(
                "星期日",
                "星期一",
                "星期二",
                "星期三",
                "星期四",
                "星期五",
                "星期六"
            )
            try {
                // lonDate is in seconds and is multiplied by 1000 for milliseconds; it is written
                // as UTC text.
                val utcDate: String = SimpleDateFormat(FMT_YMDHMS, Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("GMT+00:00") }.format(Date(lonDate * 1000))
                // The UTC text is handed to BaseDateUtil.transTimeZone with the UTC and GMT+08:00
                // zones. The returned text keeps the FMT_YMDHMS layout used for parsing below.
                val localDate: String = BaseDateUtil.transTimeZone(utcDate, TimeZone.getTimeZone("GMT+00:00"), TimeZone.getTimeZone("GMT+08:00"), FMT_YMDHMS)

                val sdf = SimpleDateFormat(FMT_YMDHMS, BaseDateUtil.getSystemLocale())
                // This formatter uses the device default time zone, so the weekday and day are
                // read from the converted wall-clock text as local time.
                val date: Date = sdf.parse(localDate)
                val calendar = Calendar.getInstance()
                calendar.time = Date(date.time)
                val week = calendar[Calendar.DAY_OF_WEEK] - 1
                val month = calendar[Calendar.MONTH] + 1
                val day = calendar[Calendar.DAY_OF_MONTH]
                // The "今天" check is run on the converted text with the same pattern, so both come
                // from one parse path.
                formatDate = if (getTimeDiffDay(localDate, FMT_YMDHMS)) {
                    "今天 " + weeks[week]
                } else {
                    month.toString() + "-" + day + " " + weeks[week]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return formatDate
        }

        fun getTimeDiffFromStr(
            before: String,
            after: String,
            pattern: String
        ): String {
            try {
                //将开始时间转换成date
                val beforeDate = strConvertToData(before, pattern)
                //将结束时间转换成date
                val afterDate = strConvertToData(after, pattern)
                val beforeTime = beforeDate.time
                val afterTime = afterDate.time
                //相差的毫秒数
                var diff: Long = 0
                diff = if (afterTime > beforeTime) {
                    afterTime - beforeTime
                } else {
                    beforeTime - afterTime
                }
                // Example: a diff of 90,061,000 ms gives sec = 90,061, which is 1 day with a
                // remainder of 3,661 s. That is 1 hour and 1 minute, producing "1天1小时1分钟", with
                // the leftover seconds dropped.
                val sec = diff / 1000
                val days = sec / (60 * 60 * 24) //天
                val hours = sec % (60 * 60 * 24) / (60 * 60) //小时
                val minutes = sec % (60 * 60 * 24) % (60 * 60) / 60 //分钟
                val stringBuilder = StringBuilder()
                // Zero parts are omitted, so a gap under one minute returns an empty string, not
                // "--".
                if (days > 0) {
                    stringBuilder.append(days.toString() + "天")
                }
                if (hours > 0) {
                    stringBuilder.append(hours.toString() + "小时")
                }
                if (minutes > 0) {
                    stringBuilder.append(minutes.toString() + "分钟")
                }
                return stringBuilder.toString()
            } catch (e: Exception) {
            }
            // Reached only when a parse throws, for example when either string does not fit
            // pattern.
            return "--"
        }
    }
}
