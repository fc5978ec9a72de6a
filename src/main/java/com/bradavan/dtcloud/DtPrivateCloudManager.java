package com.bradavan.dtcloud;

import android.content.Context;

import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;

public class DtPrivateCloudManager {

    public static void setDeviceRemoteState(String deviceId, boolean deviceRemoteState) {
        DeviceManager.setDeviceState(deviceId, deviceRemoteState);
    }

    public static void startDeviceMatching(Context context, int wifiType, int version, String wifiSsid, String wifiPassword, String awsToken, DTIDeviceConnectCallback callback) {
        DeviceManager.startDeviceMatchingLan(context, wifiType, version, awsToken, wifiSsid, wifiPassword, callback);
    }

    public static void subscribeDevice(String deviceId) {
        DeviceManager.subscribeDevice(deviceId);
    }

    public static void unsubscribeDevice(String deviceId) {
        DeviceManager.unsubscribeDevice(deviceId);
    }
}
