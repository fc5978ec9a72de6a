/*
 * Logs a message to Logcat at debug level in debug mode and to FileLogger when file logging is on;
 * each check is made separately.
 */
package com.bradavan.dtcloud.util;

import android.util.Log;

import com.bradavan.dtcloud.DtCloudManager;

public class Logger
{
    private static boolean logFlag = false;
    private static int logLevel = Log.VERBOSE;


    public static void log(String tag,String content)
    {
        if (DtCloudManager.isDebug())
        {
            Log.d(tag,content);
        }

        if (DtCloudManager.isFileLog())
        {
            FileLogger.getInstance().log(tag, content);
        }
    }

}
