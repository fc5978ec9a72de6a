package com.bradavan.dtcloud.device.link.esptouch;

import java.util.List;

/**
 * One ESP-Touch run: sends the network name and password and collects the devices that answer.
 */
public interface EsptouchTask {
    /** Blocks until size devices answered, the run timed out or was cancelled; never empty. */
    List<EsptouchResultItem> fetchResults(int size);

    void cancel();

    void addListener(EsptouchResultListener listener);
}
