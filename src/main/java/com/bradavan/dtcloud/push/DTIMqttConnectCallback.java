package com.bradavan.dtcloud.push;

/**
 * Told when DTService's push connection comes up or is lost.
 */
public interface DTIMqttConnectCallback {
    void onConnectionSuccess();

    void onConnectionLost();
}
