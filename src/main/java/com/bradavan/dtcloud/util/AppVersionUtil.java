package com.bradavan.dtcloud.util;

import android.content.Context;

/**
 * The app's version name from its package, "" when it can't be read.
 */
public class AppVersionUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
