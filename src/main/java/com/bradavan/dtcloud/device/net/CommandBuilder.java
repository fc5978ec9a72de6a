package com.bradavan.dtcloud.device.net;

/**
 * 拼接设备控制命令字符串
 */
public class CommandBuilder {

    public static String buildCommand(String mac) {
        // Every builder appends the "k6$" + mac field after "k0$<n>&". For example,
        // buildQueryCommand("AB") returns "k0$8&k6$AB".
        String s1 = "k6$" + mac;
        String s = "k0$4&" + s1;
        return s;
    }

    public static String buildPairCommand(String mac, String password) {
        String s1 = "k6$" + mac;
        String s12 = "k8$" + password;
        String s = "k0$5&" + s1 + "&" + s12;
        return s;
    }

    public static String buildQueryCommand(String mac) {
        String s1 = "k6$" + mac;
        String s = "k0$8&" + s1;
        return s;
    }

    public static String buildStartCommand(String mac) {
        String s1 = "k6$" + mac;
        String s = "k0$9&" + s1;
        return s;
    }
}
