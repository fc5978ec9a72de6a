/*
 * Formats the current time down to milliseconds; each call builds its own formatter, so threads
 * share none.
 */
package com.bradavan.dtcloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for the logs.
 */
public class TimeUtils {

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
