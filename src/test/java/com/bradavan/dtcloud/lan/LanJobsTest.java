package com.bradavan.dtcloud.lan;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.DtPrivateCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.link.hf.HfLinker;
import com.bradavan.dtcloud.device.net.TcpRequest;
import com.bradavan.dtcloud.device.net.TcpRequestManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.renrolor.xlwsuite.XlwSuite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.lan.LanDevice;
import stubs.server.CloudBroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the LAN side of the SDK and of xlwsuite against the device stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.bradavan.dtcloud.device.link.realtek")
public class LanJobsTest {

    @Before
    public void setUp() {
        System.setProperty("dtcloud.lan.broadcast", "127.0.0.1");
        LanConfig.broadcastAddress = "127.0.0.1";
        LanConfig.apGateway = "127.0.0.1";
        LanConfig.apUrl = "http://127.0.0.1:18112/network";
        LanConfig.multicastPrefix = "127";
        LanDevice.start();
        LanDevice.reset();
        // the phone is on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifiInfo(LanDevice.networkSsid, "02:00:00:00:00:01", new byte[]{10, 0, 0, 20}));
        // init is not awaited here, and its Told is discarded.
        DtCloudManager.init(RuntimeEnvironment.getApplication(), new Told());
        // Sets uid 42 and token token42 directly instead of logging in.
        UserManager.setLoginInfo("42", "token42");
    }

    /** Records the first answer of any SDK callback as text. */
    static class Told implements DTIOperateCallback<Object>, DTIDeviceConnectCallback {
        final AtomicReference<Object> got = new AtomicReference<>();

        @Override
        public void onSuccess(Object o, int code) {
            // compareAndSet keeps only the first answer, so later or repeated callbacks are
            // ignored; a null success is stored as "ok" so that it is never mistaken for no
            // answer.
            got.compareAndSet(null, o == null ? "ok" : o);
        }

        @Override
        public void onFail(Object o, int code, String detail) {
            // Failures become "code message", as in 30100 followed by the SDK's text, which lets a
            // test compare a whole failure with one string.
            got.compareAndSet(null, code + " " + o);
        }

        @Override
        public void onSuccess(DTConnectedDevice device) {
            got.compareAndSet(null, device);
        }

        @Override
        public void onFail(int code, String msg) {
            got.compareAndSet(null, code + " " + msg);
        }

        /**
         * Polls every 50 ms while idling the main looper so that callbacks posted there run; on
         * timeout it returns null instead of failing, which leaves the verdict to the caller.
         */
        Object await(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            while (got.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            return got.get();
        }
    }

    private static Object link(int wifiType, String password) throws InterruptedException {
        Told told = new Told();
        DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), wifiType, 12, "me",
                LanDevice.networkSsid, password, told);
        return told.await(50000);
    }

    /** Waits for what a stand-in's own thread records. */
    private static void waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // Unlike Told.await, this does not idle the main looper, and it returns silently on
        // timeout, so the caller's assert reports the failure.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    /** What the threads that the steps start throw uncaught while the steps run. */
    private static List<Throwable> uncaughtDuring(Steps steps) throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // The default handler is swapped only while the steps run and is restored in finally;
        // threads that fail after that, or that have their own handler, are not counted.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return uncaught;
    }

    private static void assertLinked(String what, Object result) {
        // The message includes the result, so a failed link shows its failure text.
        assertTrue(what + ": " + result, result instanceof DTConnectedDevice);
        assertEquals(what, LanDevice.mac, ((DTConnectedDevice) result).getMac());
    }

    @Test
    public void espTouchLinksDeviceThenScanFindsItAndMessagesGoBothWays() throws Exception {
        // links stopped at once leave their result threads their own task to read
        assertEquals("[]", uncaughtDuring(() -> {
            // Forty start-stop pairs, 20 rounds of the two types, each link stopped right after it
            // starts.
            for (int i = 0; i < 20; i++) {
                for (int type : new int[]{DeviceManager.WIFI_LX, DeviceManager.WIFI_LX_LIANG_MING}) {
                    DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), type, 12, "me",
                            LanDevice.networkSsid, "wrong-password", new Told());
                    DeviceManager.stopDeviceMatchingNetwork();
                }
            }
            // The one-second wait lets the threads of those links finish, or fail, while the
            // handler is still installed.
            Thread.sleep(1000);
        }).toString());
        // a link with a wrong password, stopped in its data code, leaves the device able to read the next one
        DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), DeviceManager.WIFI_LX, 12, "me",
                LanDevice.networkSsid, "wrong-password", new Told());
        Thread.sleep(4000);
        DeviceManager.stopDeviceMatchingNetwork();
        assertLinked("esptouch", link(DeviceManager.WIFI_LX, LanDevice.networkPassword));
        assertTrue(LanDevice.received.contains("joined via esptouch"));
        Told found = new Told();
        DeviceManager.startSearchDevice(0, found);
        assertLinked("scan", found.await(10000));
        DeviceManager.stopSearchDevice();
        // Once the scan has reported the device, its state reads near online.
        assertTrue(DeviceManager.getDevicesState(LanDevice.mac).isNearOnline());
        Told apSearch = new Told();
        DeviceManager.startApSearch(apSearch);
        assertLinked("ap search", apSearch.await(10000));
        DeviceManager.stopApSearch();

        Told answer = new Told();
        // Action 2 gets "ok" back, and the device's last record starts with the same "15:" header
        // that action 1's does.
        DeviceManager.sendAliveMessage(LanDevice.mac, "0101", "0A0B", 2, answer);
        assertEquals("ok", answer.await(10000));
        assertTrue(LanDevice.received.get(LanDevice.received.size() - 1).startsWith("15:"));
        Told once = new Told();
        DeviceManager.sendMessage(LanDevice.mac, "0101", "0A0B", 1, once);
        assertEquals("ok", once.await(10000));
        // action 1: the text header (length, flag, hex of the default id) before the AA frame as text
        assertTrue(LanDevice.received.get(LanDevice.received.size() - 1).startsWith("15:0d013130303030303030303031AA"));

        final AtomicReference<String> notice = new AtomicReference<>();
        DTIDeviceMessageCallback listener = new DTIDeviceMessageCallback() {
            @Override
            public void onMessageReceive(String mac, String msgType, byte[] data) {
                notice.set(mac + " " + msgType + " " + data.length);
            }
        };
        DeviceManager.registerDeviceMessageCallback(listener);
        try {
            // The device sends an unsolicited 6001 notice with two bytes, and the listener sees
            // its MAC, its type and the data length.
            LanDevice.notice("6001", new byte[]{5, 6});
            waitUntil(() -> notice.get() != null, 5000);
            assertEquals(LanDevice.mac + " 6001 2", notice.get());
        } finally {
            DeviceManager.unregisterDeviceMessageCallback(listener);
        }
    }

    @Test
    public void aKeptConnectionThatTheDeviceClosesIsOpenedAgain() throws Exception {
        // a near device that answers each connection once and then closes it
        try (ServerSocket device = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.2"))) {
            // Each accepted connection gets one read and one fixed reply and is then closed by
            // try-with-resources; closing the server socket makes accept throw, which ends the
            // thread.
            Thread answering = new Thread(() -> {
                while (true) {
                    try (Socket s = device.accept()) {
                        s.getInputStream().read(new byte[2048]);
                        s.getOutputStream().write("k1$00EE00EE00EE".getBytes());
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            answering.setDaemon(true);
            answering.start();
            DeviceStateManager.getInstance().markDeviceNear("00EE00EE00EE", "127.0.0.2");
            for (int i = 0; i < 2; i++) {
                Told answer = new Told();
                DeviceManager.sendAliveMessage("00EE00EE00EE", "0101", "0A0B", 2, answer);
                // The second send must succeed even though the device closed the connection after
                // the first answer.
                assertEquals("answer " + i, "ok", answer.await(5000));
                Thread.sleep(300);
            }
        } finally {
            TcpRequestManager.getInstance().clearAllSockets();
        }
    }

    @Test
    public void everyWifiTypeHandsTheNetworkToTheDevice() throws Exception {
        // Each row pairs a wifi type with the method name that the device records on joining, as
        // in "joined via hf".
        Object[][] types = {{DeviceManager.WIFI_QK, "easylink"}, {DeviceManager.WIFI_HF, "hf"},
                {DeviceManager.WIFI_MWR, "multicast"}, {DeviceManager.WIFI_6060, "xlw"}, {DeviceManager.WIFI_XLW_6060, "xlw"},
                {DeviceManager.WIFI_LX_LIANG_MING, "esptouch"}, {DeviceManager.WIFI_MWR_AP, "ap-http"},
                {DeviceManager.WIFI_BX_SMART, "cipher"}, {DeviceManager.WIFI_LIAN_SHENG_DE, "oneshot"}};
        for (Object[] type : types) {
            // Resetting before each link means a "joined via" record can only come from that link.
            LanDevice.reset();
            assertLinked("wifiType " + type[0], link((Integer) type[0], LanDevice.networkPassword));
            assertTrue(type[1] + " " + LanDevice.received, LanDevice.received.contains("joined via " + type[1]));
        }

        // a quick restart of the HF link leaves one sender; its TCP port held elsewhere ends its server quietly
        LanDevice.reset();
        // A one-element array, since the lambda can only write to effectively final locals.
        long[] senders = new long[1];
        assertEquals("[]", uncaughtDuring(() -> {
            try (ServerSocket held = new ServerSocket(8209, 10, InetAddress.getLoopbackAddress())) {
                for (int i = 0; i < 2; i++) {
                    DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), DeviceManager.WIFI_HF, 12,
                            "me", LanDevice.networkSsid, "wrong-password", new Told());
                }
                // Counts sender threads across the whole JVM by their type, from
                // Thread.getAllStackTraces.
                senders[0] = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof HfLinker.UdpSender).count();
                Thread.sleep(500);
                DeviceManager.stopDeviceMatchingNetwork();
            }
        }).toString());
        assertEquals(1, senders[0]);

        LanDevice.reset();
        Thread radio = softApRadio();
        try {
            // a soft-AP link stopped before its site survey leaves the phone on its network and the device unjoined
            DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), DeviceManager.WIFI_REAlTEK_8711, 12,
                    "me", LanDevice.networkSsid, LanDevice.networkPassword, new Told());
            Thread.sleep(300);
            DeviceManager.stopDeviceMatchingNetwork();
            new Told().await(8000); // the main looper runs meanwhile, as it does for a link
            WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            // One string comparison checks both that the phone is back on the home network, with
            // quotes removed, and that the device never joined.
            assertEquals(LanDevice.networkSsid + " false", wm.getConnectionInfo().getSSID().replace("\"", "") + " "
                    + LanDevice.received.contains("joined via realtek"));
            // The full soft-AP link then runs, with the radio thread moving the phone onto the
            // @RSC network when asked.
            assertLinked("realtek soft AP", link(DeviceManager.WIFI_REAlTEK_8711, LanDevice.networkPassword));
            assertTrue(LanDevice.received.contains("joined via realtek"));
        } finally {
            // Interrupting ends the radio thread, either through its loop check or through its
            // sleep.
            radio.interrupt();
        }

        LanDevice.reset();
        Told ap = new Told();
        // In AP mode the device joins over TCP and then records "over:7008", which can land after
        // the callback, hence the extra wait below.
        DeviceManager.startApModeMatchingNetwork(RuntimeEnvironment.getApplication(), 100, 12, false, "me",
                LanDevice.networkSsid, LanDevice.networkPassword, ap);
        assertLinked("ap mode", ap.await(30000));
        waitUntil(() -> LanDevice.received.contains("over:7008"), 10000);
        assertTrue(LanDevice.received.toString(),
                LanDevice.received.contains("joined via ap-tcp") && LanDevice.received.contains("over:7008"));

        LanDevice.reset();
        Told shared = new Told();
        // The private-cloud pairing takes a token where the other calls take a name, and it must
        // still report the device.
        DtPrivateCloudManager.startDeviceMatching(RuntimeEnvironment.getApplication(), DeviceManager.WIFI_LX, 12,
                LanDevice.networkSsid, LanDevice.networkPassword, "token", shared);
        assertLinked("private cloud", shared.await(30000));

        LanDevice.reset();
        Told domain = new Told();
        // The current service address is saved and put back in finally, since it is global SDK
        // state.
        String serviceIp = DtCloudManager.getServiceIp();
        DtCloudManager.setServiceIp(CloudBroker.ADDRESS); // an address under 16 bytes
        try {
            DeviceManager.startDeviceMatchingNetworkServeDomain(RuntimeEnvironment.getApplication(),
                    DeviceManager.WIFI_LX, 12, false, "me", LanDevice.networkSsid, LanDevice.networkPassword, domain);
            assertLinked("serve domain", domain.await(30000));
            assertEquals(CloudBroker.ADDRESS, LanDevice.serverHost);
        } finally {
            DtCloudManager.setServiceIp(serviceIp);
        }
    }

    /**
     * Plays the phone's Wi-Fi for the Realtek soft-AP flow: the device's "@RSC" AP in the scan
     * results, and a move onto that AP once the phone enables it.
     */
    private static Thread softApRadio() throws Exception {
        final WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        final ShadowWifiManager shadow = shadowOf(wm);
        // The scan results hold only the soft AP: an @RSC SSID, an open network flag and a 2.4 GHz
        // frequency.
        ScanResult softAp = new ScanResult();
        softAp.SSID = "@RSC-device";
        softAp.BSSID = "02:00:00:00:00:02";
        softAp.capabilities = "[ESS]";
        softAp.frequency = 2412;
        shadow.setScanResults(java.util.Collections.singletonList(softAp));
        Thread radio = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Every 50 ms the thread checks the network last enabled through the shadow; when
                // that is a configured @RSC network and the phone is not on it yet, it switches
                // the connection info and DHCP data to the soft AP.
                android.util.Pair<Integer, Boolean> enabled = shadow.getLastEnabledNetwork();
                for (WifiConfiguration c : wm.getConfiguredNetworks()) {
                    // The check that the phone is not already on the soft AP keeps the switch from
                    // repeating on each pass.
                    if (enabled != null && c.networkId == enabled.first && c.SSID.contains("@RSC")
                            && !wm.getConnectionInfo().getSSID().contains("@RSC")) {
                        shadow.setConnectionInfo(wifiInfo("@RSC-device", softAp.BSSID, new byte[]{(byte) 192, (byte) 168, 1, 2}));
                        DhcpInfo dhcp = new DhcpInfo();
                        // DhcpInfo holds addresses as ints; the gateway, server and DNS share one
                        // value for the soft AP.
                        dhcp.ipAddress = 0x0201A8C0;
                        dhcp.gateway = dhcp.serverAddress = dhcp.dns1 = 0x0101A8C0;
                        shadow.setDhcpInfo(dhcp);
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        radio.start();
        return radio;
    }

    private static WifiInfo wifiInfo(String ssid, String bssid, byte[] ip) {
        // Builds the WifiInfo through its shadow, with supplicant state COMPLETED so that it reads
        // as an associated connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        try {
            shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(ip));
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        return info;
    }

    @Test
    public void aLinkThatFindsNoDeviceTimesOut() throws Exception {
        assertEquals(LanDevice.received.toString(), "30100 连接超时", link(DeviceManager.WIFI_QK, "wrong-password"));
        assertTrue(!LanDevice.joined);
    }

    @Test
    public void firmwareIsCheckedAndUpgradedOverTheLanAndASilentDeviceTimesOut() throws Exception {
        String mac = LanDevice.mac;
        // TcpRequest.timeout and LanDevice.mac are global, so both are saved here and restored in
        // finally.
        int timeout = TcpRequest.timeout;
        // A MAC that the SDK has not yet seen, so the first upgrade call finds no near device.
        LanDevice.mac = "00CC00CC00CC";
        try {
            Told far = new Told();
            DeviceManager.firmwareUpgrade(LanDevice.mac, 1, (DTIOperateCallback) far);
            // The unknown device fails with code -2 and the SDK's not-near text.
            assertEquals("-2 设备近场不在线", far.await(1000));

            // a device not seen before becomes near through the SDK's own background scan
            LanDevice.joined = true;
            // After joined is set, the state appears once the background scan finds the device,
            // within 15 s.
            waitUntil(() -> DeviceManager.getDevicesState(LanDevice.mac) != null, 15000);
            assertTrue(DeviceManager.getDevicesState(LanDevice.mac).isNearOnline());

            // each version's download: its start, then the end that the device reports
            for (int version : new int[]{2, 1}) {
                List<String> progress = new CopyOnWriteArrayList<>();
                DeviceManager.firmwareUpgrade(LanDevice.mac, 2, version, (DTIOperateCallback) new Told() {
                    @Override
                    public void onSuccess(Object o, int code) {
                        DTFirmwareUpgradeResult r = (DTFirmwareUpgradeResult) o;
                        progress.add(r.getType() + ":" + r.getResult());
                    }
                });
                // Each entry is type:result, and action 2 gives type 2 for both the start and the
                // completion.
                waitUntil(() -> progress.size() == 2, 10000);
                assertEquals("v" + version, Arrays.asList("2:" + DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START,
                        "2:" + DTFirmwareUpgradeResult.RESULT_DOWNLOAD_OK), progress);
            }

            // Columns are version, action, expected type and expected result; both versions with
            // action 1 report type 1 and a newer version.
            int[][] cases = {{2, 1, 1, DTFirmwareUpgradeResult.RESULT_HAS_NEW_VERSION},
                    {1, 1, 1, DTFirmwareUpgradeResult.RESULT_HAS_NEW_VERSION}};
            for (int[] c : cases) {
                Told told = new Told();
                // The arguments go action first and then version, so c[1] comes before c[0].
                DeviceManager.firmwareUpgrade(LanDevice.mac, c[1], c[0], (DTIOperateCallback) told);
                Object r = told.await(10000);
                assertTrue("v" + c[0] + " action " + c[1] + ": " + r, r instanceof DTFirmwareUpgradeResult);
                assertEquals(c[2], ((DTFirmwareUpgradeResult) r).getType());
                assertEquals(c[3], ((DTFirmwareUpgradeResult) r).getResult());
            }

            // A 500 ms request timeout with a muted device makes the next call fail with -1 well
            // inside the 10 s await.
            TcpRequest.timeout = 500;
            LanDevice.mute = true;
            Told silent = new Told();
            DeviceManager.firmwareUpgrade(LanDevice.mac, 1, 2, (DTIOperateCallback) silent);
            assertEquals("-1 设备请求超时", silent.await(10000));
        } finally {
            TcpRequest.timeout = timeout;
            LanDevice.mac = mac;
        }
    }

    @Test
    public void xlwSuiteConfiguresSearchesAndUpgradesADevice() throws Exception {
        final AtomicReference<String> smart = new AtomicReference<>(), search = new AtomicReference<>();
        // Both listener callbacks only store text, which awaitText polls for.
        XlwSuite suite = XlwSuite.getInstance();
        suite.SetXlwSuiteListener(new XlwSuite.XlwSuiteListener() {
            @Override
            public void onSmartFound(String mac, String ip, String ver, String cap, String ext) {
                smart.set(mac + " " + ip);
            }

            @Override
            public void onSearchFound(String mac, String ip, String ver, String cap, String ext) {
                search.set(mac + " " + ip + " " + ver);
            }
        });
        String expected = LanDevice.mac + " 127.0.0.1";
        suite.SmartConfigV3_Start(LanDevice.networkSsid, LanDevice.networkPassword, 20000);
        assertEquals("v3", expected, awaitText(smart));
        suite.SmartConfigStop();

        LanDevice.reset();
        // Clearing smart makes the v5 run report afresh rather than reuse the v3 answer.
        smart.set(null);
        suite.SmartConfigOnlineListen(0);
        suite.SmartConfigV5_Start(LanDevice.networkSsid, LanDevice.networkPassword, 20000);
        assertEquals("v5", expected, awaitText(smart));
        suite.SmartConfigStop();

        suite.DeviceSearch();
        // A search also reports the firmware version after the MAC and the address.
        assertEquals(expected + " " + LanDevice.firmwareVersion, awaitText(search));

        suite.DeviceUpgrade("127.0.0.1", "http://127.0.0.1:18080/firmware.bin");
        // an upgrade started again while the first is running sends its own request, which the device acknowledges (2)
        waitUntil(() -> suite.DeviceUpgradeProgress() >= 2, 15000);
        suite.DeviceUpgrade("127.0.0.1", "http://127.0.0.1:18080/firmware.bin");
        // After the second request, progress reads 2 again, and only then does the download run on
        // to 100.
        waitUntil(() -> suite.DeviceUpgradeProgress() == 2, 5000);
        assertEquals(2, suite.DeviceUpgradeProgress());
        waitUntil(() -> suite.DeviceUpgradeProgress() >= 100, 15000);
        assertEquals(100, suite.DeviceUpgradeProgress());

        // an empty address ends the upgrade with an error
        suite.DeviceUpgrade("127.0.0.1", "");
        // Progress turns negative on error, and the wait ends as soon as it does.
        waitUntil(() -> suite.DeviceUpgradeProgress() < 0, 5000);
        assertTrue("progress " + suite.DeviceUpgradeProgress(), suite.DeviceUpgradeProgress() < 0);
    }

    private static String awaitText(AtomicReference<String> ref) throws InterruptedException {
        // Waits up to 20 s while idling the main looper, and returns null on timeout so that the
        // assert shows it.
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ref.get();
    }
}
