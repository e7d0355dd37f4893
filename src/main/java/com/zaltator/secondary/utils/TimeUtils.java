/*
 * Converts between date strings, epoch milliseconds and display strings with SimpleDateFormat
 * patterns, and renders durations and second counts as clock text or short Chinese text. The
 * parsing helpers return 0 on empty or unparsable input, and the formatting helpers then print
 * that as time 0 in the default time zone.
 */
package com.zaltator.secondary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {


    private static long parseTimeMillis(String dateStr, String format) {
        try {
            // Empty input, as judged by StorageHelper.isEmpty, and any parse failure both map to 0
            // rather than throwing.
            if (StorageHelper.isEmpty((Object) dateStr)) {
                return 0;
            }
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads.
            Date date = new SimpleDateFormat(format).parse(dateStr);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static String convertDateFormat(String dateStr, String format, String format1) {
        long l = parseTimeMillis(dateStr, format);
        return formatTime(l, format1);
    }

    /**
     * 获取指定格式的日期
     *
     * @param millis 毫秒
     * @param format 日期格式
     * @return 日期
     */
    public static String formatTime(long millis, String format) {
        return formatDate(new Date(millis), format);
    }

    /**
     * 获取指定格式的日期
     *
     * @param date   日期
     * @param format 日期格式
     * @return 日期
     */
    private static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static long parseDateTime(String dateStr) {
        return parseTimeMillis(dateStr, "yyyy-MM-dd HH:mm:ss");
    }

    public static String reformatDateTime(String dateStr) {
        // Keeps only the date part, joined with dots; unparsable input yields the date of time 0.
        return convertDateFormat(dateStr, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");
    }

    public static String formatDurationBetween(long timeA, long timeB) {
        long millis = timeA - timeB;
        // A zero or negative difference returns an empty string.
        if (millis <= 0) {
            return "";
        }

        // Divides by 86400, 3600 and 60, rounds any leftover up into minutes, and carries 60
        // minutes into an hour and 24 hours into a day. E.g. 90061 splits into 1, 1 and 1 with
        // remainder 1, giving "1天1小时2分钟", and 3599 rounds to "1小时0分钟".
        int days = (int) (millis / 24 / 60 / 60);
        int hours = (int) (millis % (24 * 60 * 60) / 3600);
        int minutes = (int) (millis % (24 * 60 * 60) % 3600 / 60);
        if ((millis % (24 * 60 * 60) % 3600 % 60) > 0) {
            minutes++;
        }
        if (minutes == 60) {
            minutes = 0;
            hours++;
        }
        if (hours == 24) {
            hours = 0;
            days++;
        }
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分钟";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        } else {
            return minutes + "分钟";
        }
    }

    public static String currentTimestamp(boolean _aline) {
        if (_aline) {
            return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        } else {
            // false puts a dash between date and time instead of a space.
            return formatDate(new Date(), "yyyy-MM-dd-HH:mm:ss");
        }
    }

    public static String nowString() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化日期 返回格式 yyyy-MM-dd HH:mm
     */
    public static String formatMinute(String dateStr) {
        // Unparsable input parses to 0, so the result is time 0 formatted rather than an error.
        final long l = parseDateTime(dateStr);
        return formatTime(l, "yyyy-MM-dd HH:mm");
    }

    public static String formatClock(int totalSecond) {
        if (totalSecond <= 0) {
            return "00:00";
        }
        // Minutes are not wrapped into hours: 125 gives "02:05" and 6000 gives "100:00".
        int minute = totalSecond / 60;
        int second = totalSecond % 60;
        String minuteStr;
        String secondStr;
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = minute + "";
        }
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = second + "";
        }
        return minuteStr + ":" + secondStr;
    }

    //秒数格式化为 x分钟x秒
    public static String formatSeconds(int secondsTime) {
        String time;
        int minuteS = secondsTime / 60;
        int secondS = secondsTime % 60;
        // 45 gives "45秒", 120 gives "2分钟" and 125 gives "2分钟5秒"; a negative value above -60 keeps
        // its sign, e.g. -30 gives "-30秒".
        if (minuteS == 0) {
            time = secondsTime + "秒";
        } else if (secondS == 0) {
            time = minuteS + "分钟";
        } else {
            time = minuteS + "分钟" + secondS + "秒";

        }
        return time;
    }

}
