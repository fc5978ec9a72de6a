package com.bradavan.dtcloud.device.link.esptouch;

/**
 * Told of each device as soon as it answers an ESP-Touch run.
 */
public interface EsptouchResultListener {
    void onEsptouchResultAdded(EsptouchResultItem result);
}
