package com.solbetia.xcfd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display texts for times, and ISO 8601 times as epoch milliseconds.
 */
public class TimeUtils2 {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private static String pattern(String pattern, Date date) {
        // A new SimpleDateFormat on each call, since instances are not thread-safe. The default
        // locale and time zone are used.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Milliseconds of an ISO 8601 time with zone, or 0 when it does not parse.
     */
    public static long toTimestamp(String isoTime) {
        // A null text gives 0.
        Date date = isoTime == null ? null : DateTimeHelper.parseIsoDateTime(isoTime);
        return toTimestamp(date);
    }

    public static long toTimestamp(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static String formatTime(long millis) {
        return formatTime(new Date(millis));
    }

    public static String formatTime(Date date) {
        return date == null ? "" : pattern("yyyy-MM-dd HH:mm", date);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : pattern("yyyy-MM-dd", date);
    }

    public static String formatTimestamp(long millis) {
        // Unlike formatTime(Date), 0 here prints the epoch in the local zone.
        return pattern("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    /**
     * An ISO 8601 time as formatTime shows it; empty when it does not parse.
     */
    public static String format(String isoTime) {
        long millis = toTimestamp(isoTime);
        // 0 counts as "did not parse", so a time exactly at the epoch also shows as empty.
        return millis == 0 ? "" : formatTime(millis);
    }

    /**
     * Seconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(int seconds) {
        // For example, 125 gives 2:05 and 3725 gives 1:02:05.
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * 刚刚, N分钟前, N小时前 or 昨天 HH:mm for recent times, otherwise the date and time.
     */
    public static String getFriendlyTimeSpanByNow(Date date) {
        // A null date throws. A future date gives a negative span, skips every relative form and
        // falls through to formatTime.
        long span = System.currentTimeMillis() - date.getTime();
        if (span >= 0 && span < MINUTE) {
            return "刚刚";
        }
        if (span >= 0 && span < HOUR) {
            return span / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        // Since midnight today and at least an hour ago, the hours are floored: 90 minutes gives
        // 1小时前.
        if (date.getTime() >= start && span >= 0) {
            return span / HOUR + "小时前";
        }
        // From midnight yesterday up to midnight today.
        if (date.getTime() >= start - 24 * HOUR && date.getTime() < start) {
            return "昨天 " + pattern("HH:mm", date);
        }
        return formatTime(date);
    }
}
