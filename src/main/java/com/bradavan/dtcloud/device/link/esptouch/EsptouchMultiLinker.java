/*
 * Runs an Esptouch session that can pick up several devices, as a singleton that needs init before
 * startLink. Unlike the single-device linker, startLink starts the UDP broadcaster and the
 * 45-second timeout thread at once, beside the background wait for the first result. Each Esptouch
 * result becomes a DeviceInfo carrying its MAC, IP and the stored product type. Those results and
 * the broadcaster's finds both go through notifyResult, so one listener sees both sources. A true
 * return from the listener, a failed first result, or the timeout all end in stopLink.
 */
package com.bradavan.dtcloud.device.link.esptouch;

import android.content.Context;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.NetworkUtils;

import java.util.List;

public class EsptouchMultiLinker extends BaseLinkManipulator {
    private final String logTag = EsptouchMultiLinker.class.getSimpleName();

    private Context context;
    private EsptouchTask task;
    private String ssid;
    private String password;
    private String userToken;

    /**
     * Kept only to stamp each DeviceInfo built from an Esptouch result.
     */
    private String productType;
    private UdpBroadcaster deviceLink = null;
    private boolean running = false;
    private TimeoutThread timeoutThread = null;
    /**
     * 45,000 ms, checked in 3-second sleeps, so the timeout fires once the 15th sleep ends.
     */
    private final long timeoutMillis = 45 * 1000;

    private static EsptouchMultiLinker instance;
    public static EsptouchMultiLinker getInstance() {
        if(instance == null) {
            synchronized (EsptouchMultiLinker.class) {
                if(instance == null) {
                    instance = new EsptouchMultiLinker();
                }
            }
        }
        return instance;
    }

    private EsptouchMultiLinker() {}

    @Override
    public void init(Context context, String ssid, String password, String userToken, String productType) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.userToken = userToken;
        this.productType = productType;
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        notifyResult(deviceInfo);
    }

    /**
     * The one gate for both sources. Once running is false, results are dropped. A true return
     * stops the session, so later results go unreported.
     */
    private void notifyResult(DeviceInfo deviceInfo) {
        if(running) {
            boolean flag = false;
            if(resultListener != null)
                flag = resultListener.onConnect(deviceInfo);
            if(flag) stopLink();
        }
    }

    @Override
    public void startLink() {
        super.startLink();

        running = true;
        String bssid = NetworkUtils.getBssid(context);
        task = new EsptouchTaskHolder(ssid, bssid, password, context);
        task.addListener(esptouchListener);
        final EsptouchTask fetchTask = task;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks for one result; the holder passes a size of 1 through unchanged.
                List<EsptouchResultItem> resultList = fetchTask.fetchResults(1);
                EsptouchResultItem firstResult = resultList.get(0);
                // give up when the first result is neither consumed nor successful
                if (!firstResult.isConsumed() && !firstResult.isSuccess() && running) {
                    if(resultListener != null)
                        resultListener.onTimeout();
                    stopLink();
                }
            }
        }).start();

        // The broadcaster starts at once, not on the first Esptouch result, so devices it finds
        // are reported while the task still runs.
        if(deviceLink == null) {
            deviceLink = new UdpBroadcaster(this.userToken);
            deviceLink.setListener(this);
        }
        deviceLink.start();

        // Only one timeout thread runs per session, because stopLink resets the field to null.
        if(timeoutThread == null) {
            timeoutThread = new TimeoutThread();
            timeoutThread.start();
        }
    }

    private EsptouchResultListener esptouchListener = new EsptouchResultListener() {

        // Runs once per result added by the task. The MAC and host address become a DeviceInfo
        // that goes through the same running check as broadcaster finds.
        @Override
        public void onEsptouchResultAdded(EsptouchResultItem result) {
            System.out.println("onEsptouchResultAdded mac:" + result.getMac() +
                    "; ip:" + result.getAddress().getHostAddress());

            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setMac(result.getMac());
            deviceInfo.setProductType(productType);
            deviceInfo.setIp(result.getAddress().getHostAddress());
            notifyResult(deviceInfo);
        }
    };

    @Override
    public void stopLink() {
        // running is cleared first so callbacks already under way drop their results. The fields
        // are nulled so the next startLink builds new objects.
        super.stopLink();

        running = false;
        if (task != null) {
            task.cancel();
            task = null;
        }

        if(deviceLink != null) {
            deviceLink.shutdown();
            deviceLink = null;
        }

        if(timeoutThread != null) {
            timeoutThread.cancelled = true;
            timeoutThread = null;
        }
    }

    /**
     * Not interrupted by stopLink; it polls cancelled, so it can stay alive up to 3 seconds after
     * a stop.
     */
    class TimeoutThread extends Thread {
        public boolean cancelled = false;
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long interval = 0;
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

            // Checked again because stopLink may have set the flag during the last sleep.
            if(cancelled) return;
            Logger.log(logTag, "connect time out");
            if(running) {
                if(resultListener != null)
                    resultListener.onTimeout();
                stopLink();
            }
        }
    }
}
