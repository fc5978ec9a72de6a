/*
 * Runs one Esptouch provisioning session as a lazily created singleton, which needs init before
 * startLink. startLink builds a task holder from the stored SSID and password plus the current
 * BSSID, and waits on a background thread for the first result. Each result the task reports
 * starts a UDP broadcaster, which calls back onDeviceFound, and a single timeout thread. A true
 * return from the result listener, a failed first result, or the timeout all end in stopLink,
 * which cancels the task, shuts the broadcaster and flags the timeout thread. Every path to the
 * result listener checks running, so none fires after a stop.
 */
package com.bradavan.dtcloud.device.link.esptouch;

import android.content.Context;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.NetworkUtils;

import java.util.List;

public class EsptouchLinker extends BaseLinkManipulator {
    private final String logTag = EsptouchLinker.class.getSimpleName();

    private Context context;
    private EsptouchTask task;
    private String ssid;
    private String password;

    private String userToken;
    private UdpBroadcaster deviceLink = null;
    private boolean running = false;
    private TimeoutThread timeoutThread = null;
    /**
     * 45,000 ms, checked in 3-second sleeps, so the timeout fires once the 15th sleep ends, or a
     * little later if a sleep overruns.
     */
    private final long timeoutMillis = 45 * 1000;

    private static EsptouchLinker instance;
    /**
     * The second null check inside the class lock stops two callers that both saw null from each
     * building an instance.
     */
    public static EsptouchLinker getInstance() {
        if(instance == null) {
            synchronized (EsptouchLinker.class) {
                if(instance == null) {
                    instance = new EsptouchLinker();
                }
            }
        }
        return instance;
    }

    private EsptouchLinker() {}

    @Override
    public void init(Context context, String ssid, String password, String userToken, String productType) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.userToken = userToken;
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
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
        // The BSSID of the network the phone is on now is passed to the executor with the stored
        // SSID and password.
        String bssid = NetworkUtils.getBssid(context);
        task = new EsptouchTaskHolder(ssid, bssid, password, context);
        task.addListener(esptouchListener);
        final EsptouchTask fetchTask = task;

        // The wait for results runs off the caller's thread, on this start's task, which stopLink
        // may clear from the field first. get(0) assumes the list holds at least one item.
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


    }

    /**
     * Runs once per result added by the task. Only the first call creates the broadcaster; later
     * calls reuse it and call start again. stopLink nulls both fields, so the next session creates
     * fresh ones.
     */
    private EsptouchResultListener esptouchListener = new EsptouchResultListener() {

        @Override
        public void onEsptouchResultAdded(EsptouchResultItem result) {
            if(deviceLink == null) {
                deviceLink = new UdpBroadcaster(userToken);
                deviceLink.setListener(EsptouchLinker.this);
            }
            deviceLink.start();

            if(timeoutThread == null) {
                timeoutThread = new TimeoutThread();
                timeoutThread.start();
            }
        }
    };

    @Override
    public void stopLink() {
        // running is cleared first so callbacks already under way see the session as over. The
        // timeout thread is not interrupted; it notices cancelled at its next check, up to 3
        // seconds later.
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


    class TimeoutThread extends Thread {
        public boolean cancelled = false;
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long interval = 0;
            // Elapsed time is measured from start rather than by counting sleeps, and cancelled is
            // checked before each sleep.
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
