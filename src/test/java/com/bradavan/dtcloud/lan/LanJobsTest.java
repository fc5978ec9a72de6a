package com.bradavan.dtcloud.lan;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.lan.LanDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the LAN side of the SDK against the device stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanJobsTest {

    @Before
    public void setUp() {
        LanConfig.broadcastAddress = "127.0.0.1";
        LanConfig.apGateway = "127.0.0.1";
        System.setProperty("dtcloud.lan.broadcast", "127.0.0.1");
        LanDevice.start();
        LanDevice.reset();
        DtCloudManager.init(RuntimeEnvironment.getApplication(), new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int code) {
            }

            @Override
            public void onFail(Object o, int code, String detail) {
            }
        });
        UserManager.setLoginInfo("42", "token42");
    }

    private static <T> T await(AtomicReference<T> ref, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ref.get();
    }

    @Test
    public void espTouchLinksDeviceThenScanFindsItAndMessagesReachIt() throws Exception {
        final AtomicReference<Object> linked = new AtomicReference<>();
        DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), DeviceManager.WIFI_LX,
                12, "me", LanDevice.networkSsid, LanDevice.networkPassword, new DTIDeviceConnectCallback() {
                    @Override
                    public void onSuccess(DTConnectedDevice device) {
                        linked.set(device);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        linked.set(code);
                    }
                });
        Object result = await(linked, 30000);
        assertTrue("linked: " + result, result instanceof DTConnectedDevice);
        assertEquals(LanDevice.mac, ((DTConnectedDevice) result).getMac());

        final AtomicReference<DTConnectedDevice> found = new AtomicReference<>();
        DeviceManager.startSearchDevice(0, new DTIDeviceConnectCallback() {
            @Override
            public void onSuccess(DTConnectedDevice device) {
                found.set(device);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        assertNotNull(await(found, 10000));
        DeviceManager.stopSearchDevice();
        assertTrue(DeviceManager.getDevicesState(LanDevice.mac).isNearOnline());

        final AtomicReference<Object> answer = new AtomicReference<>();
        DeviceManager.sendAliveMessage(LanDevice.mac, "0101", "0A0B", 2, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int code) {
                answer.set("ok");
            }

            @Override
            public void onFail(Object o, int code, String detail) {
                answer.set(code);
            }
        });
        assertEquals("ok", await(answer, 10000));
        assertTrue(LanDevice.received.get(LanDevice.received.size() - 1).startsWith("15:"));
    }
}
