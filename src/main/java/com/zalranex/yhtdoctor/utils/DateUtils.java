package com.zalranex.yhtdoctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times from the server are Unix seconds.
 */
public class DateUtils {

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** yyyy-MM-dd */
    public static String formatDate(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    /** yyyy-MM-dd HH:mm */
    public static String timeStampToStr(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /** MM-dd, a chart label */
    public static String getmonth(long seconds) {
        return format("MM-dd", seconds);
    }

    /** A span of seconds in days. */
    public static float timeToDay(long seconds) {
        return seconds / 86400f;
    }

    /** How long ago: 刚刚, N分钟前, N小时前, N天前 (under a month), then the date. */
    public static String convertTimeToFormat(long seconds) {
        long ago = System.currentTimeMillis() / 1000 - seconds;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        } else if (ago < 86400 * 30) {
            return ago / 86400 + "天前";
        }
        return formatDate(seconds);
    }
}
