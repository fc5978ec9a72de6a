package com.bradavan.dtcloud.device;

/**
 * Addresses that the LAN code sends to. Each defaults to the address the protocol names and can be
 * changed by a system property read at class load, or by assigning the field; tests and the local
 * start point them at 127.0.0.1 so that no packet leaves the machine.
 */
public class LanConfig {
    /** Discovery and provisioning broadcasts (UDP 8090, 8300, 7001). */
    public static String broadcastAddress = System.getProperty("dtcloud.lan.broadcast", "255.255.255.255");
    /** First octet of the multicast groups that carry the EasyLink-style code. */
    public static String multicastPrefix = System.getProperty("dtcloud.lan.multicast", "226");
    /** Configuration endpoint of a device in AP mode. */
    public static String apUrl = System.getProperty("dtcloud.lan.apurl", "http://192.168.10.1/network");
    /** Host of the AP-mode handshake; null means the Wi-Fi gateway from DHCP. */
    public static String apGateway = System.getProperty("dtcloud.lan.gateway");
}
