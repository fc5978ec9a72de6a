/*
 * Static forwarding layer for private-cloud device control: each call hands its arguments straight
 * to DeviceManager.
 */
package com.bradavan.dtcloud;

import android.content.Context;

import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;

public class DtPrivateCloudManager {

    public static void setDeviceRemoteState(String mac, boolean deviceRemoteState) {
        DeviceManager.setDeviceState(mac, deviceRemoteState);
    }

    public static void startDeviceMatching(Context context, int wifiType, int version, String wifiSsid, String wifiPassword, String awsToken, DTIDeviceConnectCallback callback) {
        // DeviceManager takes awsToken before the Wi-Fi SSID and password, so the order changes
        // here.
        DeviceManager.startDeviceMatchingLan(context, wifiType, version, awsToken, wifiSsid, wifiPassword, callback);
    }

    public static void subscribeDevice(String mac) {
        DeviceManager.subscribeDevice(mac);
    }

    public static void unsubscribeDevice(String mac) {
        DeviceManager.unsubscribeDevice(mac);
    }
}
