package com.bradavan.dtcloud.device.link.esptouch.task;

/**
 * Default timing of an ESP-Touch run: 2 s guide code, 4 s data code, 45 s in all.
 */
public class EsptouchDefaultParameter implements EsptouchParameter {
    @Override
    public long getGuideCodeMillis() {
        return 2000;
    }

    @Override
    public long getDataCodeMillis() {
        return 4000;
    }

    @Override
    public long getIntervalMillis() {
        return 8;
    }

    @Override
    public int getTimeoutMillis() {
        return 45000;
    }

    @Override
    public int getTargetPort() {
        return 7001;
    }

    @Override
    public int getListenPort() {
        return 18266;
    }
}
