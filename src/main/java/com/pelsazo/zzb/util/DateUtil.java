package com.pelsazo.zzb.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts shown on the report screens and sent with uploads (device time zone).
 */
public class DateUtil {

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String TimeStamp2Date2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The day of milliseconds, as "yyyy年MM月dd日".
     */
    public static String getDay(long milliseconds) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(milliseconds));
    }

    /**
     * The weekday of date, as "星期一" ... "星期日".
     */
    public static String getWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
