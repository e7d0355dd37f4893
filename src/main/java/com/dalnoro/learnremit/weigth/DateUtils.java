package com.dalnoro.learnremit.weigth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class DateUtils {

    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /** An epoch time in milliseconds as text of the given format. */
    public static String longToString(long time, String format) throws ParseException {
        return dateToString(new Date(time), format);
    }

    /** An epoch time in milliseconds as date, hour and minute. */
    public static String longToDateTimeString(long time) throws ParseException {
        return longToString(time, "yyyy-MM-dd HH:mm");
    }
}
