/*
 * Runs one pairing session. init stores the Wi-Fi credentials and token; startLink starts the
 * smart configuration, the UDP broadcaster and a timeout thread; stopLink tears all three down. A
 * device reported by the broadcaster reaches onDeviceFound, and the session ends when the listener
 * accepts it or when the timer reports a timeout. init must come before startLink, because suite
 * is set only there.
 */
package com.bradavan.dtcloud.device.link.xlw6060;

import android.content.Context;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;
import com.renrolor.xlwsuite.XlwSuite;

/**
 * Links an XLW 6060 module through the XlwSuite smart configuration (V3, with its response
 * listener); the UDP broadcaster finds the device once it joined. Ends after 45 s.
 */
public class Xlw6060Linker extends BaseLinkManipulator {
    private static Xlw6060Linker instance;
    private final long timeoutMillis = 45 * 1000;
    protected XlwSuite suite;
    protected String ssid;
    protected String password;
    private String token;
    private UdpBroadcaster deviceLink;
    private TimeoutThread timeoutThread;
    /**
     * Shared with the timer thread and onDeviceFound. stopLink clears it so neither reports after
     * a stop.
     */
    private boolean running = false;

    public static Xlw6060Linker getInstance() {
        if (instance == null) {
            synchronized (Xlw6060Linker.class) {
                if (instance == null) {
                    instance = new Xlw6060Linker();
                }
            }
        }
        return instance;
    }

    protected Xlw6060Linker() {
    }

    @Override
    public void init(Context context, String ssid, String password, String token, String productType) {
        this.suite = XlwSuite.getInstance();
        this.ssid = ssid;
        this.password = password;
        this.token = token;
    }

    /** Starts the smart configuration for the given time. */
    protected void startSmartConfig(int timeoutMs) {
        suite.SmartConfigV3_Start(ssid, password, timeoutMs);
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        // A listener that returns false keeps the session going until another device is accepted
        // or the timeout fires.
        if (running && resultListener != null && resultListener.onConnect(deviceInfo)) {
            stopLink();
        }
    }

    @Override
    public void startLink() {
        super.startLink();
        running = true;
        startSmartConfig((int) timeoutMillis);
        // Reused if already present. stopLink nulls it, so the next start after a stop builds a
        // new broadcaster.
        if (deviceLink == null) {
            deviceLink = new UdpBroadcaster(token);
            deviceLink.setListener(this);
        }
        deviceLink.start();
        timeoutThread = new TimeoutThread();
        timeoutThread.start();
    }

    @Override
    public void stopLink() {
        super.stopLink();
        running = false;
        if (suite != null) {
            suite.SmartConfigStop();
        }
        if (deviceLink != null) {
            deviceLink.shutdown();
            deviceLink = null;
        }
        // Setting cancelled makes the timer return at its next one-second check instead of
        // reporting a timeout.
        if (timeoutThread != null) {
            timeoutThread.cancelled = true;
            timeoutThread = null;
        }
    }

    class TimeoutThread extends Thread {
        public boolean cancelled = false;

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                // Checks cancelled once per second, so a stop ends the thread within about a
                // second; otherwise the loop exits after about 45 one-second sleeps.
                while (System.currentTimeMillis() - start < timeoutMillis) {
                    if (cancelled) {
                        return;
                    }
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (cancelled) {
                return;
            }
            Logger.log("Xlw6060Linker", "connect time out");
            if (running) {
                if (resultListener != null) {
                    resultListener.onTimeout();
                }
                stopLink();
            }
        }
    }
}
