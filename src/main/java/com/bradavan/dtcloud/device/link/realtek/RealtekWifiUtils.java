/*
 * Builds Wi-Fi configurations from scan results and asks WifiManager to join them, returning false
 * as soon as any step fails. The four connect methods differ only in how they get a network id: an
 * existing id, updateNetwork, or addNetwork on a fresh configuration, the last optionally after a
 * disconnect.
 */
package com.bradavan.dtcloud.device.link.realtek;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to the device's soft AP (SSID "@RSC...") for the Realtek link.
 */
public class RealtekWifiUtils {
    /**
     * Supplies the password that connectNewNetwork uses; the static field below can be replaced to
     * supply a real one.
     */
    public interface PasswordProvider {
        String getPassword(ScanResult result);
    }

    /** The device's soft AP is open unless its SSID says otherwise; no password is known. */
    public static PasswordProvider passwordProvider = new PasswordProvider() {
        @Override
        public String getPassword(ScanResult result) {
            return "";
        }
    };

    public static WifiConfiguration createWifiConfiguration(WifiManager wifiManager, ScanResult result, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain SSID wrapped in double quotes, so a scanned SSID of X
        // is stored as "X" with the quotes.
        config.SSID = "\"" + result.SSID + "\"";
        config.BSSID = result.BSSID;
        // Null or empty means an open network; with the default provider, every network that
        // connectNewNetwork builds takes this branch.
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    public static boolean connectWithConfiguration(Context context, WifiManager wifiManager, WifiConfiguration config, String mac, int seq) {
        // A networkId of 0 or more means the configuration is already saved, so it is reused;
        // otherwise addNetwork saves it and returns -1 on failure.
        int id = config.networkId >= 0 ? config.networkId : wifiManager.addNetwork(config);
        // Short-circuit order: enableNetwork runs only with a valid id, and reconnect runs only
        // after enableNetwork returned true.
        return id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
    }

    public static boolean connectWithPasswordChange(Context context, WifiManager wifiManager, WifiConfiguration config, String mac, int seq) {
        int id = wifiManager.updateNetwork(config);
        return id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
    }

    public static boolean connectNewNetwork(Context context, WifiManager wifiManager, ScanResult result, String mac, int seq) {
        WifiConfiguration config = createWifiConfiguration(wifiManager, result, passwordProvider.getPassword(result));
        int id = wifiManager.addNetwork(config);
        return id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
    }

    public static boolean connectNewNetworkFallback(Context context, WifiManager wifiManager, ScanResult result, String mac, int seq) {
        wifiManager.disconnect();
        return connectNewNetwork(context, wifiManager, result, mac, seq);
    }
}
