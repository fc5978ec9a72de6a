/*
 * Tells whether the current process is the app's main one by finding its own pid among the running
 * app processes and comparing that process name with the package name.
 */
package com.bradavan.dtcloud.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    private static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        // Null when the pid is not listed, which makes isMainProcess return false.
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context, android.os.Process.myPid());
        if (name != null && name.equalsIgnoreCase(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
