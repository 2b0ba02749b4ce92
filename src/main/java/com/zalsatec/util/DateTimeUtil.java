/*
 * Turns epoch-millisecond timestamps into display strings, counting days relative to today in the
 * device's default time zone. getDataTime formats the full date and time with formatData. It then
 * asks getRelativeDay how many local days away that time falls. For today it shows only the time,
 * for yesterday or the day before it prefixes a localized word, and otherwise it keeps the full
 * date.
 */
package com.zalsatec.util;

import com.zalsatec.AppContext;
import com.torlazo.zalsatec.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * Milliseconds per day, 86,400,000, which still fits in int arithmetic before it is widened to
     * long.
     */
    public static long DAY = 24 * 3600 * 1000;

    /**
     * 与今天相差的天数（按本地时区）
     */
    public static int getRelativeDay(long date) {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        long now = System.currentTimeMillis();
        // Adding the zone offset before dividing makes day numbers roll over at local midnight,
        // not UTC midnight; at UTC+8, 20:00 UTC and 02:00 UTC the next day land on the same local
        // day.
        long today = (now + timeZone.getOffset(now)) / DAY;
        long start = (timeZone.getOffset(date) + date) / DAY;
        int intervalDays = (int) (start - today);
        return intervalDays;
    }

    /*
     * 2010-01-04 15:07:13 -> 今天: " 15:07:13"，昨天/前天: 前缀 + " 15:07:13"，其他: 完整日期时间
     */
    public static String getDataTime(long dateInMil) {
        String formattedDateTime = formatData(dateInMil);
        // Keeps the leading space, so "2010-01-04 15:07:13" gives " 15:07:13", ready to append
        // after a day word.
        String formattedTime = formattedDateTime.substring(formattedDateTime.indexOf(' '), formattedDateTime.length());
        String retString;
        int relativeDay = getRelativeDay(dateInMil);
        if (relativeDay == -2) {
            retString = AppContext.getInstance().getString(R.string.the_day_before_yesterday) + formattedTime;
        } else if (relativeDay == -1) {
            retString = AppContext.getInstance().getString(R.string.yesterday) + formattedTime;
        } else if (relativeDay == 0) {
            retString = formattedTime;
        } else {
            retString = formattedDateTime;
        }
        return retString;
    }

    /*
     * 毫秒 -> 2010-01-04 15:07:13
     */
    public static String formatData(long dateInMil) {
        Date date = new Date(dateInMil);
        SimpleDateFormat fmt = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return fmt.format(date);
    }
}
