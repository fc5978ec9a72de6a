/*
 * Holds the outcome of one Esptouch attempt: a success flag, the device MAC and its address, all
 * fixed at construction. The consumed flag is the one changeable part. It sits in an
 * AtomicBoolean, so a set on one thread is seen by another.
 */
package com.bradavan.dtcloud.device.link.esptouch;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class EsptouchResult implements EsptouchResultItem {

    private final boolean success;
    private final String mac;
    private final InetAddress address;
    private AtomicBoolean consumed;

    public EsptouchResult(boolean success, String mac,
                          InetAddress address) {
        this.success = success;
        this.mac = mac;
        this.address = address;
        this.consumed = new AtomicBoolean(false);
    }

    /**
     * Can set or clear the flag, which starts false.
     */
    public void setConsumed(boolean consume) {
        this.consumed.set(consume);
    }

    @Override
    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public String getMac() {
        return this.mac;
    }

    @Override
    public boolean isConsumed() {
        return this.consumed.get();
    }

    @Override
    public InetAddress getAddress() {
        return this.address;
    }

}
