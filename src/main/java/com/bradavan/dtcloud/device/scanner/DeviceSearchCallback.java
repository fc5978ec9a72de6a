package com.bradavan.dtcloud.device.scanner;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;

/**
 * Receives each device that answers a DeviceSearcher.
 */
public interface DeviceSearchCallback {
    void onDeviceFound(DeviceInfo deviceInfo);
}
