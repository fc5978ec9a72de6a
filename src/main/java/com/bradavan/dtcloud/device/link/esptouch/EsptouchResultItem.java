package com.bradavan.dtcloud.device.link.esptouch;

import java.net.InetAddress;

/**
 * A device that answered an ESP-Touch run, or a failed run when isSuccess is false.
 */
public interface EsptouchResultItem {
    boolean isSuccess();

    String getMac();

    boolean isConsumed();

    InetAddress getAddress();
}
