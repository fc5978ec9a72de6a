/*
 * getMacAddress(Context) first asks WifiManager and falls back to the no-argument version, which
 * scans the network interfaces for wlan0; both end at DEFAULT_MAC when nothing usable is found.
 * The connectivity checks read ConnectivityManager, and the BSSID comes from the same WifiInfo
 * lookup as the MAC.
 */
package com.bradavan.dtcloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's network facts: connectivity, Wi-Fi, the access point's BSSID and the phone's MAC
 * ("xx:xx:xx:xx:xx:xx").
 */
public class NetworkUtils {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The Wi-Fi interface's MAC, or 02:00:00:00:00:00 when it can't be read.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any letter case, is used; every other one is
                // skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] bytes = nif.getHardwareAddress();
                // A missing or non-six-byte address ends the scan at once and yields DEFAULT_MAC.
                if (bytes == null || bytes.length != 6) break;
                StringBuilder mac = new StringBuilder();
                for (byte b : bytes) {
                    if (mac.length() > 0) mac.append(':');
                    // Masking with 0xff turns a negative byte into 0..255, so the byte -1 prints
                    // as ff.
                    mac.append(String.format("%02x", b & 0xff));
                }
                return mac.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    public static String getMacAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        String mac = info == null ? null : info.getMacAddress();
        // Falls back when the value is null, is not six ':'-separated parts, or equals
        // DEFAULT_MAC; the fallback may itself return DEFAULT_MAC.
        if (mac == null || mac.split(":").length != 6 || DEFAULT_MAC.equals(mac)) {
            return getMacAddress();
        }
        return mac;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or null network info counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about the Wi-Fi network alone, so this is false on mobile data even when the phone
        // is online.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * The BSSID of the access point the phone is on, or null.
     */
    public static String getBssid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : info.getBSSID();
    }

    public static String getWifiBssid(Context context) {
        return getBssid(context);
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
