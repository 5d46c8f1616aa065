/*
 * Checks the date and masking helpers on fixed inputs: calendar-day counts, spelled-out time
 * differences, the short date-and-weekday label, rounding up to a quarter hour, and masking of
 * codes and names. One test switches both the default time zone and the shared formatter's zone,
 * and restores both in finally.
 */
package com.valnoria.utils

import com.valnoria.AppTest
import com.valnoria.utils.XjdDateUtil.Companion.FMT_YMDHM_CHAR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {
    private fun d(s: String) = XjdDateUtil.strConvertToData(s, "yyyy-MM-dd HH:mm")
    /**
     * A string that does not follow the FMT_YMDHM_CHAR pattern makes the helper answer "--", as
     * the last diff case shows.
     */
    private fun diff(a: String, b: String) = XjdDateUtil.getTimeDiffFromStr(a, b, FMT_YMDHM_CHAR)

    @Test
    fun differentDaysCountsCalendarDaysAcrossYears() {
        // Counts calendar days, not 24-hour spans, so two hours across midnight or across a year's
        // end count as one day.
        assertEquals(1, XjdDateUtil.differentDays(d("2024-06-01 23:00"), d("2024-06-02 01:00")))
        assertEquals(1, XjdDateUtil.differentDays(d("2023-12-31 23:00"), d("2024-01-01 08:00")))
        // A one-year span counts 365 days when it holds no leap day and 366 when it does. The
        // second span's century year divides by 400, so it is a leap year.
        assertEquals(365, XjdDateUtil.differentDays(d("1900-03-01 10:00"), d("1901-03-01 10:00")))
        assertEquals(366, XjdDateUtil.differentDays(d("2000-01-01 10:00"), d("2001-01-01 10:00")))
    }

    @Test
    fun timeDiffNamesDaysHoursMinutes() {
        // The order of the two times does not matter. From 23:30 to 00:31 two days on is 24h + 1h
        // + 1min, one of each unit. A unit that comes out zero is dropped, as the two-hour case
        // shows, and equal times give an empty string.
        assertEquals("1天1小时1分钟", diff("2023年12月31日 23:30", "2024年01月02日 00:31"))
        assertEquals("1天1小时1分钟", diff("2024年01月02日 00:31", "2023年12月31日 23:30"))
        assertEquals("2小时", diff("2024年03月05日 10:00", "2024年03月05日 12:00"))
        assertEquals("", diff("2024年03月05日 10:00", "2024年03月05日 10:00"))
        assertEquals("--", diff("2024-03-05 10:00", "2024年03月05日 10:00"))
    }

    @Test
    fun dateAndWeekSaysTodayOrMonthDay() {
        assertEquals("3-5 星期二", XjdDateUtil.getFormatDateAndWeek("2024年03月05日 10:00"))
        assertEquals("12-31 星期日", XjdDateUtil.getFormatDateAndWeek("2023年12月31日 23:59"))
        val now = Date()
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
        // Sunday-first array.
        val week = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[
            Calendar.getInstance().apply { time = now }[Calendar.DAY_OF_WEEK] - 1]
        val today = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(now) + " 12:00"
        assertEquals("今天 $week", XjdDateUtil.getFormatDateAndWeek(today))
        assertEquals("", XjdDateUtil.getFormatDateAndWeek("明天"))
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8")) // a device in China
        // sdfYMDHMS keeps the zone it was made with, so it has to follow the default here and be
        // put back in finally.
        XjdDateUtil.sdfYMDHMS.timeZone = TimeZone.getDefault()
        try {
            assertEquals("3-5 星期二", XjdDateUtil.getFormatDateAndWeek(1709640000L)) // 2024-03-05 20:00 GMT+8
        } finally {
            TimeZone.setDefault(zone)
            XjdDateUtil.sdfYMDHMS.timeZone = zone
        }
    }

    @Test
    fun nextQuarterHourFollowsNow() {
        val before = System.currentTimeMillis()
        val next = XjdDateUtil.nextQuarterHour()
        val after = System.currentTimeMillis()
        val cal = Calendar.getInstance().apply { timeInMillis = next }
        // The result lands on a quarter hour, after the reading taken before the call and within
        // 15 minutes of the reading taken after it.
        assertEquals(0, cal[Calendar.MINUTE] % 15)
        assertTrue(next > before && next - after <= 15 * 60_000L)
    }

    @Test
    fun hideDataMasksMiddle() {
        assertEquals("20****23", HideDataUtil.hideCodeNo("20190123"))
        assertEquals("1***", HideDataUtil.hideCodeNo("1234"))
        assertEquals("", HideDataUtil.hideCodeNo(null))
        assertEquals("张*", HideDataUtil.hideUserName("张伟"))
        assertEquals("欧**明", HideDataUtil.hideUserName("欧阳小明"))
        assertEquals("李", HideDataUtil.hideUserName("李"))
    }
}
