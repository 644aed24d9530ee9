/*
 * Formats the current time in the default time zone, with a new formatter for each call.
 */
package com.norvaro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 当前时间, 如 2024-01-05 10:05:12
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
