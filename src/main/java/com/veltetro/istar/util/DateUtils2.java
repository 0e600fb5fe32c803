package com.veltetro.istar.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * calendar 2相关的工具方法
 */
public class DateUtils2 {

    /**
     * 获取当前时间的一年
     * @return
     */
    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Epoch seconds truncated to int. This overflows once the count passes Integer.MAX_VALUE.
     */
    public static int getCurrentTimestamp() {
        Long mills = Calendar.getInstance().getTimeInMillis() / 1000;
        return mills.intValue();
    }

    public static String getCurrentDate() {
        // Uses a new formatter per call, with the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(Calendar.getInstance().getTime());
    }
}
