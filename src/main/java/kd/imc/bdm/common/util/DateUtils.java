/*
 * Formats dates as text and truncates or shifts them by calendar day in the JVM default time zone.
 */
package kd.imc.bdm.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    private DateUtils() {
    }

    /**
     * 按 yyyy-MM-dd 格式化，null 返回 null
     */
    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 截去时分秒毫秒，null 返回 null
     */
    public static Date trunc(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // HOUR_OF_DAY (0–23) is cleared rather than HOUR, so 15:30 becomes 00:00 of the same day
        // instead of noon.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 加减天数（负数为往前）
     */
    public static Date addDay(Date date, int days) {
        // A null date is not handled here, so callers must pass one. Calendar.add rolls over month
        // and year, so the last day of a month plus 1 gives the first day of the next month.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
