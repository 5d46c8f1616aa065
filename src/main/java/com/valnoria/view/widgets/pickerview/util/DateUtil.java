/*
 * Gives midnight-based times in the default time zone. startOfDay truncates a time to its day's
 * 00:00 in a new Calendar, and the other methods build on it for the picker's default range and
 * its day indexes.
 */
package com.valnoria.view.widgets.pickerview.util;

import java.util.Calendar;

/**
 * Day arithmetic for the time picker's date column, in the device's time zone.
 */
public class DateUtil {

    /**
     * 86,400,000 ms; used only as the divisor in getDayOffset, never added to a time.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Today at 00:00, in milliseconds.
     */
    public static long getDayTime() {
        return startOfDay(System.currentTimeMillis()).getTimeInMillis();
    }

    /**
     * The same day one year ahead at 00:00, in milliseconds.
     */
    public static long getYearTime() {
        Calendar calendar = startOfDay(System.currentTimeMillis());
        // Calendar.add keeps the day of the month where it can, so Feb 29 becomes Feb 28 the next
        // year.
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar days from the day of {@code to} to the day of {@code from}: 0 on the same day, 1
     * when {@code from} falls on the next day, whatever the times of day.
     */
    public static int getDayOffset(long from, long to) {
        long diff = startOfDay(from).getTimeInMillis() - startOfDay(to).getTimeInMillis();
        // Rounded, so a day of 23 or 25 hours at a daylight-saving change still counts as one.
        return (int) Math.round((double) diff / DAY_MILLIS);
    }

    public static Calendar startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
