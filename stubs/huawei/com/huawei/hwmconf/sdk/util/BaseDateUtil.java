// Stand-in for the HUAWEI meeting SDK's BaseDateUtil: not the real SDK. Its date helpers do the real work.
package com.huawei.hwmconf.sdk.util;

import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BaseDateUtil {
    /** The device's language setting (the first of its locales), or the JVM default when it has none. */
    public static Locale getSystemLocale() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    /** Whether both dates fall on the same calendar day in the default time zone; false if either is null. */
    public static boolean isSameDays(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.ERA) == b.get(Calendar.ERA) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads a time written in the given pattern as a time in zone {@code from} and writes the same instant in
     * the same pattern in zone {@code to}, e.g. "2024-03-05 23:30:00" from GMT+00:00 to GMT+08:00 gives
     * "2024-03-06 07:30:00". Empty or unparsable text gives "".
     */
    public static String transTimeZone(String text, TimeZone from, TimeZone to, String pattern) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(pattern)) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(pattern, getSystemLocale());
            in.setTimeZone(from);
            Date date = in.parse(text);
            if (date == null) {
                return "";
            }
            SimpleDateFormat out = new SimpleDateFormat(pattern, getSystemLocale());
            out.setTimeZone(to);
            return out.format(date);
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }
}
