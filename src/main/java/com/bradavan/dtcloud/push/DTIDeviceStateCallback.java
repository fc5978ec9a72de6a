package com.bradavan.dtcloud.push;

/**
 * Told when a device becomes reachable (near or through the cloud) or stops being reachable.
 */
public interface DTIDeviceStateCallback {
    void onDeviceOnlineNotice(DTDeviceState state);

    void onDeviceOfflineNotice(DTDeviceState state);
}
