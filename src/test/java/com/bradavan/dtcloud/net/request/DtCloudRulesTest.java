/*
 * Checks the cloud rules against stub servers. Every test first calls init, which starts the
 * stubs, points DtCloudManager at them and waits for the init callback. Told turns each callback
 * into a string in a thread-safe list. Its await pumps the stub runner and the main looper until
 * an entry arrives, then removes the oldest. The tests cover request signing, EE and AA frames and
 * the packet parsers, error codes, token expiry and firmware-upgrade timeouts. Static state such
 * as the login, device state and TcpRequest.timeout is restored in finally blocks.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.net.FirmwareUpgradeRequest;
import com.bradavan.dtcloud.device.net.FirmwareUpgrader;
import com.bradavan.dtcloud.device.net.TcpRequest;
import com.bradavan.dtcloud.device.packet.MqttPacket;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.device.protocol.DevicePacket;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTIUserMessageCallback;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.PacketBuilder;
import com.bradavan.dtcloud.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.host.ServiceRunner;
import stubs.server.CloudBroker;
import stubs.server.DtCloudApi;
import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The rules the cloud jobs rest on: signing, frames, error codes and the token change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DtCloudRulesTest {

    /** Collects what the callbacks were told. */
    private static final class Told implements DTIOperateCallback<Object>, DTIDeviceConnectCallback, DTIUserMessageCallback {
        /**
         * A copy-on-write list lets callbacks add entries from other threads while await and the
         * tests read it.
         */
        final List<String> what = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override public void onSuccess(Object result, int code) { what.add("ok " + code); }
        @Override public void onFail(Object errMsg, int code, String detail) { what.add(code + " " + errMsg); }
        @Override public void onSuccess(DTConnectedDevice device) { what.add("bound"); }
        @Override public void onFail(int code, String msg) { what.add(code + " bind"); }
        @Override public void onReceivedMessage(String message) { what.add("message " + message); }
        @Override public void onTokenHasExpired(String account, String token) { what.add("expired " + account + " " + token); }

        /**
         * Fails after 10 s with no answer. Each call consumes exactly one entry, in arrival order.
         */
        String await() {
            long end = System.currentTimeMillis() + 10000;
            while (what.isEmpty()) {
                if (System.currentTimeMillis() > end) fail("no answer");
                // Runs pending stub-server work and then main-looper tasks, so callbacks posted to
                // either get delivered.
                ServiceRunner.pump();
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            return what.remove(0);
        }
    }

    private static void init() {
        StubServer.start();
        com.bradavan.dtcloud.device.LanConfig.broadcastAddress = "127.0.0.1";
        DtCloudManager.setUrlTest(DtCloudApi.BASE_URL);
        DtCloudManager.setServiceIp(CloudBroker.ADDRESS);
        Told told = new Told();
        DtCloudManager.init(RuntimeEnvironment.getApplication(), told);
        // A successful init reports code 0 through the two-argument onSuccess.
        assertEquals("ok 0", told.await());
    }

    @Test
    public void signSortsKeysDropsEmptyValuesAndEndsWithTheAppKey() {
        init();
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        params.put("Z", "9");
        params.put("enterprise_pid", "0");
        params.put("enterprise_id", "21001");
        // Keys sort by character code, so "Z" comes before "a". The empty "c" is dropped and
        // "key=" with the app key is appended last.
        String signed = "Z=9&a=1&b=2&enterprise_id=21001&enterprise_pid=0&key=0123456789abcdef";
        assertEquals(SignUtil.sign(signed), new CheckUpdateRequest().buildSign(params));
        // This is the standard MD5 test vector for "abc", which confirms that sign is a
        // lowercase-hex MD5.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.sign("abc"));
    }

    @Test
    public void framesAreBuiltAndReadBackByTheParsers() {
        init();
        byte[] ee = ByteUtils.hexToBytes(PacketBuilder.buildFrameEE("7801", "01"));
        // The message type "7801" and body "01" give a 9-byte frame, and bytes 2 and 3 hold that
        // length big-endian.
        assertEquals(9, ee.length);
        assertEquals(0x0009, ((ee[2] & 0xff) << 8) | (ee[3] & 0xff));
        int sum = 0;
        for (byte b : ee) sum += b;
        // The byte sum is zero mod 256, so the checksum byte is expected to cancel the rest of the
        // frame.
        assertEquals(0, sum & 0xff);
        DevicePacket packet = new DevicePacket("dt2014/app/AB12CD", ee, 104);
        packet.parse();
        // The MAC comes from the topic's last segment, not from the frame.
        assertEquals("AB12CD", packet.mac);
        assertEquals("7801", packet.msgType);
        assertArrayEquals(new byte[]{1}, packet.body);

        String aa = PacketBuilder.buildFrameAA("1", "0a0b");
        assertEquals("AA13", aa.substring(0, 4));
        // "0001" at hex characters 24 to 27 is the first argument padded to two bytes, and the
        // body starts at character 32.
        assertEquals("0001", aa.substring(24, 28));
        assertEquals("0a0b", aa.substring(32, 36));
        sum = 0;
        for (byte b : ByteUtils.hexToBytes(aa)) sum += b;
        assertEquals(0, sum & 0xff);

        // Key/value text with k0 parses as type 3 and text without it as type 1. A leading 'T','T'
        // gives subType 102, an EE frame 104, and ASCII "AA1300" 101.
        assertEquals(3, mqtt("k0$6&k1$AB&k5$1".getBytes()).type);
        assertEquals(1, mqtt("k1$AB&k2$x".getBytes()).type);
        assertEquals(102, mqtt(new byte[]{'T', 'T', 0}).subType);
        assertEquals(104, mqtt(ee).subType);
        assertEquals(101, mqtt("AA1300".getBytes()).subType);

        UserManager.setLoginInfo("42", "t");
        // With uid "42", the expected bytes are 'T','T', 4, the uid's ASCII digits, 1, then the
        // payload byte 9.
        assertArrayEquals(new byte[]{0x54, 0x54, 4, '4', '2', 1, 9}, PacketBuilder.prependUid(new byte[]{9}));
        // Clears the static login so later tests start logged out.
        UserManager.logoutUser();
    }

    private static MqttPacket mqtt(byte[] data) {
        MqttPacket packet = new MqttPacket(data);
        packet.parse();
        return packet;
    }

    @Test
    public void errorCodesTellServerTransportAndDeviceFailuresApart() {
        init();
        Told told = new Told();
        // nanoTime makes the account name unique, so the stub answers with its bad-credentials
        // code 100002.
        UserManager.loginUser("nobody-" + System.nanoTime(), "x", (DTIOperateCallback) told);
        assertEquals("100002 wrong username or password", told.await());

        DeviceManager.sendMessage("00AA00AA00AA", "6001", "01", 2, told);
        assertEquals("-1 设备不在线", told.await());
        DeviceManager.gprsFirmwareUpgrade("00AA00AA00AA", 1, (DTIOperateCallback) told);
        // The same device-side message carries -1 from sendMessage and -2 from the upgrade.
        assertEquals("-2 设备不在线", told.await());

        try {
            // The tests expect no HTTP answer from this address. The transport failure then shows
            // up as 404 for a plain request and as 30101 for binding.
            DtCloudManager.setUrlTest("http://127.0.0.1:9/index.php/");
            UserManager.getRegisterVcode("13900000001", (DTIOperateCallback) told);
            assertEquals("404 网络连接错误", told.await());
            DeviceManager.bindDeviceBySearch("00AA00AA00AA", 1, "x", told);
            assertEquals("30101 bind", told.await());
        } finally {
            DtCloudManager.setUrlTest(DtCloudApi.BASE_URL);
        }

        // a near device that takes connections but does not answer: past the 30 that wait, a send fails at once
        try (ServerSocket silent = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.2"))) {
            // Makes the device reachable at the silent socket's address, so sends go over the LAN
            // instead of the cloud.
            DeviceStateManager.getInstance().markDeviceNear("00DD00DD00DD", "127.0.0.2");
            for (int i = 0; i < 32; i++) {
                DeviceManager.sendMessage("00DD00DD00DD", "6001", "01", 2, told);
            }
            // The first answer to arrive is expected to be 257 from the sends refused at once.
            assertEquals("257 执行错误", told.await());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Waits for the remaining 31 answers, so the test ends only after every send has reported.
        for (int i = 1; i < 32; i++) {
            told.await();
        }
    }

    @Test
    public void onlyANewTokenOnTheUsersOwnTopicReportsExpiry() {
        init();
        Told told = new Told();
        UserManager.registerUserMessageCallback(told);
        try {
            UserManager.setLoginInfo("7", "old");
            // The same token on the user's own topic reports nothing.
            UserManager.handleUserMessage("dt2014/toothbrush/7", "{\"token\":\"old\"}");
            // A new token on another user's topic reports nothing.
            UserManager.handleUserMessage("dt2014/toothbrush/8", "{\"token\":\"new\"}");
            UserManager.handleUserMessage("dt2014/toothbrush/7", "{\"token\":\"new\"}");
            UserManager.handleUserMessage("dt2014/toothbrush/7", "{\"text\":\"hi\"}");
            // The list is read directly instead of through await, so these callbacks are expected
            // to arrive synchronously.
            assertEquals("[expired 7 new, message {\"text\":\"hi\"}]", told.what.toString());
        } finally {
            UserManager.unregisterUserMessageCallback(told);
            UserManager.logoutUser();
        }
    }

    @Test
    public void anUpgradeStartedAgainKeepsOnlyItsOwnTimeout() throws Exception {
        init();
        int timeout = TcpRequest.timeout;
        Told told = new Told();
        // The original value was saved above and is restored in finally, because the field is
        // static and shared with other tests.
        TcpRequest.timeout = 2000;
        FirmwareUpgrader upgrader = new FirmwareUpgrader("00BB00BB00BB", "9", 1);
        FirmwareUpgradeRequest request = new FirmwareUpgradeRequest("00BB00BB00BB", "127.0.0.3", "9", 1, 2);
        try {
            UserManager.setLoginInfo("9", "t");
            upgrader.startVersionCheck((DTIOperateCallback) told);
            request.startVersionCheck((DTIOperateCallback) told);
            // One "7801" result answers both version checks, which gives the two "ok 0" below.
            FirmwareUpgradeManager.getInstance().notifyResult(
                    DTFirmwareUpgradeResult.instance("00BB00BB00BB", "7801", new byte[]{1}));
            assertEquals("ok 0", told.await());
            assertEquals("ok 0", told.await());
            // The downloads restart 1.5 s after the version checks, so the earlier sessions'
            // timers are still pending.
            Thread.sleep(1500);
            upgrader.startDownload((DTIOperateCallback) told);
            request.startDownload((DTIOperateCallback) told);
            // past the first sessions' 3 s timeouts, before the second ones'
            Thread.sleep(2000);
            // Nothing may be reported at about 3.5 s, so restarting must cancel the earlier
            // timers.
            assertEquals("[]", told.what.toString());
        } finally {
            upgrader.cancelUpgrade();
            request.cancelUpgrade();
            TcpRequest.timeout = timeout;
            UserManager.logoutUser();
        }
    }

    @Test
    public void anUpgradeThatTimesOutFailsOnceAndDropsLateAnswers() throws Exception {
        init();
        int timeout = TcpRequest.timeout;
        Told told = new Told();
        try {
            TcpRequest.timeout = 200;
            UserManager.setLoginInfo("9", "t");
            // Marks the device online so the upgrade gets past the offline check that returned -2
            // above.
            DeviceManager.setDeviceState("00BB00BB00BB", true);
            DeviceManager.gprsFirmwareUpgrade("00BB00BB00BB", 1, (DTIOperateCallback) told);
            // With a 200 ms timeout, the upgrade fails once with -1.
            assertEquals("-1 设备请求超时", told.await());
            FirmwareUpgradeManager.getInstance().notifyResult(
                    DTFirmwareUpgradeResult.instance("00BB00BB00BB", "7801", new byte[]{1}));
            // Waits past the timeout and runs the looper, so that any late callback would show up
            // in the list.
            Thread.sleep(300);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("[]", told.what.toString());
        } finally {
            TcpRequest.timeout = timeout;
            DeviceManager.setDeviceState("00BB00BB00BB", false);
            UserManager.logoutUser();
        }
    }
}
