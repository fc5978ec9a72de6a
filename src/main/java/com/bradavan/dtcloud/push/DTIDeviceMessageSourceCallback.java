package com.bradavan.dtcloud.push;

/**
 * A message callback that is also told where the message came from ("tcp", "广播" or "mqtt"). When
 * registered, it gets this form instead of the three-argument one.
 */
public interface DTIDeviceMessageSourceCallback extends DTIDeviceMessageCallback {
    void onMessageReceive(String mac, String msgType, byte[] data, String source);
}
