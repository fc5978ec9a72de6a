/*
 * Converts IPv4 addresses held as ints or byte arrays into InetAddress objects, and parses
 * colon-separated MAC text into bytes. getLocalAddress reads the Wi-Fi address from Android's
 * WifiManager and formats it through intToBytes and ipToString. Failures return null or a one-byte
 * array instead of throwing.
 */
package com.bradavan.dtcloud.device.link.codec;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpUtils {

    private static String ipToString(int ipAddress) {
        String ipStr = "";

        byte[] ips = intToBytes(ipAddress);
        for (int i = ips.length - 1; i >= 0; i--) {
            ipStr += (ips[i] & 0xFF);
            if (i > 0) {
                ipStr += ".";
            }
        }
        return ipStr;
    }

    public static InetAddress getLocalAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ip = ipToString(wifiInfo.getIpAddress());
        InetAddress addr = null;
        try {
            // The argument is a numeric literal; on UnknownHostException the trace is printed and
            // null is returned.
            addr = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return addr;
    }

    public static InetAddress toInetAddress(byte[] address, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(Integer.toString((int) (address[offset + i] & 0xff)));
            if (i != length - 1) {
                sb.append('.');
            }
        }

        InetAddress a = null;
        try {
            a = InetAddress.getByName(sb.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return a;
    }

    public static byte[] parseMacAddress(String macStr) {
        try {
            // Each part is read as hex, so "aa:0b" gives {0xAA, 0x0B}; a part that isn't valid hex
            // falls through to the {0} result.
            String[] macAddressParts = macStr.split(":");

            // create a byte array to hold the hexadecimal bytes
            byte[] macAddressBytes = new byte[macAddressParts.length];

            for (int i = 0; i < macAddressParts.length; i++) {
                // convert the hexadecimal string to an integer value
                int hex = Integer.parseInt(macAddressParts[i], 16);

                // convert the integer value to a byte value, just save the lowest 8 bits
                macAddressBytes[i] = (byte) hex;
            }

            return macAddressBytes;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return new byte[]{0};
    }

    private static byte[] intToBytes(int a) {
        byte[] ret = new byte[4];
        for (int i = 0; i < ret.length; i++) {
            // Most significant byte first: i = 0 shifts by 24 and i = 3 by 0.
            ret[i] = (byte) ((a >>> (ret.length - 1 - i) * 8) & 0xFF);
        }
        return ret;
    }
}
