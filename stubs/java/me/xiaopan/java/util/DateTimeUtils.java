/*
 * Stand-in for me.xiaopan.java.util.DateTimeUtils (not served by any registry): the six fields of an
 * epoch-ms time that MyDateUtils reads, in the default time zone.
 */
package me.xiaopan.java.util;

import java.util.Calendar;

public class DateTimeUtils {

    private static int get(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }

    public static int getYear(long millis) {
        return get(millis, Calendar.YEAR);
    }

    /** 1-12 */
    public static int getMonth(long millis) {
        return get(millis, Calendar.MONTH) + 1;
    }

    public static int getDay(long millis) {
        return get(millis, Calendar.DAY_OF_MONTH);
    }

    /** 0-23 */
    public static int getHourBy24(long millis) {
        return get(millis, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long millis) {
        return get(millis, Calendar.MINUTE);
    }

    public static int getSecond(long millis) {
        return get(millis, Calendar.SECOND);
    }
}
