/*
 * Links a device to Wi-Fi with the WinnerMicro SmartConfig UDP sender, while a UdpBroadcaster
 * listens for the device's answer and a ConnectTimeoutThread ends the attempt after about 45
 * seconds. init must run before startLink: it stores the network and the token and builds the
 * ISmartConfig that ConfigRunnable drives on its own thread. The running flag ties the parts
 * together. ConfigRunnable keeps sending while it is true, and onDeviceFound ignores answers once
 * it is false. stopLink runs on an accepted answer or on timeout; it clears the flag and shuts
 * down the broadcaster, the timeout thread and SmartConfig.
 */
package com.bradavan.dtcloud.device.link.lianshengde;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.link.lock.LinkLock;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;
import com.winnermicro.smartconfig.ConfigType;
import com.winnermicro.smartconfig.ISmartConfig;
import com.winnermicro.smartconfig.OneShotException;
import com.winnermicro.smartconfig.SmartConfigFactory;

import java.lang.reflect.Method;

public class LianShengDeLinker extends BaseLinkManipulator {

    private final String tag = LianShengDeLinker.class.getSimpleName();

    private static LianShengDeLinker instance;
    private Context context;
    private String ssid;
    private String password;
    private String token;
    private UdpBroadcaster broadcaster = null;
    private boolean running = false;
    private ConnectTimeoutThread timeoutThread = null;
    private final long timeoutMillis = 45000L;

    // SmartConfig
    private SmartConfigFactory smartConfigFactory=null;
    private ISmartConfig smartConfig=null;

    public LianShengDeLinker() {
    }

    public static LianShengDeLinker getInstance() {
        if (instance == null) {
            // Creation is guarded by the shared LinkLock monitor rather than by this class.
            synchronized (LinkLock.class) {
                if (instance == null) {
                    instance = new LianShengDeLinker();
                }
            }
        }

        return instance;
    }

    /**
     * The order matters, because getApState maps the platform's hotspot state number to a constant
     * by its position.
     */
    public enum WifiApState {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    private WifiApState getApState() {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            // getWifiApState is looked up on WifiManager by reflection. Values above 10 are
            // shifted down by 10, so 13 becomes 3, WIFI_AP_STATE_ENABLED, and 11 becomes 1,
            // WIFI_AP_STATE_DISABLED. Any failure, including a number outside 0..4, yields
            // WIFI_AP_STATE_FAILED.
            Method method = wifimanager.getClass().getMethod("getWifiApState");

            int tmp = ((Integer) method.invoke(wifimanager));
            if (tmp > 10) {
                tmp = tmp - 10;
            }

            return WifiApState.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            e.printStackTrace();
            return WifiApState.WIFI_AP_STATE_FAILED;
        }
    }

    @Override
    public void init(Context context, String ssid, String password, String token, String productType) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.token = token;

        //create SmartConfig instance
        smartConfigFactory=new SmartConfigFactory();
        smartConfig=smartConfigFactory.createSmartConfig(ConfigType.UDP,this.context);
    }

    @Override
    public void onDeviceFound(DeviceInfo device) {
        if (!running) {
            return;
        }

        // This short-circuits: with no listener the answer is not accepted and the link keeps
        // running.
        boolean accepted = resultListener != null && resultListener.onConnect(device);
        if (accepted) {
            stopLink();
        }
    }

    @Override
    public void startLink() {
        super.startLink();
        // Each call starts a new timeout thread and a new SmartConfig thread, but the broadcaster
        // is created and started only when none exists.
        running = true;

        timeoutThread = new ConnectTimeoutThread();
        timeoutThread.start();

        if (broadcaster == null) {
            broadcaster = new UdpBroadcaster(token);
            broadcaster.setListener(this);
            broadcaster.start();
        }

        // Start SmartConfig
        new Thread(new ConfigRunnable()).start();
    }

    @Override
    public void stopLink() {
        super.stopLink();
        running = false;

        // Shutting down the broadcaster and setting it to null lets the next startLink create a
        // fresh one.
        if (broadcaster != null) {
            broadcaster.shutdown();
            broadcaster = null;
        }

        if (timeoutThread != null) {
            // The timeout thread sees this flag within one 3 s sleep and exits without reporting.
            timeoutThread.cancelled = true;
            timeoutThread = null;
        }

        // Stop SmartConfig
        if (smartConfig != null) {
            smartConfig.stopConfig();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isWifiApEnabled() {
        return getApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    }

    class ConnectTimeoutThread extends Thread {
        public boolean cancelled = false;

        @Override
        public void run() {
            long cur = System.currentTimeMillis();
            long duration = 0;

            // Polls every 3 s, and the loop ends once 45 000 ms have passed, after about 15
            // sleeps, so onTimeout fires 45 to 48 s after startLink. An interrupt ends the wait
            // early and is handled like expiry unless the thread was cancelled.
            while (duration < timeoutMillis) {
                try {
                    if (cancelled) {
                        return;
                    }
                    Thread.sleep(3000L);
                    duration = System.currentTimeMillis() - cur;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            if (cancelled) {
                return;
            }

            Logger.log(tag, "connect time out");

            // The timeout is reported only if the link is still running, and the link is then
            // stopped.
            if (running) {
                if (resultListener != null) {
                    resultListener.onTimeout();
                }
                stopLink();
            }
        }
    }

    class ConfigRunnable implements Runnable {
        @Override
        @SuppressWarnings("all")
        public void run() {
            try{
                WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                // Sends only when Wi-Fi or the phone's hotspot is on; otherwise the thread ends
                // without sending anything.
                if(wifiManager.isWifiEnabled() || isWifiApEnabled()) {
                    while (isRunning()) {
                        // Repeats startConfig with the password every 10 ms until stopLink clears
                        // running or startConfig returns false. Any exception is printed and ends
                        // the thread.
                        if (!smartConfig.startConfig(password)) {
                            Logger.log("UDP Demo", "startConfig false");
                            break;
                        }
                        Logger.log("UDP Demo", "startConfig");
                        Thread.sleep(10);
                    }
                }
            } catch (OneShotException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
