package com.pririvo.xhzx.step;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /** How many days of step records are kept. */
    public static final int KEEP_DAYS = 7;

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** True when date (yyyy-MM-dd) lies before the last KEEP_DAYS days. */
    public static boolean isDateOutDate(String date) {
        Calendar oldest = Calendar.getInstance();
        oldest.add(Calendar.DAY_OF_MONTH, -KEEP_DAYS);
        return date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(oldest.getTime())) < 0;
    }
}
