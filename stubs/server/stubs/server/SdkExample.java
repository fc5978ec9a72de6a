// Example of the device-cloud SDK against the stand-ins (cloud API, broker, a cloud device, a LAN device); run as the README says.
package stubs.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.dtcloud.util.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import stubs.host.ServiceRunner;
import stubs.lan.LanDevice;

import static org.robolectric.Shadows.shadowOf;

/** mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // 1. The stand-ins, and the SDK pointed at them; app id and key come from the manifest.
        StubServer.start();
        DtCloudManager.setUrlTest(DtCloudApi.BASE_URL);
        DtCloudManager.setServiceIp(CloudBroker.ADDRESS);
        DtCloudManager.init(RuntimeEnvironment.getApplication(), new Step<>("init"));
        waitFor("init");

        // 2. Register with the code the cloud "texts", then log in (this also opens the user's push topic).
        String phone = "13800001234";
        UserManager.getRegisterVcode(phone, new Step<>("code sent"));
        waitFor("code sent");
        UserManager.registerUser(phone, "secret", DtCloudApi.lastCode(phone), new Step<>("registered"));
        waitFor("registered");
        UserManager.loginUser(phone, "secret", new Step<>("logged in"));
        waitFor("logged in");

        // 3. A device on the cloud: bind it, list the user's devices.
        String mac = "A0B1C2D3E4F6";
        try (CloudDevice device = new CloudDevice(mac)) {
            DeviceManager.bindDeviceBySearch(mac, 1, "Bathroom brush", new Found("bound"));
            waitFor("bound");
            DeviceManager.getBindDevices(new Step<UserDevicesResult>("listed") {
                @Override
                public void onSuccess(UserDevicesResult result, int code) {
                    UserDevicesResult.DataBean d = result.getData().get(0);
                    done.set("listed: " + d.getName() + " " + d.getMac() + " status " + d.getStatus());
                }
            });
            waitFor("listed");

            // 4. Send it a message through the cloud; its answer comes back to the message callbacks.
            DeviceManager.registerDeviceMessageCallback((from, type, data) ->
                    done.set("answer from " + from + ": type " + type + ", body " + ByteUtils.bytesToHex(data)));
            while (!DeviceManager.getDevicesState(mac).isRemoteOnline()) pump();
            DeviceManager.sendMessage(mac, "6001", "0102", 2, new Step<>("sent"));
            waitFor("answer");
        }

        // 5. On the LAN (kept on this machine by LanConfig): the phone on Wi-Fi hands the network to a new device
        //    by ESP-Touch, then a scan finds it near.
        LanConfig.broadcastAddress = "127.0.0.1";
        LanDevice.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(LanDevice.networkSsid);
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 20}));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), DeviceManager.WIFI_LX, 12,
                UserManager.getUid(), LanDevice.networkSsid, LanDevice.networkPassword, new Found("provisioned"));
        waitFor("provisioned");
        DeviceManager.startSearchDevice(0, new Found("found by the scan"));
        waitFor("found by the scan");
        DeviceManager.stopSearchDevice();
    }

    private class Found implements DTIDeviceConnectCallback {
        private final String name;

        Found(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(DTConnectedDevice d) {
            done.set(name + ": " + d.getMac() + ", device " + d.getDeviceId() + ", binding " + d.getDataId());
        }

        @Override
        public void onFail(int code, String msg) {
            done.set(name + " failed: " + code + " " + msg);
        }
    }

    private final AtomicReference<String> done = new AtomicReference<>();

    private class Step<T> implements DTIOperateCallback<T> {
        private final String name;

        Step(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(T result, int code) {
            done.set(name);
        }

        @Override
        public void onFail(Object errMsg, int code, String detail) {
            done.set(name + " failed: " + code + " " + errMsg);
        }
    }

    private void waitFor(String step) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (done.get() == null || !done.get().startsWith(step)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + step + " (last: " + done.get() + ")");
            pump();
        }
        System.out.println("[SdkExample] " + done.getAndSet(null));
    }

    private static void pump() throws InterruptedException {
        ServiceRunner.pump();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
