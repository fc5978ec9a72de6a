package com.bradavan.dtcloud.push;

/**
 * Result of a bind, a pairing or a search: the device found, or a code (30100 timeout, 30101 transport,
 * 404, 400, or the server errcode) with a message.
 */
public interface DTIDeviceConnectCallback {
    void onSuccess(DTConnectedDevice device);

    void onFail(int code, String msg);
}
