/* Stand-in for blankj utilcode's TimeUtils (served only as AndroidX). */
package com.blankj.utilcode.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    public static long date2Millis(Date date) {
        return date.getTime();
    }

    /** "刚刚", "N秒前", "N分钟前", "今天HH:mm", "昨天HH:mm", else "yyyy-MM-dd" (future times in full). */
    public static String getFriendlyTimeSpanByNow(long millis) {
        long now = System.currentTimeMillis();
        long span = now - millis;
        if (span < 0) {
            // Future times print as yyyy-MM-dd HH:mm:ss here; utilcode prints them with %tc.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
        }
        if (span < 1000) {
            return "刚刚";
        }
        if (span < 60_000) {
            return span / 1000 + "秒前";
        }
        if (span < 3_600_000) {
            return span / 60_000 + "分钟前";
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
        if (millis >= today) {
            return "今天" + hm;
        }
        if (millis >= today - 86_400_000) {
            return "昨天" + hm;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
