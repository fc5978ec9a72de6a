/*
 * Runs a Wi-Fi link through a CipherSender that carries the network password and name, while a
 * UdpBroadcaster waits for the device to answer and a TimeoutThread ends the attempt after about
 * 45 seconds. The class is a lazily built singleton, and init must run before startLink because
 * init sets the network fields and creates the sender. Answers reach onDeviceFound, which hands
 * them to resultListener and stops the link when the listener returns true. stopLink and the
 * timeout path share the running and looping flags with the two worker threads.
 */
package com.bradavan.dtcloud.device.link.bxsmart;

import android.content.Context;
import android.util.Log;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.linkcipher.udp.CipherSender;

public class BxSmartLinker extends BaseLinkManipulator {
    private static final String logTag = "BxSmartLinker";

    private Context context;
    private String userToken;
    private String ssid;
    private String password;
    private TimeoutThread timeoutThread;
    private KeyWaitThread keyWaitThread;
    private final long timeoutMillis = 45 * 1000;
    /**
     * running gates both the answers and the timeout report; looping keeps KeyWaitThread polling
     * until the sender acknowledges or stopLink clears it.
     */
    private boolean running = false, looping;

    private CipherSender cipher = null;
    UdpBroadcaster deviceLink = null;

    private static BxSmartLinker instance;

    /**
     * Double-checked creation on the class monitor, so concurrent first callers share one
     * instance.
     */
    public static BxSmartLinker getInstance() {
        if(instance == null) {
            synchronized (BxSmartLinker.class) {
                if(instance == null) {
                    instance = new BxSmartLinker();
                }
            }
        }
        return instance;
    }

    private BxSmartLinker() {
        looping = true;
    }

    @Override
    public void init(Context context, String ssid, String password, String userToken, String productType) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.userToken = userToken;
        cipher = new CipherSender();
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        if(running) {
            boolean flag = false;
            if(resultListener != null)
                flag = resultListener.onConnect(deviceInfo);
           // Only a true answer ends the link; with no listener the answer is dropped and the link
           // keeps running.
           if(flag) stopLink();
        }
    }

    @Override
    public void startLink() {
        super.startLink();

        running = true;
        looping = true;
        // The password bytes go first, then the network name, both in the platform's default
        // charset.
        cipher.setPayload(password.getBytes(), ssid.getBytes());
        // The poller starts only when the sender reports that it is running.
        if(cipher.setRunning(true)) {
            keyWaitThread = new KeyWaitThread();
            keyWaitThread.start();
        }

        if(deviceLink == null) {
            deviceLink = new UdpBroadcaster(userToken);
            // instance is this singleton, so answers come back to onDeviceFound.
            deviceLink.setListener(instance);
        }
        deviceLink.start();

        timeoutThread = new TimeoutThread();
        timeoutThread.start();
    }

    @Override
    public void stopLink() {
        super.stopLink();

        looping = false;
        running = false;

        if(cipher != null) {
            cipher.setRunning(false);
            cipher.close();
        }
        if(deviceLink != null) deviceLink.shutdown();
        deviceLink = null;

        // The timeout thread checks this flag between its 3-second sleeps, so it exits within
        // about 3 s and reports no timeout.
        if(timeoutThread != null) timeoutThread.cancelled = true;
        timeoutThread = null;
    }

    // Polls the sender until it reports completion, then stops it.
    class KeyWaitThread extends Thread {
        @Override
        public void run() {
            while(looping) {
                try {
                    // Once the sender reports an ack it is stopped and the loop ends; otherwise
                    // polling repeats after 40 ms, and exceptions are printed without ending the
                    // loop.
                    if(cipher.awaitAck()) {
                        cipher.setRunning(false);
                        looping = false;
                    }
                    Thread.sleep(40L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class TimeoutThread extends Thread {
        public boolean cancelled = false;
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long interval = 0;
            // Checks every 3 s: after 15 sleeps the elapsed time reaches 45 000 ms and the loop
            // ends, so the timeout fires 45 to 48 s after start. An interrupt also ends the wait
            // and is handled like expiry.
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
            Log.d(logTag, "connect time out");
            // onTimeout is reported before stopLink, and only if neither an accepted answer nor an
            // earlier stop has cleared running.
            if(running) {
                if(resultListener != null)
                    resultListener.onTimeout();
                stopLink();
            }
        }
    }
}
