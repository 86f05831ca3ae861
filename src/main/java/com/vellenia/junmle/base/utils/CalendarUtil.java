/*
 * Static helpers for dates and times built on java.util.Calendar and SimpleDateFormat. They read
 * parts of the current time, parse and format yyyy-MM-dd strings, count days between dates, find
 * week and month boundaries, convert between 12- and 24-hour clocks, and handle a weekday bit
 * mask. The mask sets one bit per weekday, from Monday 0x2 to Sunday 0x80; getCurrentWeekHex turns
 * a day number from getWeekOfDate() into that mask, and getWeekString turns a mask back into day
 * names. Most methods make their own Calendar or formatter, but the no-argument readers share one
 * static Calendar whose time moves only when getHours, getHours1 or getMinites run.
 */
package com.vellenia.junmle.base.utils;

import android.content.Context;

import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
    /**
     * Set to the moment the class loads. getYear, getMonth, getDay, getSec and getAmAp read it as
     * it stands, so they give the time of the last refresh by getHours, getHours1 or getMinites,
     * not the current moment.
     */
    private static Calendar calendar = Calendar.getInstance();

    public static int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar months count from 0, so the + 1 gives 1 for January through 12 for December.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取指定日期是星期几（"01" 为星期一，"07" 为星期天）
     *
     * @param date
     * @return
     */
    public static String getWeekOfDate(Date date) {
        // Indexed by DAY_OF_WEEK - 1, where Calendar numbers Sunday 1 to Saturday 7: Sunday gives
        // index 0 and "07", Monday gives index 1 and "01", and Saturday gives index 6 and "06".
        String[] weekDays = {"07", "01", "02", "03", "04", "05", "06"};
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int index = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekDays[index];
    }

    /**
     * 获取今天是星期几（1 为星期一，7 为星期天）
     *
     * @return
     */
    public static int getWeekOfDate() {
        // Parses the two-digit code, so "07" becomes 7 and "01" becomes 1, which is the 1-to-7 day
        // number that getCurrentWeekHex takes.
        return Integer.valueOf(getWeekOfDate(getToday()));
    }

    public static int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHours() {
        // Moves the shared calendar to now before reading it, which also changes what getYear,
        // getDay and the other shared readers return afterwards.
        calendar.setTime(new Date());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getHours1() {
        calendar.setTime(new Date());
        // HOUR is the 12-hour field, 0 to 11, so 12:xx reads as 0 and 15:xx reads as 3.
        return calendar.get(Calendar.HOUR);
    }

    public static int getMinites() {
        calendar.setTime(new Date());
        return calendar.get(Calendar.MINUTE);
    }

    public static int getSec() {
        // Reads the shared calendar without refreshing it, so the seconds belong to its last set
        // time.
        return calendar.get(Calendar.SECOND);
    }

    public static int getAmAp() {
        // Gives Calendar.AM (0) or Calendar.PM (1) for the shared calendar's last set time.
        return calendar.get(Calendar.AM_PM);
    }

    /**
     * 计算两个日期相差的天数d
     *
     * @param start 开始日期
     * @param end   结束日期
     * @return
     */
    public static String getTwoDay(String start, String end) {

        // Gives start minus end in whole days as text, so a start three days after the end gives
        // "3" and the reverse gives "-3"; any parse failure returns an empty string instead.
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        long day = 0;
        try {
            java.util.Date date = myFormatter.parse(start);
            java.util.Date mydate = myFormatter.parse(end);
            // Both dates parse to local midnight, so the millisecond gap divided by the
            // milliseconds in a day gives whole days, truncated toward zero.
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            return "";
        }
        return day + "";
    }

    /**
     * Pattern "EEEE" is the full weekday name in the default locale; the input goes through
     * strToDate, so it must be in yyyy-MM-dd form.
     */
    public static String getWeek(String datestr) {
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                "EEEE");
        Date date = CalendarUtil.strToDate(datestr);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return formatter.format(c.getTime());
    }

    /**
     * 将短时间格式字符串转换为时间 yyyy-MM-dd
     *
     * @param strDate
     * @return
     */
    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // The ParsePosition form returns null instead of throwing when the text does not parse,
        // and it ignores any text after a valid date.
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }

    /**
     * 计算日期差
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static long getDays(String startDate, String endDate) {
        long days = 0;
        // A null or empty value on either side returns 0 before any parsing.
        if (startDate == null || startDate.equals("") || endDate == null || endDate.equals("")) {
            return days;
        }
        Date sDate = null;
        Date eDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            sDate = formatter.parse(startDate);
            eDate = formatter.parse(endDate);
        } catch (Exception e) {
            // A string that is not a yyyy-MM-dd date also gives 0.
            return days;
        }
        ;

        // Same sign rule as getTwoDay: positive when startDate is later, so a start five days
        // after the end gives 5.
        days = (sDate.getTime() - eDate.getTime()) / (24 * 60 * 60 * 1000);// 得到两个日期相隔多少天

        return days;
    }

    /**
     * 获取当前周的星期天和星期六（yyyy-MM-dd）
     */
    public static String[] getCurrentSundayAndSexday() {

        String[] now = new String[2];

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.SUNDAY is 1, so on a Wednesday (DAY_OF_WEEK 4) this adds -3 days and lands on
        // the Sunday that starts the week; on a Sunday it adds 0.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        Date weekstart = c.getTime();
        // Six days after that Sunday is the Saturday that ends the same week; both keep the
        // current time of day, which the yyyy-MM-dd formatter then drops.
        c.add(Calendar.DAY_OF_MONTH, 6);
        Date weekend = c.getTime();

        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String sunday = myFormatter.format(weekstart);
        String saturday = myFormatter.format(weekend);
        now[0] = sunday;
        now[1] = saturday;
        return now;
    }

    /**
     * 获取指定日期所在星期的星期天的日期
     *
     * @param column
     * @return
     */
    public static Date getWeekSunday(Date column) {
        Calendar c = Calendar.getInstance();
        c.setTime(column);
        // Same step as getCurrentSundayAndSexday but from the given date; the time of day stays in
        // the returned Date.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        return c.getTime();
    }

    /**
     * 获取指定日期所在星期的星期六的日期
     *
     * @param column
     * @return
     */
    public static Date getWeekSatday(Date column) {
        Calendar c = Calendar.getInstance();
        c.setTime(column);
        // Calendar.SATURDAY is 7, so a Wednesday moves +3 days and a Saturday stays where it is.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
        return c.getTime();
    }

    public static String getNowTime(String dateFormat) {
        Date dt = new Date();

        // dateFormat is any SimpleDateFormat pattern; an invalid pattern makes the constructor
        // throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String dateContent = sdf.format(dt);

        return dateContent;
    }
    /* 返回某年某月的第一天 */

    /**
     * param year 年
     * param month 月
     */
    public static Date getMonthFirst(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // month is 1-based here, so 1 selects January; the time of day stays the current time.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }
    /* 返回某年某月的最后一天 */

    /**
     * param year 年
     * param month 月
     */
    public static Date getMonthEnd(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        // Going to day 1, adding a month, then stepping back one day gives the last day whatever
        // the month's length: month 2 ends on day 29 in a leap year and on day 28 otherwise.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }

    /**
     * 获取系统当前时间
     *
     * @return
     */
    public static long getcurrentSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * 获取当前时间，格式为年-月-日 时:分:秒
     *
     * @return
     */
    public static String getNowTime() {
        String nowTime = "";
        // HH is the 24-hour hour, 00 to 23.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date curDate = new Date();
            nowTime = format.format(curDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }

    /**
     * 把 yyyy-MM-dd 格式的日期字符串转为 yyyyMMdd 数值
     *
     * @return
     */
    public static long getNowTimeByInt(String patten) {
        int today;
        try {
            // Strips the dashes and parses the rest, so yyyy-MM-dd text becomes an eight-digit
            // yyyyMMdd number, which fits in an int; text that is not all digits after that logs
            // the exception and returns 0.
            String todayStr = patten.replace("-", "");
            today = Integer.valueOf(todayStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
        return today;
    }

    /**
     * 日期转为字符串
     *
     * @return
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String ctime = formatter.format(time);
        return ctime;
    }

    /**
     * 把 yyyyMMdd 格式的数值转为date
     *
     * @return
     */
    public static Date getTimeLongToDate(long l) {
        // The reverse of getNowTimeByInt: the number's decimal digits are read as yyyyMMdd, and a
        // value that does not parse logs the exception and returns null.
        String date = Long.toString(l);
        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 把时间戳格式化为 dd-MM-yyyy
     *
     * @return
     */
    public static String getDDMMYYYYDate(long patten) {
        String nowTime = "";
        // patten is a millisecond timestamp, formatted in the default time zone with the day
        // first.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date curDate = new Date(patten);
            nowTime = format.format(curDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }

    /**
     * 把时间戳格式化为年-月-日
     *
     * @return
     */
    public static String getYYYYMMDDDate(long patten) {
        String nowTime = "";
        // Same as getDDMMYYYYDate but with the year first, the form that strToDate and getDays
        // read back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date curDate = new Date(patten);
            nowTime = format.format(curDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }

    public static Date getToday() {
        return Calendar.getInstance().getTime();
    }

    /**
     * 获得指定日期的前一天
     *
     * @param date
     * @return
     */
    public static Date getSpecifiedDayBefore(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Setting DATE one lower relies on the lenient Calendar: day 1 becomes day 0, which
        // resolves to the last day of the previous month.
        c.set(Calendar.DATE, day - 1);
        return c.getTime();
    }

    /**
     * 获得指定日期的后一天
     *
     * @param date
     * @return
     */
    public static Date getSpecifiedDayAfter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Likewise, one past a month's last day rolls to day 1 of the next month, and the last day
        // of December rolls into the next year.
        c.set(Calendar.DATE, day + 1);
        return c.getTime();
    }

    /**
     * 获得指定日期的前一月
     *
     * @param date
     * @return
     */
    public static Date getMonthBefort(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        // January is month 0, so minus one gives -1, which resolves to December of the year
        // before.
        c.set(Calendar.MONTH, month - 1);
        return c.getTime();
    }

    /**
     * 获得指定日期的后一月
     *
     * @param date
     * @return
     */
    public static Date getMonthAfter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        // December is month 11, so plus one rolls into January of the following year.
        c.set(Calendar.MONTH, month + 1);
        return c.getTime();
    }

    /**
     * 获取月
     *
     * @param date
     * @return
     */
    public static int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取年
     *
     * @param date
     * @return
     */
    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /**
     * 把星期几（1 为星期一，7 为星期天）转为对应的星期位的十六进制字符串
     *
     * @return
     */
    public static String getCurrentWeekHex(int md) {
        int result = 0;
        // Each branch tests a single value, so at most one matches and the result has at most one
        // bit: md 3 gives 0x8, md 7 gives 0x80, and anything outside 1 to 7 gives 0.
        if (md == 7) {
            result |= CalendarUtil.WeekDay.WeekDaySun;
        }
        if (md == 6) {
            result |= CalendarUtil.WeekDay.WeekDaySat;
        }
        if (md == 5) {
            result |= CalendarUtil.WeekDay.WeekDayFri;
        }
        if (md == 4) {
            result |= CalendarUtil.WeekDay.WeekDayThu;
        }
        if (md == 3) {
            result |= CalendarUtil.WeekDay.WeekDayWed;
        }
        if (md == 2) {
            result |= CalendarUtil.WeekDay.WeekDayTue;
        }
        if (md == 1) {
            result |= CalendarUtil.WeekDay.WeekDayMon;
        }
        // The one-byte mask is handed to StringHexUtils.ten2SixteenOfOneByte for its hex text.
        return StringHexUtils.ten2SixteenOfOneByte(result);
    }

    /**
     * One bit per weekday, from Monday 0x2 up to Sunday 0x80, with bit 0x1 unassigned, so one byte
     * can hold any set of days.
     */
    public interface WeekDay {
        int WeekDayMon = 0x2;
        int WeekDayTue = 0x4;
        int WeekDayWed = 0x8;
        int WeekDayThu = 0x10;
        int WeekDayFri = 0x20;
        int WeekDaySat = 0x40;
        int WeekDaySun = 0x80;
    }

    /**
     * Each bit set in hex adds its day name and a comma, always in Monday-to-Sunday order, so 0x82
     * gives the Monday name, a comma, the Sunday name and a trailing comma, while 0 gives an empty
     * string.
     */
    public static String getWeekString(Context context, int hex) {
        StringBuilder builder = new StringBuilder();
        if ((hex & CalendarUtil.WeekDay.WeekDayMon) == WeekDay.WeekDayMon) {
            builder.append(context.getResources().getString(R.string.sjty_Mon));
            builder.append(",");
        }
        if ((hex & CalendarUtil.WeekDay.WeekDayTue) == WeekDay.WeekDayTue) {
            builder.append(context.getResources().getString(R.string.sjty_Tue));
            builder.append(",");
        }
        if ((hex & CalendarUtil.WeekDay.WeekDayWed) == WeekDay.WeekDayWed) {
            builder.append(context.getResources().getString(R.string.sjty_Wed));
            builder.append(",");
        }
        if ((hex & CalendarUtil.WeekDay.WeekDayThu) == WeekDay.WeekDayThu) {
            builder.append(context.getResources().getString(R.string.sjty_Thu));
            builder.append(",");
        }
        if ((hex & CalendarUtil.WeekDay.WeekDayFri) == WeekDay.WeekDayFri) {
            builder.append(context.getResources().getString(R.string.sjty_Fri));
            builder.append(",");
        }
        if ((hex & CalendarUtil.WeekDay.WeekDaySat) == WeekDay.WeekDaySat) {
            builder.append(context.getResources().getString(R.string.sjty_Sat));
            builder.append(",");
        }
        if ((hex & CalendarUtil.WeekDay.WeekDaySun) == WeekDay.WeekDaySun) {
            builder.append(context.getResources().getString(R.string.sjty_Sun));
            builder.append(",");
        }
        return builder.toString();
    }

    //24时制的小时转12时制小时
    public static int get24HourConvert12Hour(int hour24) {
        Calendar c = Calendar.getInstance();
        // HOUR reads back 0 to 11, so hour24 12 gives 0 and hour24 13 gives 1.
        c.set(Calendar.HOUR_OF_DAY, hour24);
        return c.get(Calendar.HOUR);
    }

    //12時制的小时转24时制小时
    public static int get12HourConvert24Hour(int hour12, int ap) {
        Calendar c = Calendar.getInstance();
        // ap is Calendar.AM (0) or Calendar.PM (1): hour12 3 with ap 1 gives 15, and hour12 0 with
        // ap 0 gives 0.
        c.set(Calendar.HOUR, hour12);
        c.set(Calendar.AM_PM, ap);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    //24時制判斷上午還是下午
    public static int getAmOrPmWith24Hour(int hour24) {
        Calendar c = Calendar.getInstance();
        // Gives Calendar.AM (0) for hours 0 to 11 and Calendar.PM (1) for hours 12 to 23.
        c.set(Calendar.HOUR_OF_DAY, hour24);
        return c.get(Calendar.AM_PM);
    }
}
