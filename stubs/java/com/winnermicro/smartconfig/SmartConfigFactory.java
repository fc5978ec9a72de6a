// Stand-in for the WinnerMicro oneshot library: each startConfig hands the current network's name and the password to the local device stand-in (UDP 127.0.0.1:7002).
package com.winnermicro.smartconfig;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Each startConfig ignores the config type, sends one datagram, waits 40 ms and returns false only
 * if stopConfig ran meanwhile.
 */
public class SmartConfigFactory {
    public ISmartConfig createSmartConfig(ConfigType type, final Context context) {
        return new ISmartConfig() {
            private volatile boolean stopped;

            @Override
            public boolean startConfig(String password) throws OneShotException {
                if (stopped) {
                    stopped = false;
                }
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String ssid = wm.getConnectionInfo().getSSID().replace("\"", "");
                byte[] data = ("oneshot\n" + ssid + "\n" + password).getBytes();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7002));
                    Thread.sleep(40);
                } catch (Exception e) {
                    throw new OneShotException(1);
                }
                return !stopped;
            }

            @Override
            public void stopConfig() {
                stopped = true;
            }
        };
    }
}
