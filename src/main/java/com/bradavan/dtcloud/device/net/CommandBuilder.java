package com.bradavan.dtcloud.device.net;

/**
 * 拼接设备控制命令字符串
 */
public class CommandBuilder {

    public static String buildAccountListCommand(String userId) {
        // Every builder appends the "k6$" + userId field after "k0$<n>&". For example,
        // buildQueryCommand("AB") returns "k0$8&k6$AB".
        return "k0$4&k6$" + userId;
    }

    public static String buildAccountDeleteCommand(String userId, String account) {
        return "k0$5&k6$" + userId + "&k8$" + account;
    }

    public static String buildQueryCommand(String userId) {
        return "k0$8&k6$" + userId;
    }

    public static String buildStartCommand(String userId) {
        return "k0$9&k6$" + userId;
    }
}
