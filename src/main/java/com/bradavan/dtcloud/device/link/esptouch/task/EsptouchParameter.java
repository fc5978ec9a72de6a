package com.bradavan.dtcloud.device.link.esptouch.task;

/**
 * Timing and ports of an ESP-Touch run.
 */
public interface EsptouchParameter {
    /** Milliseconds of guide code before the data code in each cycle. */
    long getGuideCodeMillis();

    /** Milliseconds of data code in each cycle. */
    long getDataCodeMillis();

    /** Pause between two datagrams. */
    long getIntervalMillis();

    /** Milliseconds after which a run without an answer ends as failed. */
    int getTimeoutMillis();

    /** Port the code is sent to. */
    int getTargetPort();

    /** Port the phone listens on for device answers. */
    int getListenPort();
}
