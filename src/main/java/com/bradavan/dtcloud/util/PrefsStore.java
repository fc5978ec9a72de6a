/*
 * Stores the uid, a token and a package-valid flag in the private "dtcloud" SharedPreferences file
 * through generic helpers that each open that same file. Getters return "" or false when a key was
 * never saved.
 */
package com.bradavan.dtcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore
{
    public static void saveUid(Context context, String uid)
    {
        putString(context, "key_uid", uid);
    }

    public static String getUid(Context context)
    {
        return getString2(context, "key_uid", "");
    }

    public static void saveToken(Context context, String token)
    {
        putString(context, "key_token", token);
    }

    public static String getToken(Context context)
    {
        return getString2(context, "key_token", "");
    }

    public static void saveValidPackage(Context context, boolean is)
    {
        putBoolean(context, "key_valid_package", is);
    }

    public static boolean isValidPackage(Context context)
    {
        return getBoolean2(context, "key_valid_package", false);
    }

    public static void putBoolean(Context context, String key, boolean val)
    {
        SharedPreferences preferences = context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read sees the new value but no write error is reported.
        editor.apply();
    }

    public static void putString(Context context, String key, String val)
    {
        SharedPreferences preferences = context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);

        editor.apply();
    }

    /**
     * DEFAULT is returned only when the key is absent.
     */
    public static String getString2(Context context, String key, String DEFAULT)
    {

        SharedPreferences preferences = context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE);
        return preferences.getString(key, DEFAULT);
    }

    public static boolean getBoolean2(Context context, String key, boolean DEFAULT)
    {

        SharedPreferences preferences = context.getSharedPreferences("dtcloud", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, DEFAULT);
    }
}
