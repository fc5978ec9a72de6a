// Stand-in for the FogCloud EasyLink SDK's parameters (the vendor jar is not served).
package io.fogcloud.sdk.easylink.helper;

public class EasyLinkParams {
    public String ssid;
    public String password;
    public int runSecond;
    public int sleeptime;
}
