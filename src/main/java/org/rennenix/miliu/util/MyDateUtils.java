/*
 * Turns millisecond timestamps into zero-padded date and time strings, and computes local-time
 * boundaries such as the start and end of today, this month, earlier days and one year back.
 * Boundaries are built by reading year, month and day from a Calendar and passing them to a
 * lenient GregorianCalendar, so out-of-range days roll into neighbouring months. getNumberDigit
 * drives all the padding: a value with one digit gets a leading zero.
 */
package org.rennenix.miliu.util;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import me.xiaopan.java.util.DateTimeUtils;

/**
 * 项目时间工具类
 *
 */
public class MyDateUtils {

    /**
     * 将时间戳转化为yyyy年mm月dd日
     * @param theTimestamp
     * @return
     */
    public static String getDate(long theTimestamp) {

        String theMonth;
        int month = DateTimeUtils.getMonth(theTimestamp);
        // Padding example: month 3 has one digit and becomes "03"; 11 stays "11".
        if (getNumberDigit(month) == 1) {
            theMonth = "0" + month;
        } else {
            theMonth = String.valueOf(month);
        }

        String theDay;
        int day = DateTimeUtils.getDay(theTimestamp);
        if (getNumberDigit(day) == 1) {
            theDay = "0" + day;
        } else {
            theDay = String.valueOf(day);
        }

        return DateTimeUtils.getYear(theTimestamp) + "年" + theMonth + "月" + theDay + "日";
    }

    /**
     * 将时间戳转化为时间xx:xx:xx
     * @param theTimestamp
     * @return
     */
    public static String getTime(long theTimestamp) {

        String hour;
        // The hour comes from the 24-hour getter, so 15 stays "15" rather than becoming "03".
        int theHour = DateTimeUtils.getHourBy24(theTimestamp);
        if (getNumberDigit(theHour) == 1) {
            hour = "0" + theHour;
        } else {
            hour = String.valueOf(theHour);
        }

        String minute;
        int theMinute = DateTimeUtils.getMinute(theTimestamp);
        if (getNumberDigit(theMinute) == 1) {
            minute = "0" + theMinute;
        } else {
            minute = String.valueOf(theMinute);
        }

        String second;
        int theSecond = DateTimeUtils.getSecond(theTimestamp);
        if (getNumberDigit(theSecond) == 1) {
            second = "0" + theSecond;
        } else {
            second = String.valueOf(theSecond);
        }

        // Example: 9 h 5 min 7 s gives "09:05:07".
        return hour + ":" + minute + ":" +second;
    }

    /**
     * 得到今天的开始时间
     * @return
     */
    public static long getToDayStartTime(){
        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
        // This constructor leaves milliseconds at zero, so the result is exactly local midnight.
        Calendar calendar = new GregorianCalendar(year,month,day_of_month,0,0,0);
        return calendar.getTime().getTime();
    }

    /**
     * 得到今天的最后时间
     * @return
     */
    public static long getToDayLastTime(){
        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
        // Milliseconds are zero, so the end boundary is 23:59:59.000 and the final 999 ms of the
        // day lie after it.
        Calendar calendar = new GregorianCalendar(year,month,day_of_month,23,59,59);
        return calendar.getTime().getTime();
    }

    public static long getMonthFirstDay() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 0);
        // Day 1, with the time zeroed below, gives the month's first instant in local time.
        c.set(Calendar.DAY_OF_MONTH,1);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day_of_month = c.get(Calendar.DAY_OF_MONTH);
        Calendar calendar = new GregorianCalendar(year, month, day_of_month, 0, 0, 0);
        return calendar.getTime().getTime();
    }

    public static long getMonthLastDay() {
        Calendar c = Calendar.getInstance();
        // getActualMaximum follows the current month and year: 29 for February of a leap year, 30
        // for April.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day_of_month = c.get(Calendar.DAY_OF_MONTH);
        Calendar calendar = new GregorianCalendar(year, month, day_of_month, 23, 59, 59);
        return calendar.getTime().getTime();
    }

    /**
     * 得到昨天开始时间
     */
    public static long getLastDayStartTime(long nowDate) {
        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date(nowDate));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
        // Day 0 is legal for the lenient calendar: on March 1 this yields the start of the last
        // day of February.
        Calendar calendar = new GregorianCalendar(year,month,day_of_month-1,0,0,0);
        return calendar.getTime().getTime();
    }

    /**
     * 得到前N天
     */
    public static long getLastDayTime(long nowDate, int index) {
        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date(nowDate));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
        // index counts days back from the day of nowDate, at midnight; 0 gives that day's start
        // and a negative index moves forward.
        Calendar calendar = new GregorianCalendar(year,month,day_of_month-index,0,0,0);
        return calendar.getTime().getTime();
    }

    /**
     * 得到一年前的此刻
     */
    public static long getLastYear() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR) - 1;
        int month = cal.get(Calendar.MONTH);
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute= cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // On February 29 the previous year has no such day, so the lenient calendar moves it to
        // March 1.
        Calendar calendar = new GregorianCalendar(year,month,day_of_month,hour,minute,second);
        return calendar.getTime().getTime();
    }

    /**
     * 返回几位数
     * @param number
     * @return
     */
    public static int getNumberDigit(int number) {
        // Integer division truncates toward zero, so negatives count like positives: -7 gives 1,
        // 12 gives 2, and 0 is special-cased to 1.
        int theNumber = 0;
        if (number == 0) {
            theNumber = 1;
        } else {
            while (number != 0) {
                number /= 10;
                theNumber++;
            }
        }

        return theNumber;
    }

    /**
     * 判断输入的值是不是数字
     * @param value
     * @return
     */
    public static boolean checkIsNumber(String value) {
        // Null or empty input is rejected before the regex runs.
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            // Accepts an optional sign with an integer, an integer plus fraction, or a bare
            // fraction like ".5". A lone "+" or "-" has no digits and does not match.
            return value.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
        }
    }

    /**
     * 过去了多少天
     */
    public static int getNowDifferDay(long time) {
        long entryTime = new Date().getTime();
        long differTime = entryTime - time;
        // A day is 86,400,000 ms and the quotient truncates, so 36 hours back gives 1 and a future
        // time gives zero or a negative count.
        return (int) (differTime / (3600 * 24 * 1000));
    }

    public static int getBootMobileDay() {
        long bootTimeLength = SystemClock.elapsedRealtime();//系统持续运行的时间
        long nowTime = new Date().getTime();
        long bootTime = nowTime - bootTimeLength;
        // nowTime - bootTime equals elapsedRealtime, so this is whole days since boot: 50 hours of
        // uptime gives 2.
        return (int) ((nowTime - bootTime) / (3600 * 24 * 1000));
    }

    /**
     * 返回年月日时间
     * @param theTimestamp
     * @return
     */
    public static String getDateTEST(long theTimestamp) {

        String theMonth;
        int month = DateTimeUtils.getMonth(theTimestamp);
        if (getNumberDigit(month) == 1) {
            theMonth = "0" + month;
        } else {
            theMonth = String.valueOf(month);
        }

        String theDay;
        int day = DateTimeUtils.getDay(theTimestamp);
        if (getNumberDigit(day) == 1) {
            theDay = "0" + day;
        } else {
            theDay = String.valueOf(day);
        }


        String theHour;
        int hour = DateTimeUtils.getHourBy24(theTimestamp);
        if (getNumberDigit(hour) == 1) {
            theHour = "0" + hour;
        } else {
            theHour = String.valueOf(hour);
        }

        int minute = DateTimeUtils.getMinute(theTimestamp);


        // Adds hour and minute to the getDate format with no seconds; minutes get the same
        // one-digit padding inline.
        return DateTimeUtils.getYear(theTimestamp) + "年" + theMonth + "月" + theDay + "日" + theHour + "时" + (getNumberDigit(minute) == 1 ? "0" + minute : String.valueOf(minute)) + "分";
    }

    public static int teget() {
        return 0;
    }
}
