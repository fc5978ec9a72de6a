package com.bradavan.dtcloud.push;

/**
 * A message from a device: its mac, the message type (for example "7801") and the body.
 */
public interface DTIDeviceMessageCallback {
    void onMessageReceive(String mac, String msgType, byte[] data);
}
