// Stand-in for the HUAWEI meeting SDK's DateUtil: not the real SDK. Its date helper does the real work.
package com.huawei.hwmconf.presentation.util;

import android.text.TextUtils;

import com.huawei.hwmconf.sdk.util.BaseDateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Rewrites a time given as text in one pattern into another pattern, e.g. "2024年03月05日 14:30" from
     * "yyyy年MM月dd日 HH:mm" to "HH:mm" gives "14:30". Empty or unparsable text gives "".
     */
    public static String formatTime(String text, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(fromPattern) || TextUtils.isEmpty(toPattern)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, BaseDateUtil.getSystemLocale()).parse(text);
            return date == null ? "" : new SimpleDateFormat(toPattern, BaseDateUtil.getSystemLocale()).format(date);
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }
}
