package com.solbetia.xcfd.util;

import android.content.Context;
import android.text.TextUtils;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {

    private static final String LOG_TAG= "au";
    

    /**
     * These public patterns are not final, so reassigning them changes the defaults of every
     * method below.
     */
    public static String datePattern = "yyyy-MM-dd";

    public static String timePattern = "HH:mm:ss";

    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String shortDateTimePattern = "MM-dd HH:mm:ss";


    /**
     * @return how many seconds since the time specified in the 'dateTimeIso' string, or -1 if it can't be parsed
     */
    public static long secondsSince(String dateTimeIso)
    {
        // Stays -1 when parsing fails; a time in the future also gives a negative count, so
        // callers cannot tell those apart by sign alone.
        long elapsed = -1;
        try
        {
            // Expects the extended ISO 8601 form with a time zone; any other layout throws and is
            // swallowed below.
            Date pastTime = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(dateTimeIso);
            if (pastTime != null)
                elapsed = (System.currentTimeMillis() - pastTime.getTime()) / 1000;
        }
        catch( ParseException pe ) { }

        return elapsed;
    }

    /**
     * Converts an ISO 8601 date/time string to the local time zone with yyyy-MM-dd HH:mm:ss.
     * Method doesn't do any processing if substring 'T' is not found inside 'dateStr'.
     */
    public static String formatIsoDateTimeDefault(String dateStr)
    {
        String local = dateStr;
        try
        {
            // Strings without a 'T' are returned unchanged, and so are strings that fail to parse,
            // so the result may not be in dateTimePattern.
            if(StringUtils.contains(dateStr, "T"))
                local = formatDateTime( DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(dateStr) );
        }
        catch( ParseException pe ) { }

        return local;
    }

    /**
     * Converts an ISO 8601 date/time string 'dateStr' to the 'pattern' format.
     * Method doesn't do any processing if substring 'T' is not found inside 'dateStr'.
     */
    public static String formatIsoDateTime(String dateStr, String pattern)
    {
        String local = dateStr;
        try
        {
            if(StringUtils.contains(dateStr, "T"))
                local = formatDate( DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(dateStr), pattern );
        }
        catch( ParseException pe ) { }

        return local;
    }


    /**
     * Returns null instead of throwing when the string is not extended ISO 8601 with a time zone.
     */
    public static Date parseIsoDateTime(String dateStr)
    {
        try {
            return DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats in the default time zone, using the same pattern the parse methods accept.
     */
    public static String formatIsoFromMillis(long date)
    {
        return DateFormatUtils.format(date, DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.getPattern());
    }

    /**
     * Converts a date into a string using the default <code>dateTimePattern</code>.
     *
     * @param date The date to format
     * @return The formatted date.
     */
    public static String formatDateTime( Date date )
    {
        return formatDate( date, null );
    }

    /**
     * Converts a date into a string based on the specified <code>pattern</code>. If the date is null then null is returned.
     *
     * @param date The date to format
     * @param pattern The pattern to apply, if blank will use default dateTime pattern
     * @return The formatted date, or the empty string if formatting fails.
     */
    public static String format( Date date, String pattern )
    {
        return formatDate(date, pattern);
    }

    public static String formatDate( Date date, String pattern )
    {
        if( date == null )
            return null;

        // Blank includes null, empty and whitespace-only patterns.
        if( StringUtils.isBlank(pattern) )
            pattern = dateTimePattern;

        try {
            return DateFormatUtils.format(date, pattern );
        }
        catch (Exception e) {
            // An invalid pattern yields "" here, while a null date yields null above.
            return "";
        }
    }

    /**
     * Parses a date using the formats specified by the pattern, if supplied, or <code>dateTimePattern</code>
     *
     * @param dateStr The date to parse.
     * @param pattern The pattern to try on the date. if empty uses <code>dateTimePattern</code>
     * @return The date having been parsed, or null if it can't be parsed.
     */
    public static Date parseDate( String dateStr, String pattern )
    {
        if( TextUtils.isEmpty(dateStr) )
            return null;

        // Unlike formatDate, a whitespace-only pattern is not replaced and will be passed through
        // to the parser.
        if( TextUtils.isEmpty(pattern) )
            pattern = dateTimePattern;

        try {
            return DateUtils.parseDate(dateStr, pattern);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the current date
     */
    public static String getCurrentDate()
    {
        return DateFormatUtils.format( new Date(), datePattern );
    }

    /**
     * @param pattern the pattern to use in formatting the date that is well-known or defined in this class.
     * @return current time
     */
    public static String formatCurrentTime(String pattern)
    {
        return DateFormatUtils.format( new Date(), pattern );
    }

    /**
     * Returns the date that is the specified number of days before the current date, in string format,
     * either as an ISO date or with the time of day.
     *
     * @param daysAgo how many days ago from today to return as the specified date
     * @param includeCurrentTime whether the returned string will contain the time of day or not
     */
    public static String formatDaysAgo(int daysAgo, boolean includeCurrentTime)
    {
        Date date = new Date();
        // Negative input is clamped to 0, so the Math.abs call only ever sees a non-negative
        // value.
        daysAgo = Math.abs(daysAgo < 0 ? 0 : daysAgo);

        // no days to subtract
        if( daysAgo == 0 ) {
            if( !includeCurrentTime ) {
                return DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.format(date);
            }
            else {
                return DateFormatUtils.format( date, dateTimePattern );
            }
        }
        else {
            // decrement the specified date by the number of days requested
            if(!includeCurrentTime) {
                // Without the time of day the result is an ISO extended date such as 2000-01-31;
                // with it, dateTimePattern is used.
                return DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.format(DateUtils.addDays(date, daysAgo * -1));
            }
            else {
                return DateFormatUtils.format( DateUtils.addDays(date, daysAgo * -1), dateTimePattern );
            }
        }
    }

    /**
     * Converts a time in millis into a string based on the specified <code>pattern</code>.
     *
     * @param milli The time in millis to format
     * @param pattern The pattern to apply
     * @return The formatted date.
     */
    public static String formatMillis( long milli, String pattern )
    {
        return DateFormatUtils.format(milli, pattern);
    }


    public static String getWeekdayName(Calendar calendar){
        Context context = SolbeTiaApplication.getAppContext();
        // A null calendar is treated as Monday.
        if(calendar == null){
            return context.getResources().getString(R.string.monday);
        }
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        switch (calendar.get(Calendar.DAY_OF_WEEK)){
            case 1:
                return context.getResources().getString(R.string.sunday);
            case 2:
                return context.getResources().getString(R.string.monday);
            case 3:
                return context.getResources().getString(R.string.tuesday);
            case 4:
                return context.getResources().getString(R.string.wednesday);
            case 5:
                return context.getResources().getString(R.string.thursday);
            case 6:
                return context.getResources().getString(R.string.friday);
            case 7:
                return context.getResources().getString(R.string.saturday);
            default:
                return context.getResources().getString(R.string.sunday);
        }
    }

    /**
     * Counts calendar days between the two dates in the default time zone, across year
     * boundaries, e.g. Dec 31 to Jan 1 yields 1.
     */
    public static int daysBetween(Date earlierDate, Date laterDate) {
        long day1 = DateUtils.truncate(earlierDate, Calendar.DATE).getTime();
        long day2 = DateUtils.truncate(laterDate, Calendar.DATE).getTime();
        return (int) Math.round((day2 - day1) / (double) DateUtils.MILLIS_PER_DAY);
    }

    public static String formatRelativeTime(Context context, long timeMillis) {
        StringBuilder format=new StringBuilder();
        Date currentTime = new Date();
        Date specifiedTime = new Date(timeMillis);
        // A negative or zero result (today or future) falls through to
        // the time-only format.
        int betweenDays = daysBetween(specifiedTime, currentTime);
        String result="";

        // English gets a plain prefix plus "E" (weekday) or a full date; other languages use
        // localized strings built into the pattern below.
        if(context.getResources().getConfiguration().locale.getLanguage().equals("en")){
            if(betweenDays == 1){
                // Added outside the pattern string, so it is not interpreted as format letters.
                result += "Yesterday ";
            } else if( betweenDays > 1 && betweenDays <= 6){
                format.append("E");
            } else if(betweenDays > 6){
                format.append("yyyy-MM-dd").append(" ");
            }
            if(AppConfig.is24HourFormat){
                format.append("HH:mm");
            }else{
                format.append("hh:mm a");
            }

            result += DateFormatUtils.format( timeMillis, format.toString(), LocaleUtil.getDefaultLocale());

            return result;
        }
        if(betweenDays == 1){
            // The localized text is appended into the pattern itself, so any letters in it are
            // read as pattern symbols unless quoted in the resource.
            format.append(context.getResources().getString(R.string.format_yesterday)).append(" ");
        } else if( betweenDays > 1 && betweenDays <= 6){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            format.append(getWeekdayName(calendar)).append(" ");
        } else if(betweenDays > 6){
            format.append("yyyy-MM-dd").append(" ");
        }
        if(AppConfig.is24HourFormat){
            format.append("HH:mm");
        }else{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Periods of the 12-hour day: 0-5 wee hours, 6-11 morning, 12 noon, 13-17 afternoon,
            // 18-23 night; the "hh" that follows shows 12-hour clock digits.
            if(hour>=0&&hour<6){
                format.append(context.getResources().getString(R.string.format_wee_hours));
            }else if(hour>=6&&hour<12){
                format.append(context.getResources().getString(R.string.format_morning));
            }else if(hour>=12&&hour<13){
                format.append(context.getResources().getString(R.string.format_noon));
            }else if(hour>=13&&hour<18){
                format.append(context.getResources().getString(R.string.format_afternoon));
            }else{
                format.append(context.getResources().getString(R.string.format_night));
            }
            format.append(" hh:mm");
        }
        result = DateFormatUtils.format( timeMillis, format.toString(), LocaleUtil.getDefaultLocale());
        return result;
    }

    public static boolean isSameYear(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameYear(cal1, cal2);
        } else {
            return false;
        }
    }

    private static boolean isSameYear(Calendar cal1, Calendar cal2) {
        return cal1 != null && cal2 != null ? cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) : false;
    }

    public static boolean isSameMonth(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameYear(cal1, cal2) && isSameMonth(cal1, cal2);
        } else {
            return false;
        }
    }

    private static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        // Field 2 of Calendar is MONTH, so two dates match only when their month index matches;
        // callers pair this with the year check.
        return cal1 != null && cal2 != null ? cal1.get(2) == cal2.get(2) : false;
    }

    /**
     * Returns null when dateStr does not match sourcePattern.
     */
    public static String reformatDate(String sourcePattern, String dateStr, String targetPattern) {
        FastDateFormat df = FastDateFormat.getInstance(sourcePattern);
        try {
            return DateFormatUtils.format(df.parse(dateStr), targetPattern);
        } catch (ParseException e) {
        }
        return null;
    }

    public static String formatDuration(long duration) {
        // Millis are truncated to whole seconds and narrowed to int, so durations beyond about 24
        // days of seconds wrap negative.
        int totalSeconds = (int) (duration / 1000);
        int sec = totalSeconds % 60 ;
        int min = totalSeconds / 60 % 60;
        // Hours are not taken modulo 24, so 90000000 ms gives 25 hours and prints "25:00:00".
        int hour   = totalSeconds / 3600;
        StringBuilder sb = new StringBuilder("");
        // The hour part is omitted when it is zero, so 65000 ms prints "01:05" while 3665000 ms
        // prints "01:01:05".
        if (hour > 9){
            sb.append(hour);
            sb.append(":");
        }else if(hour>0){
            sb.append("0").append(hour).append(":");
        }
        if(min>9){
            sb.append(min);
            sb.append(":");
        }else if(min > 0){
            sb.append("0").append(min).append(":");
        }else{
            sb.append("00").append(":");
        }
        if(sec>9){
            sb.append(sec);
        }else if(sec > 0){
            sb.append("0").append(sec);
        }else{
            sb.append("00");
        }
        return sb.toString();
    }
}
