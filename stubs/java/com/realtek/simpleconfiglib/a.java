// Stand-in for the Realtek SimpleConfig library: the site survey picks the device's "@RSC" soft AP from the phone's scan results; sending a profile hands the network name and password to the local device stand-in (UDP 127.0.0.1:7002) and acknowledges it to the handler.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class a {
    public static int b_3;
    public static int c_3;
    public Handler a_3;
    private String ssid;
    private String password;

    public void g() {
        ssid = null;
        password = null;
    }

    public void b(String ssid) {
        this.ssid = ssid;
    }

    public void a(String password) {
        this.password = password;
    }

    private Context context;
    private ScanResult softAp;

    public void a(Context context) {
        this.context = context;
    }

    public void a() {
    }

    public void i() {
    }

    public void j() {
    }

    public void h() {
    }

    public String c() {
        return ssid;
    }

    public void f() {
    }

    /** Site survey: reports the soft APs seen (message 240, "ERROR" when none). */
    public void a(int deviceNumber, int ip) {
        softAp = null;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        StringBuilder seen = new StringBuilder();
        for (ScanResult r : wm.getScanResults() == null ? new java.util.ArrayList<ScanResult>() : wm.getScanResults()) {
            if (r.SSID != null && r.SSID.startsWith("@RSC")) {
                softAp = softAp == null ? r : softAp;
                seen.append(r.SSID).append(';');
            }
        }
        if (a_3 != null) {
            a_3.obtainMessage(240, seen.length() > 0 ? seen.toString() : "ERROR").sendToTarget();
        }
    }

    public ScanResult e() {
        return softAp;
    }

    public String a(String ssid, String password, String bssid, String extra, int serverIp, String softApBssid) {
        byte[] data = ("realtek\n" + ssid + "\n" + password).getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7002));
        } catch (Exception e) {
            return null;
        }
        if (a_3 != null) {
            a_3.obtainMessage(1, new byte[]{0}).sendToTarget();
        }
        return "ok";
    }
}
