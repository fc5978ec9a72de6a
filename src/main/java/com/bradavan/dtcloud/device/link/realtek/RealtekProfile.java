package com.bradavan.dtcloud.device.link.realtek;

/**
 * The network profile that the Realtek soft-AP link hands to the device, and whether the device
 * acknowledged it.
 */
public class RealtekProfile {
    public static String profileSsid;
    public static String profileMac;
    public static String profilePassword;
    public static boolean profileFlag;

    /** A profile ACK: its first byte is 0 when the device took the profile. */
    public static void onAckReceived(byte[] ack) {
        profileFlag = ack != null && ack.length > 0 && ack[0] == 0;
    }

    public static void deleteProfile() {
        profileSsid = null;
        profilePassword = null;
        profileFlag = false;
    }
}
