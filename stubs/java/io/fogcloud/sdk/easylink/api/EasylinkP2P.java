// Stand-in for the FogCloud EasyLink SDK: hands the network name and password to the local device stand-in (UDP 127.0.0.1:7002).
package io.fogcloud.sdk.easylink.api;

import android.content.Context;

import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The thread resends every max(sleeptime, 10)*10 ms until stopEasyLink or runSecond milliseconds
 * pass; onSuccess fires after the first send, and stopEasyLink reports success at once.
 */
public class EasylinkP2P {
    private volatile boolean running;

    public EasylinkP2P(Context context) {
    }

    public void startEasyLink(final EasyLinkParams params, final EasyLinkCallBack callback) {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = ("easylink\n" + params.ssid + "\n" + params.password).getBytes();
                long end = System.currentTimeMillis() + params.runSecond;
                boolean reported = false;
                try (DatagramSocket socket = new DatagramSocket()) {
                    while (running && System.currentTimeMillis() < end) {
                        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7002));
                        if (!reported) {
                            reported = true;
                            callback.onSuccess(0, "sent");
                        }
                        Thread.sleep(Math.max(params.sleeptime, 10) * 10L);
                    }
                } catch (Exception e) {
                    callback.onFailure(1, e.toString());
                }
            }
        }).start();
    }

    public void stopEasyLink(EasyLinkCallBack callback) {
        running = false;
        callback.onSuccess(0, "stopped");
    }
}
