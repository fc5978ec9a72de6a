/*
 * Links a device to Wi-Fi through the fogcloud EasylinkP2P SDK. When the SDK reports success, a
 * UdpBroadcaster listens for the device's answer, and a TimeoutThread ends the attempt after about
 * 45 seconds. The class is a lazily built singleton, and init must run before each startLink: it
 * fills the EasyLinkParams and creates the EasylinkP2P, which stopLink drops. onDeviceFound passes
 * answers to resultListener and stops the link when the listener returns true. The running flag
 * keeps a second startLink from starting again and silences answers and the timeout after a stop.
 */
package com.bradavan.dtcloud.device.link.qk;

import android.content.Context;
import android.util.Log;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;

import io.fogcloud.sdk.easylink.api.EasylinkP2P;
import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

public class QkLinker extends BaseLinkManipulator {
    private final String logTag = QkLinker.class.getSimpleName();

    private Context context;
    private EasylinkP2P easylink;
    private EasyLinkParams params;
    private TimeoutThread timeoutThread;
    private final long timeoutMillis = 45 * 1000;
    /**
     * These values are passed as they stand to EasyLinkParams.runSecond and sleeptime.
     */
    private final int runSeconds = 20000, sleepTime = 50;
    private boolean running = false;
    private String userToken;
    private UdpBroadcaster deviceLink = null;

    private static QkLinker instance;
    public static QkLinker getInstance() {
        if(instance == null) {
            synchronized (QkLinker.class) {
                if(instance == null) {
                    instance = new QkLinker();
                }
            }
        }
        return instance;
    }

    private QkLinker() {
        this.context = null;
        deviceLink = null;
        timeoutThread = null;
        easylink = null;
    }

    @Override
    public void init(Context context, String ssid, String password, String userToken, String productType) {
        this.context = context;
        this.userToken = userToken;
        params = new EasyLinkParams();
        params.ssid = ssid;
        params.password = password;
        params.runSecond = runSeconds;
        params.sleeptime = sleepTime;
        easylink = new EasylinkP2P(this.context);
    }

    @Override
    public void onDeviceFound(DeviceInfo info) {
        if(running) {
            boolean flag = false;
            if(resultListener != null)
                flag = resultListener.onConnect(info);
            if(flag) stopLink();
        }
    }

    @Override
    public void startLink() {
        super.startLink();
        // The base startLink runs even when the link is already running; only the work below is
        // skipped.
        if(running) return;

        running = true;

        // Without init, or after a stop, easylink is null: no code is sent, yet the timeout thread
        // still starts and will report onTimeout.
        if (easylink != null) {
            easylink.startEasyLink(params, new EasyLinkCallBack() {

                @Override
                public void onSuccess(int code, String message) {
                    Log.e(logTag, "startEasyLink: onSuccess " + code  + message);
                    // Code 0 is the only result that starts the broadcaster; other codes are just
                    // logged.
                    if (0 == code) {
                        Log.e(logTag, "startEasyLink: DeviceConnectBroadcast");

                        if(deviceLink == null) {
                            deviceLink = new UdpBroadcaster(userToken);
                            // instance is this singleton, so answers reach onDeviceFound.
                            deviceLink.setListener(instance);
                        }
                        deviceLink.start();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    Log.e(logTag, "startEasyLink: onFailure " + code  + message );
                }

            });
        }
        Log.e(logTag, "startEasyLink: start");

        timeoutThread = new TimeoutThread();
        timeoutThread.start();
    }

    @Override
    public void stopLink() {
        super.stopLink();
        // Clearing running first turns late answers and the timeout thread's report into no-ops.
        running = false;
        if (easylink != null) {
            easylink.stopEasyLink(new EasyLinkCallBack() {

                @Override
                public void onSuccess(int code, String message) {
                    Log.e(logTag,  "stopEasyLink: onSuccess " + code  + message);
                }

                @Override
                public void onFailure(int code, String message) {
                    Log.e(logTag,  "stopEasyLink: onFailure " + code  + message);
                }
            });
        }
        // From here on, startLink sends nothing until init creates a new EasylinkP2P.
        easylink = null;

        if(deviceLink != null) deviceLink.shutdown();
        deviceLink = null;

        // The timeout thread notices this flag within one 3 s sleep and exits silently.
        if(timeoutThread != null) timeoutThread.cancelled = true;
        timeoutThread = null;
    }

    class TimeoutThread extends Thread {
        public boolean cancelled = false;
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long interval = 0;
            // Wakes every 3 s: after 15 sleeps the elapsed 45 000 ms ends the loop, so the timeout
            // fires 45 to 48 s after start. An interrupt ends the wait early and counts as expiry
            // unless the thread was cancelled.
            while (interval < timeoutMillis) {
                try {
                    if(cancelled) return;
                    Thread.sleep(3000L);
                    interval = System.currentTimeMillis() - start;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            if(cancelled) return;
            Log.e(logTag, "easylink connect time out");
            // onTimeout is reported before stopLink, and only while the link is running.
            if(running) {
                if(resultListener != null)
                    resultListener.onTimeout();
                stopLink();
            }
        }
    }
}
