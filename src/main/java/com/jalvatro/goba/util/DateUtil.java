package com.jalvatro.goba.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 两个时间是否在同一天
     */
    public static boolean isToday(Date saved, Date now) {
        // Compares the calendar year and day of year in the default time zone, so two times
        // minutes apart on either side of midnight count as different days.
        Calendar a = Calendar.getInstance();
        a.setTime(saved);
        Calendar b = Calendar.getInstance();
        b.setTime(now);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 按 pattern 比较两个时间：a 晚于 b 返回 1，相同返回 0，早于返回 -1；无法解析返回 -1
     */
    public static int dateCompare(String a, String b, String pattern) {
        // Uses the default locale; since a parse failure also returns -1, a caller cannot tell
        // unparseable input from an earlier time.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return Integer.signum(format.parse(a).compareTo(format.parse(b)));
        } catch (ParseException e) {
            ExtUtils.errorLog("DateUtil", e.getMessage());
            return -1;
        }
    }
}
