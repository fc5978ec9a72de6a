/*
 * Provisions a device onto the user's Wi-Fi by joining the device's own access point and handing
 * it the network profile, while a UDP broadcaster listens for the device to report in. init stores
 * the credentials and sets up simpleConfig with a ConfigMessageHandler, so it must run before
 * startLink. startLink fills the shared RealtekProfile fields, runs configureSoftAp on a
 * background thread, starts the broadcaster whose reports reach onDeviceFound, and starts a
 * ConnectTimeoutThread. configureSoftAp waits for a site survey result that the handler stores in
 * siteSurveyResult, then retries connectToSpecificAp and polls DHCP state before passing the
 * profile to simpleConfig. stopLink clears running and sets stopRequested, which every polling
 * loop checks, then shuts down the broadcaster and cancels the timeout thread.
 */
package com.bradavan.dtcloud.device.link.realtek;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.NetworkUtils;

import java.util.List;

public class RealtekLinkManipulator extends BaseLinkManipulator {

    private static RealtekLinkManipulator instance;

    /**
     * Creates the single instance lazily, checking once outside and once inside the class lock.
     * startLink registers this same instance as the broadcaster's listener, so every run reports
     * to one object.
     */
    public static RealtekLinkManipulator getInstance() {
        if (instance == null) {
            synchronized (RealtekLinkManipulator.class) {
                if (instance == null) {
                    instance = new RealtekLinkManipulator();
                }
            }
        }
        return instance;
    }

    private RealtekLinkManipulator() {

    }

    static {
        // Runs once when the class is first loaded. If the native simpleconfiglib library cannot
        // be found, the JVM throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("simpleconfiglib");
    }

    private Context appContext;
    private String ssid;
    private String password;
    private String userToken;

    private com.realtek.simpleconfiglib.a simpleConfig;

    /**
     * Passed to simpleConfig together with the phone's current IP address near the start of
     * configureSoftAp.
     */
    private int deviceNumber;
    /**
     * Written by ConfigMessageHandler on message 240 and polled by configureSoftAp. An empty
     * string means no result has arrived yet, and "ERROR" ends configuration with -11.
     * configureSoftAp resets it to empty at the start of each run so it never reads a result left
     * from an earlier run.
     */
    private String siteSurveyResult;

    /**
     * Set by stopLink, which may run on another thread, and read by the polling loops in
     * configureSoftAp and connectToSpecificAp. It is volatile so those loops see the write and
     * exit at their next check.
     */
    private volatile boolean stopRequested;

    /**
     * Matches the 45000 values that startLink writes into the simpleConfig class fields.
     */
    private final long timeoutMillis = 45 * 1000;  //超时时间45秒

    /**
     * True from startLink until stopLink. It gates onDeviceFound and decides whether
     * ConnectTimeoutThread reports a timeout, so whichever of the two acts first wins.
     */
    private boolean running = false;

    /**
     * Created lazily by startLink and nulled by stopLink, so each run after a stop gets a fresh
     * broadcaster.
     */
    private UdpBroadcaster broadcaster = null;

    /**
     * Sent as the extra argument of the profile send in configureSoftAp. Nothing in this class
     * changes it from the empty string.
     */
    private String profileExtra = "";

    /**
     * Holds the timeout thread of the current run so that stopLink can cancel it.
     */
    private ConnectTimeoutThread connectTimeoutThread;

    private String pendingProfile = null;

    private boolean initialized = false;

    /**
     * Must be called before startLink. startLink and configureSoftAp use appContext, ssid,
     * password and the simpleConfig created here. userToken is kept for the UDP broadcaster.
     */
    @Override
    public void init(Context context, String ssid, String password, String userToken, String productType) {
        this.appContext = context;
        this.ssid = ssid;
        this.password = password;
        this.userToken = userToken;

        // init builds a new simpleConfig on every call and replaces any earlier one. The handler
        // created here uses the default Handler constructor, which binds to the calling thread's
        // Looper. init must therefore run on a thread that has a Looper, such as the main thread,
        // or the constructor throws.
        simpleConfig = new com.realtek.simpleconfiglib.a();
        simpleConfig.g();
        simpleConfig.b(this.ssid);
        simpleConfig.a(this.password);
        simpleConfig.a_3 = new ConfigMessageHandler();
        simpleConfig.a(appContext);
        simpleConfig.a();
    }

    /**
     * Ignores device reports that arrive outside a run. When the listener accepts the device,
     * stopLink clears running, and that also stops ConnectTimeoutThread from reporting a timeout.
     */
    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        if (!running) {
            return;
        }

        if (resultListener != null && resultListener.onConnect(deviceInfo)) {
            stopLink();
        }
    }

    @Override
    public void startLink() {
        super.startLink();

        // Fills the static profile fields with the target SSID, the BSSID the phone is on now, and
        // the password. configureSoftAp later compares this BSSID with the soft AP's BSSID to tell
        // the home network from the device's own AP.
        RealtekProfile.profileSsid = ssid;
        RealtekProfile.profileMac = NetworkUtils.getWifiBssid(appContext);
        RealtekProfile.profilePassword = password;

        running = true;
        stopRequested = false;

        simpleConfig.i();

        com.realtek.simpleconfiglib.a.b_3 = 45000;

        com.realtek.simpleconfiglib.a.c_3 = 45000;

        // configureSoftAp blocks for many seconds on sleeps and polls, so it runs on its own
        // thread. Its int result is not used here.
        new Thread() {
            @Override
            public void run() {
                configureSoftAp();
            }
        }.start();

        // An existing broadcaster is reused. stopLink nulls it, so after a stop a new one is built
        // with the current userToken.
        if (broadcaster == null) {
            broadcaster = new UdpBroadcaster(userToken);
            broadcaster.setListener(instance);
        }
        broadcaster.start();

        // Each call starts a new timeout thread. An earlier one is cancelled only through
        // stopLink.
        connectTimeoutThread = new ConnectTimeoutThread();
        connectTimeoutThread.start();
    }

    /**
     * running is cleared first so that late onDeviceFound calls and the timeout thread stop acting,
     * and stopRequested ends configureSoftAp at its next check. broadcaster is nulled so the next
     * startLink builds a new broadcaster.
     */
    @Override
    public void stopLink() {
        super.stopLink();

        running = false;
        stopRequested = true;

        // The null check lets stopLink be called before init without failing.
        if (simpleConfig != null) {
            simpleConfig.j();
            simpleConfig.h();
        }

        if (broadcaster != null) {
            broadcaster.shutdown();
        }

        broadcaster = null;

        if (connectTimeoutThread != null) {
            // The timeout thread reads this flag before each 3 s sleep and again after its loop,
            // so cancellation takes effect within about 3 s.
            connectTimeoutThread.cancelled = true;
        }
        connectTimeoutThread = null;
    }

    /**
     * DhcpInfo stores an address with its first octet in the lowest byte. For example, 0x0101A8C0
     * gives 192.168.1.1. Masking each shifted value with 0xFF removes the sign bits, so negative
     * ints still yield octets from 0 to 255.
     */
    private static String intToIpString(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
    }

    /**
     * Treats Wi-Fi as connected when the network info says so or, failing that, when the
     * supplicant has completed authentication. The second case lets a link that is associated but
     * still waiting for an IP address count as connected.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean bWifiConnected = mWifi.isConnected();
        if (!bWifiConnected) {
            WifiManager mWifiManager = (WifiManager) appContext
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo mInfo = mWifiManager.getConnectionInfo();
            if (mInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                bWifiConnected = true;
            }
        }
        return bWifiConnected;
    }

    /**
     * Joins the AP in s_result and waits for the link. It first tries a matching saved
     * configuration, then a new configuration, then polls state about once a second. It returns
     * true only if the phone ends up on the same SSID, either fully connected with a successful
     * connect call or with the supplicant COMPLETED. attempt counts from 1 and decides when Wi-Fi
     * is switched off.
     */
    private boolean connectToSpecificAp(ScanResult s_result, String MAC, int waitLimit,
                                        boolean allow_QA_ap, int attempt) {
        Logger.log("RealtekLinkManipulator", "connect_specific_SSID " + s_result.frequency
                + " (" + channelFromFrequency(s_result.frequency) + ") " + s_result.SSID
                + " BSSID:" + s_result.BSSID + " retryCount: " + attempt + " timeout:" + waitLimit);
        WifiManager mWifiManager = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo mInfo = mWifiManager.getConnectionInfo();
        ConnectivityManager connMgr = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        String s_SSID = "";

        // Treats simpleConfig.c() as an SSID. A match returns early only when allow_QA_ap is false
        // and the SSID does not start with "@RSC". configureSoftAp passes true, so for it this
        // shortcut never returns.
        if (simpleConfig.c() != null) {
            s_SSID = simpleConfig.c();
            if (s_SSID != null && s_SSID.length() > 0) {
                // Android reports SSIDs wrapped in double quotes. The substring strips the first
                // and last characters, so "\"Home\"" becomes "Home".
                if (s_SSID.indexOf("\"") == 0) {
                    s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
                }

                if (s_result.SSID.equals(s_SSID) && s_SSID.indexOf("@RSC") != 0) {
                    if (!allow_QA_ap) { // when allow_QA_ap is not set
                        Logger.log("RealtekLinkManipulator", "The " + s_SSID
                                + " is connected.");
                        return true;
                    }
                }
            }
        }

        boolean active = false;
        List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
        WifiConfiguration jumpNetwork = null;
        // Look for a saved configuration matching the target AP
        if (wifiList != null) {
            for (int i = 0; i < wifiList.size(); i++) {
                WifiConfiguration wifi = wifiList.get(i);
                if (wifi.SSID != null) {
                    String strSSID = wifi.SSID;
                    if (wifi.SSID.indexOf("\"") == 0) {
                        s_SSID = strSSID.substring(1, strSSID.length() - 1);
                    } else {
                        s_SSID = strSSID;
                    }

                }
                if (wifi.BSSID != null && !wifi.BSSID.equalsIgnoreCase("any")) {
                    if (wifi.BSSID.equalsIgnoreCase(s_result.BSSID)) {
                        if (s_SSID.length() <= 0 || s_SSID.equals(s_result.SSID)) {
                            jumpNetwork = wifi;
                            break;
                        }
                    }
                } else if (s_SSID.length() > 0 && s_SSID.equals(s_result.SSID)) {
                    jumpNetwork = wifi;
                    break;
                }
            }
        }

        if (jumpNetwork != null) {
            // The saved configuration only signals that the AP is known. A fresh configuration is
            // built from the scan result and the provider's password. If the direct connect fails,
            // the configuration is rebuilt and the password-change path is tried.
            String passwordIn = RealtekWifiUtils.passwordProvider.getPassword(s_result);

            WifiConfiguration config_origin = RealtekWifiUtils.createWifiConfiguration(mWifiManager,
                    s_result, passwordIn);

            if (config_origin != null) {
                active = RealtekWifiUtils.connectWithConfiguration(appContext, mWifiManager,
                        config_origin, MAC, 0);
                if (!active) {
                    Logger.log("RealtekLinkManipulator", "changePasswordAndConnect_directly");
                    config_origin = RealtekWifiUtils.createWifiConfiguration(mWifiManager, s_result,
                            passwordIn);

                    if (config_origin != null) {
                        active = RealtekWifiUtils.connectWithPasswordChange(appContext, mWifiManager,
                                config_origin, MAC, 0);
                    }
                } else {
                    Logger.log("RealtekLinkManipulator", "Using wifi configuration");
                }
            } else {
                Logger.log("RealtekLinkManipulator", "config_origin = null");
            }
        }

        if (!active) {
            Logger.log("RealtekLinkManipulator", "To use new wifi configuration");

            // The setting's value, or 10 when it is absent, is passed unchanged to both
            // new-network connect helpers as startWifiSeq.
            int startWifiSeq = Settings.Secure.getInt(appContext.getContentResolver(),
                    "wifi_num_open_networks_kept", 10);

            Logger.log("RealtekLinkManipulator", "connectToNewNetwork");

            active = RealtekWifiUtils.connectNewNetwork(appContext, mWifiManager, s_result, MAC,
                    startWifiSeq);

            if (!active) {
                active = RealtekWifiUtils.connectNewNetworkFallback(appContext, mWifiManager,
                        s_result, MAC, startWifiSeq);

                // Toggle Wi-Fi off on every second failed attempt
                if (attempt % 2 == 0) {
                    if (!active) {
                        Logger.log("RealtekLinkManipulator", "wifiManager.setWifiEnabled(false)");
                        mWifiManager.setWifiEnabled(false);
                    }
                }
            }
        }

        if (!active) {
            Logger.log("RealtekLinkManipulator", "=======connect_specific_AP======= enableNetwork: " + String.valueOf(active));
        }

        NetworkInfo.DetailedState networkStateNow = DetailedState.IDLE;
        NetworkInfo.DetailedState networkStateBefore = DetailedState.IDLE;

        SupplicantState supplicantStateNow = SupplicantState.UNINITIALIZED;
        SupplicantState supplicantStateBefore = SupplicantState.UNINITIALIZED;

        int wait_time = 0;
        int wait_time_limit = waitLimit;

        int getIPretry = 0;

        int count_SCANNING = 0;
        int count_DISCONNECTED = 0;
        int count_OTHER = 0;
        int wait_state = 0;

        // Each pass sleeps 1 s, so wait_time counts roughly in seconds. With no resets, wait_state
        // reaches wait_time_limit after that many passes, for example 20 passes for waitLimit 20.
        // The loop also ends on supplicant COMPLETED, a stop request, 3 SCANNING polls, 3
        // DISCONNECTED polls, or more than 20 connecting or obtaining-IP polls.
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wait_time++;

            if (stopRequested) {
                break;
            }

            if (!mWifiManager.isWifiEnabled()) {
                Logger.log("RealtekLinkManipulator", "wifiManager.setWifiEnabled(true)");
                mWifiManager.setWifiEnabled(true);
            }

            mInfo = mWifiManager.getConnectionInfo();

            if (mInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                break;
            } else {
                NetworkInfo nInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                networkStateNow = nInfo.getDetailedState();

                supplicantStateNow = mWifiManager.getConnectionInfo().getSupplicantState();

                // Logs only when either state changes, so a stable state produces one line rather
                // than one line per second.
                if (networkStateBefore != networkStateNow
                        || supplicantStateBefore != supplicantStateNow) {
                    Logger.log("RealtekLinkManipulator", "connect AP=== wait"
                            + String.valueOf(wait_time) + " mWifi State: " + networkStateNow + " "
                            + supplicantStateNow + " " + WifiInfo.getDetailedStateOf(supplicantStateNow));
                    networkStateBefore = networkStateNow;
                    supplicantStateBefore = supplicantStateNow;
                }

                if (supplicantStateNow == SupplicantState.SCANNING
                        || WifiInfo.getDetailedStateOf(supplicantStateNow) == DetailedState.SCANNING) {
                    if (!mWifiManager.pingSupplicant()) {
                        Logger.log("RealtekLinkManipulator", "wifiManager.pingSupplicant():"
                                + mWifiManager.pingSupplicant());
                    }
                    count_SCANNING++;
                    if (count_SCANNING >= 3) {
                        break;
                    }
                }

                if (networkStateNow == DetailedState.DISCONNECTED) {
                    count_DISCONNECTED++;
                    if (count_DISCONNECTED >= 3) {
                        break;
                    }
                }

                // The test is true unless the network is DISCONNECTED and both supplicant checks
                // show SCANNING. The first two such polls reset wait_state. After that only the
                // connecting branch below resets it, and getIPretry caps those resets at 21
                // passes.
                if (networkStateNow != DetailedState.DISCONNECTED
                        || supplicantStateNow != SupplicantState.SCANNING
                        || WifiInfo.getDetailedStateOf(supplicantStateNow) != DetailedState.SCANNING) {
                    count_OTHER++;
                    if (count_OTHER < 3) {
                        wait_state = 0;
                    }
                }

                // Any connecting or IP-obtaining state restarts the wait_time_limit count. A slow
                // DHCP exchange therefore keeps the loop alive until getIPretry passes 20.
                if (networkStateNow == DetailedState.OBTAINING_IPADDR
                        || supplicantStateNow == SupplicantState.ASSOCIATING
                        || WifiInfo.getDetailedStateOf(supplicantStateNow) == DetailedState.OBTAINING_IPADDR
                        || WifiInfo.getDetailedStateOf(supplicantStateNow) == DetailedState.CONNECTING) {
                    Logger.log("RealtekLinkManipulator", "getIPretry:" + getIPretry
                            + " networkStateNow:" + networkStateNow + " "
                            + WifiInfo.getDetailedStateOf(supplicantStateNow));
                    getIPretry++;
                    if (getIPretry > 20) {
                        break;
                    }
                    wait_state = 0;
                }
            }

        } while (!isWifiConnected() && ++wait_state < wait_time_limit);

        // Checks which network the phone actually joined. Connecting to any other SSID clears
        // active, so the first success test below cannot pass, and the second needs the SSIDs to
        // match anyway.
        if (mWifiManager.getConnectionInfo().getSSID() != null) {
            s_SSID = mWifiManager.getConnectionInfo().getSSID();
            if (s_SSID.indexOf("\"") == 0) {
                s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
            }

            if (!s_result.SSID.equals(s_SSID)) {
                Logger.log("RealtekLinkManipulator", "s_result.SSID:" + s_result.SSID + " v.s. s_SSID:" + s_SSID);
                active = false;
            }
        }

        NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (active && mWifi.isConnected()) {
            Logger.log("RealtekLinkManipulator",
                    "SSID is " + s_SSID + " connection spend(" + wait_time + ")s");
            return true;
        }
        // mInfo holds the last state polled in the loop. If the stop flag ended the loop on its
        // first pass, it is still the state read before the connect attempts.
        if (mInfo.getSupplicantState() == SupplicantState.COMPLETED
                && s_result.SSID.equals(s_SSID)) {
            Logger.log("RealtekLinkManipulator",
                    "SSID is " + s_SSID + " connection spend(" + wait_time + ")s !!");
            return true;
        }
        Logger.log("RealtekLinkManipulator", "active:" + active + " mWifi.isConnected():"
                + mWifi.isConnected());

        Logger.log("RealtekLinkManipulator",
                "SSID is " + s_SSID + " connection spend(" + wait_time + ")s xxxxxxxxxx");
        return false;
    }

    /**
     * 2484 MHz maps to channel 14. Lower frequencies use 2.4 GHz spacing, for example (2437 -
     * 2407) / 5 = 6. Higher ones use 5 GHz numbering, for example 5180 / 5 - 1000 = 36.
     */
    int channelFromFrequency(int freq) {
        int channelNumber;

        if (freq == 2484) {
            channelNumber = 14;
        } else if (freq < 2484) {
            channelNumber = (freq - 2407) / 5;
        } else {
            channelNumber = freq / 5 - 1000;
        }
        return channelNumber;
    }

    /**
     * Connects to the device's soft AP and sends it the Wi-Fi profile.
     *
     * @return 1 when the profile was sent, -1 when it was not, -11 when no soft AP was found
     */
    @SuppressLint("NewApi")
    protected int configureSoftAp() {
        // Writes the same values that startLink wrote, so a call to this method that does not go
        // through startLink still sends a complete profile.
        RealtekProfile.profileSsid = ssid;
        RealtekProfile.profileMac = NetworkUtils.getWifiBssid(appContext);
        RealtekProfile.profilePassword = password;

        Logger.log("RealtekLinkManipulator",
                "====================Configure_softAP Start====================");

        ConnectivityManager connMgr = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        WifiManager mWifiManager = (WifiManager) appContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        long starttime = System.currentTimeMillis();

        // Cleared before the survey starts so that only a result from this run can end the wait
        // below.
        siteSurveyResult = "";

        int CfgDeviceNumber = deviceNumber;
        Logger.log("RealtekLinkManipulator", "cfgDeviceNumber: " + CfgDeviceNumber);
        simpleConfig.f();

        Logger.log("RealtekLinkManipulator", "!!!!!!!!!!!!!!!0. check if wifi is connected");

        int cfg_retry = 0;
        // Runs at most 10 passes of 1 s each while waiting for the home Wi-Fi. The method
        // continues whether or not the connection appears.
        while (cfg_retry++ < 10) {
            if (stopRequested) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi.getState() == NetworkInfo.State.CONNECTED && mWifi.isConnected()) {

                break;
            }
        }

        // Records the home network's IP and BSSID before the phone moves to the soft AP. The DHCP
        // check later compares against both to tell a new lease from the old connection.
        int WifiIp = mWifiManager.getConnectionInfo().getIpAddress();
        String WifiBssid = mWifiManager.getConnectionInfo().getBSSID();

        simpleConfig.a(CfgDeviceNumber, WifiIp);

        Logger.log("RealtekLinkManipulator", "!!!!!!!!!!!!!!!1. search DUT AP");

        // Wait up to 30 s for the site survey result delivered to the handler
        int cnt_300_100ms = 300;
        do {
            if (stopRequested) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        } while ((siteSurveyResult.length() == 0 && --cnt_300_100ms > 0));

        // A stop request during the survey wait also lands here when no result has arrived, giving
        // -11.
        if (siteSurveyResult.equals("ERROR") || siteSurveyResult.length() == 0) {
            Logger.log("RealtekLinkManipulator", "try to get scanResults fail");
            return -11;
        }

        // The value from simpleConfig.e() is used as the scan result of the soft AP to join. When
        // it is null, configuration ends with -11.
        ScanResult s_result = simpleConfig.e();

        int isConfiguring = -1;

        if (s_result == null) {
            return -11;
        }

        Logger.log("RealtekLinkManipulator", "!!!!!!!!!!!!!!!2. connect soft AP");

        DhcpInfo dhcpInfo = null;
        String softAp_bssid = "";

        String MAC = "";

        int fail_to_connect_retry = 0;

        // Runs up to 10 connect attempts, numbered 1 to 10 when passed to connectToSpecificAp. It
        // leaves early on a stop request or on a successful profile send. If no attempt sends the
        // profile, isConfiguring stays -1.
        do {
            if (stopRequested) {
                break;
            }
            Logger.log("RealtekLinkManipulator", ">>> CONNECT Count: " + String.valueOf(fail_to_connect_retry + 1));
            if (stopRequested) {
                break;
            }
            // Gives each attempt a limit of 20 polls and sets allow_QA_ap to true, so
            // connectToSpecificAp skips its early "already connected" return.
            if (connectToSpecificAp(s_result, "12345678", 20, true, fail_to_connect_retry + 1)) {

                // Runs up to 20 checks. Each check waits at most 30 x 250 ms = 7.5 s for a link,
                // then 500 ms before reading DHCP, so the worst case is about 160 s per connect
                // attempt. It leaves early once a full lease is seen on a different BSSID with a
                // different IP from the home network.
                int check_cnt = 0;
                do {
                    // Wait up to 30 x 250 ms for the connection
                    int wait_cnt = 0;
                    do {
                        if (isWifiConnected()) {
                            break;
                        } else {
                            wait_cnt++;
                        }
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (wait_cnt < 30);
                    Logger.log("RealtekLinkManipulator",
                            "===========(soft AP)checkConnected: " + ++check_cnt + "-"
                                    + (wait_cnt + 1) + " ===========");

                    // DHCP

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mWifiManager = (WifiManager) appContext
                            .getSystemService(Context.WIFI_SERVICE);

                    dhcpInfo = mWifiManager.getDhcpInfo();

                    softAp_bssid = mWifiManager.getConnectionInfo().getBSSID();
                    Logger.log("RealtekLinkManipulator", "softAp bssid: " + softAp_bssid);

                    if (softAp_bssid != null) {
                        // A lease counts as complete only when DNS, gateway, server and IP are all
                        // non-zero and the BSSID is present and not all zeros.
                        if (dhcpInfo.dns1 != 0 && dhcpInfo.gateway != 0
                                && dhcpInfo.serverAddress != 0 && dhcpInfo.ipAddress != 0
                                && softAp_bssid.length() > 0
                                && !softAp_bssid.equals("00:00:00:00:00:00")) {
                            Logger.log("RealtekLinkManipulator",
                                    "DNS 1: " + intToIpString(dhcpInfo.dns1));
                            Logger.log("RealtekLinkManipulator",
                                    "Server IP: "
                                            + intToIpString(dhcpInfo.serverAddress));
                            Logger.log("RealtekLinkManipulator",
                                    "Default Gateway: "
                                            + intToIpString(dhcpInfo.gateway));
                            Logger.log("RealtekLinkManipulator",
                                    "IP Address: " + intToIpString(dhcpInfo.ipAddress));
                            Logger.log("RealtekLinkManipulator", "Subnet Mask: "
                                    + intToIpString(dhcpInfo.netmask));

                            // Joined another AP and got a new lease
                            if (!softAp_bssid.equals(WifiBssid)
                                    && WifiIp != dhcpInfo.ipAddress) {
                                break;
                            }
                            if (!softAp_bssid.equals(WifiBssid)
                                    && WifiIp == dhcpInfo.ipAddress) {
                                Logger.log("RealtekLinkManipulator",
                                        "check renew IP!!!!!");
                            }
                        } else {

                            Logger.log("RealtekLinkManipulator", "Default Gateway: "
                                    + intToIpString(dhcpInfo.gateway));
                            Logger.log("RealtekLinkManipulator",
                                    "IP Address: " + intToIpString(dhcpInfo.ipAddress));
                            Logger.log("RealtekLinkManipulator", "softAp_bssid:"
                                    + softAp_bssid + "(" + softAp_bssid.length() + ")");

                        }
                    } else {
                        Logger.log("RealtekLinkManipulator", "softAp_bssid is null");
                    }

                    // Every second check, the 2nd, 4th and so on, asks Wi-Fi to reconnect so that
                    // a missing or old lease gets renewed.
                    if (check_cnt % 2 == 0) {
                        mWifiManager.reconnect();
                        Logger.log("RealtekLinkManipulator",
                                "reconnect for DHCP lease IP");
                    }

                } while (check_cnt < 20);

                String s_SSID = mWifiManager.getConnectionInfo().getSSID();

                if (s_SSID.indexOf("\"") == 0) {
                    s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
                }

                boolean host_connected = true;

                // The phone counts as on the device's AP only if the BSSID differs from the home
                // BSSID captured in startLink and the SSID starts with "@RSC". Otherwise MAC stays
                // as it was, and the loop moves on to the next attempt without sending the
                // profile.
                if (RealtekProfile.profileMac.equals(softAp_bssid)
                        || s_SSID.indexOf("@RSC") != 0) {
                    host_connected = false;
                } else {
                    MAC = softAp_bssid;
                }

                if (host_connected == false) {
                    Logger.log("RealtekLinkManipulator",
                            "The connected AP is remote AP("
                                    + mWifiManager.getConnectionInfo().getSSID()
                                    + ")!!! " + RealtekProfile.profileMac + " v.s. "
                                    + softAp_bssid);
                } else {
                    // MAC is null here when the last poll returned no BSSID, because softAp_bssid
                    // was null in that case.
                    if (MAC == null) {
                        Logger.log("RealtekLinkManipulator", "softAp BSSID is null");
                    } else {

                        Logger.log("RealtekLinkManipulator", "Soft AP:"
                                + mWifiManager.getConnectionInfo().getSSID());

                        Logger.log("RealtekLinkManipulator",
                                "DNS 1: " + intToIpString(dhcpInfo.dns1));
                        Logger.log("RealtekLinkManipulator",
                                "DNS 2: " + intToIpString(dhcpInfo.dns2));
                        Logger.log("RealtekLinkManipulator",
                                "Default Gateway: "
                                        + intToIpString(dhcpInfo.gateway));
                        Logger.log("RealtekLinkManipulator",
                                "IP Address: " + intToIpString(dhcpInfo.ipAddress));
                        Logger.log("RealtekLinkManipulator",
                                "Lease Time: " + dhcpInfo.leaseDuration);
                        Logger.log("RealtekLinkManipulator", "Subnet Mask: "
                                + intToIpString(dhcpInfo.netmask));
                        Logger.log("RealtekLinkManipulator",
                                "Server IP: "
                                        + intToIpString(dhcpInfo.serverAddress));

                        Logger.log("RealtekLinkManipulator", "softAp bssid: "
                                + softAp_bssid);
                        int serverIp = 0;

                        // When DHCP reports no server address, a fixed fallback address is sent in
                        // its place.
                        if (dhcpInfo.serverAddress == 0) {
                            serverIp = 267692224;
                        } else {
                            serverIp = dhcpInfo.serverAddress;
                        }
                        Logger.log("RealtekLinkManipulator", "!!!!!!!!!!!!!!!3. send profile");

                        Logger.log("RealtekLinkManipulator",
                                "Send: " + RealtekProfile.profileSsid
                                        + " BSSID:" + RealtekProfile.profileMac);
                        String result = simpleConfig.a(RealtekProfile.profileSsid, RealtekProfile.profilePassword, RealtekProfile.profileMac, profileExtra, serverIp, softAp_bssid);

                        // A non-empty returned string counts as a successful send. It sets the
                        // result to 1 and ends the retry loop. An empty string falls through to
                        // the next connect attempt.
                        if (result.length() > 0) {
                            isConfiguring = 1;
                            break;
                        } else {
                            Logger.log("RealtekLinkManipulator", "softAP_cmd_send FAIL !!!");
                        }
                    }
                }

            } else {
                Logger.log("RealtekLinkManipulator", "retry (" + String.valueOf(fail_to_connect_retry + 1) + ") to connect soft AP: " + s_result.SSID);
            }
        } while (++fail_to_connect_retry < 10);

        long endtime = System.currentTimeMillis();

        // When the clock reads earlier than the start time, the wrap formula is used. Otherwise
        // the elapsed time is the plain difference. The value is only logged, in whole seconds.
        if (endtime < starttime) {
            endtime = Long.MAX_VALUE - starttime + endtime;
        } else {
            endtime = endtime - starttime;
        }

        Logger.log("RealtekLinkManipulator", "====================Configure_softAP End================ spend " + endtime / 1000);

        return isConfiguring;
    }

    /**
     * Runs on the Looper of the thread that called init. Message 240 stores the site survey result
     * that the configureSoftAp thread is polling. Messages 6 and -1 make the same simpleConfig.j()
     * call that stopLink makes. Other message codes are ignored.
     */
    private class ConfigMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // profile ACK
                    // The message object is cast to a byte array and passed to RealtekProfile, so
                    // the library must send a byte[] with code 1.
                    RealtekProfile.onAckReceived((byte[]) msg.obj);

                    break;
                case 3: // profile deleted
                    Logger.log("MsgHandler", "Del Profile ACK");
                    RealtekProfile.deleteProfile();
                    break;
                case 240: // site survey finished
                    Logger.log("RealtekLinkManipulator", "SiteSurveyFinish!!!!");
                    siteSurveyResult = (String) msg.obj;
                    break;
                case -2:
                    Logger.log("MsgHandler", "Discovery timeout.");
                    break;
                case 6:
                    Logger.log("MsgHandler", "Config Finish");
                    simpleConfig.j();

                    break;
                case 0:
                    Logger.log("MsgHandler", "Config SuccessACK");

                    break;
                case -1:
                    Logger.log("MsgHandler", "Config Timeout");
                    simpleConfig.j();

                    break;
            }
        }
    }

    /**
     * Sleeps in 3 s steps until 45 s of wall time have passed, which is about 15 steps. When time
     * runs out and linking is still running, it reports a timeout and stops linking.
     */
    class ConnectTimeoutThread extends Thread {

        public boolean cancelled = false;

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long used = 0;
            while (used < timeoutMillis) {
                try {
                    if (cancelled) {
                        return;
                    }
                    Thread.sleep(3000);
                    used = System.currentTimeMillis() - start;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Checked again after the loop because stopLink may have cancelled the thread during
            // the last sleep.
            if (cancelled) {
                return;
            }
            Logger.log("RealtekLinkManipulator", "connect time out");
            // Reports the timeout only if linking is still running, so a device found by onDeviceFound
            // first suppresses it.
            if (running) {
                if (resultListener != null) {
                    resultListener.onTimeout();
                }
                stopLink();
            }
        }
    }

}
