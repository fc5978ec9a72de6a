package com.bradavan.dtcloud.device.link;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;

/**
 * Receives each device that answers a linker's UdpBroadcaster.
 */
public interface LinkCallback {
    void onDeviceFound(DeviceInfo deviceInfo);
}
