package com.bradavan.dtcloud.device.link;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;

/**
 * Receives the outcome of a Wi-Fi link: a device that answered (return true to end the link) or
 * the timeout.
 */
public interface LinkListener {
    boolean onConnect(DeviceInfo deviceInfo);

    void onTimeout();
}
