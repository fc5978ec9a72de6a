/*
 * Robolectric tests for the SDK's push side against the stubbed cloud. They cover token-change
 * notices, device online and offline notices, connection callbacks, and commands sent to a device
 * through the cloud with their answers coming back. Each test logs in by registering a new user
 * and registers SDK callbacks that append to thread-safe lists. It then waits on those lists with
 * CloudSupport.await, which also pumps the services and the main looper. Every callback registered
 * is removed in a finally block.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.net.request.LoginRequest;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceMessageSourceCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIMqttConnectCallback;
import com.bradavan.dtcloud.push.DTIUserMessageCallback;
import com.bradavan.dtcloud.push.DTService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.host.ServiceRunner;
import stubs.server.CloudDevice;

import static com.bradavan.dtcloud.CloudSupport.Bound;
import static com.bradavan.dtcloud.CloudSupport.Result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 4 and 5: the push connection, and control of a device online through the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DtCloudPushTest {

    @Before
    public void setUp() {
        CloudSupport.init();
    }

    private static String mac() {
        return String.format("BEEF00%06X", (int) (Math.random() * 0xFFFFFF));
    }

    @Test
    public void pushCarriesTokenChangesDeviceStatesAndConnection() throws Exception {
        String user = CloudSupport.newUser(); // registering logs the user in: push follows that login
        List<String> tokens = new CopyOnWriteArrayList<>();
        DTIUserMessageCallback userCallback = new DTIUserMessageCallback() {
            @Override
            public void onReceivedMessage(String message) {
            }

            @Override
            public void onTokenHasExpired(String account, String token) {
                tokens.add(account + "/" + token);
            }
        };
        UserManager.registerUserMessageCallback(userCallback);
        List<String> states = new CopyOnWriteArrayList<>();
        DTIDeviceStateCallback stateCallback = new DTIDeviceStateCallback() {
            @Override
            public void onDeviceOnlineNotice(DTDeviceState state) {
                states.add(state.getMac() + " on");
            }

            @Override
            public void onDeviceOfflineNotice(DTDeviceState state) {
                states.add(state.getMac() + " off");
            }
        };
        DeviceManager.registerDeviceStateCallback(stateCallback);
        try {
            // Someone logs in to the same account elsewhere: this session is told its token changed.
            CloudSupport.settle(300);
            // The short settle above lets push run for the current login before a second login of
            // the same account is sent directly through LoginRequest, outside UserManager; the new
            // token is taken from its response to compare with what push reports.
            LoginRequest elsewhere = new LoginRequest(user, "secret1");
            String[] newToken = new String[1];
            elsewhere.setSuccessListener(r -> newToken[0] = r.optJSONObject("data").optString("token"));
            elsewhere.send();
            CloudSupport.await(() -> !tokens.isEmpty() && newToken[0] != null);
            // The notice names the account by uid and carries the token that the other login
            // received.
            assertEquals(UserManager.getUid() + "/" + newToken[0], tokens.get(0));

            String a = mac(), b = mac();
            CloudDevice deviceA = new CloudDevice(a);
            CloudDevice deviceB = new CloudDevice(b);
            DeviceManager.subscribeDevice(a);
            DeviceManager.subscribeDevice(b);
            CloudSupport.await(() -> states.contains(a + " on") && states.contains(b + " on"));
            // After b is unsubscribed, its later close brings no offline notice, so its stored
            // state still reads remote online at the end.
            DeviceManager.unsubscribeDevice(b);
            CloudSupport.settle(300);
            deviceA.close();
            deviceB.close();
            // Both devices close, but only a's offline notice is awaited; the settle after it
            // gives any notice for b time to arrive.
            CloudSupport.await(() -> states.contains(a + " off"));
            CloudSupport.settle(300);
            assertTrue(DeviceManager.getDevicesState(b).isRemoteOnline());

            List<String> connection = new CopyOnWriteArrayList<>();
            DeviceManager.registerMqttConnectCallback(new DTIMqttConnectCallback() {
                @Override
                public void onConnectionSuccess() {
                    connection.add("up");
                }

                @Override
                public void onConnectionLost() {
                    connection.add("down");
                }
            });
            // Resetting and re-initialising drops the push connection and opens a new one, so the
            // callback sees down before up.
            DtCloudManager.reset();
            CloudSupport.init();
            CloudSupport.await(() -> connection.contains("up"));
            assertEquals("down", connection.get(0));
            // DTService is running again after the re-init.
            assertTrue(ServiceRunner.running(DTService.class) != null);
        } finally {
            DeviceManager.unRegisterMqttConnectCallback();
            UserManager.unregisterUserMessageCallback(userCallback);
            DeviceManager.unregisterDeviceStateCallback(stateCallback);
        }
    }

    @Test
    public void remoteControlReachesTheDeviceAndItsAnswerComesBack() throws Exception {
        CloudSupport.newUser();
        String mac = mac();
        List<String> answers = new CopyOnWriteArrayList<>();
        DTIDeviceMessageSourceCallback listener = new DTIDeviceMessageSourceCallback() {
            @Override
            public void onMessageReceive(String from, String type, byte[] data, String source) {
                // Answers from this device are recorded as type, hex data and source, so the
                // asserts can also require that they came over MQTT.
                if (from.equals(mac)) answers.add(type + " " + com.bradavan.dtcloud.util.ByteUtils.bytesToHex(data) + " " + source);
            }

            @Override
            public void onMessageReceive(String from, String type, byte[] data) {
                // The three-argument variant only records a marker; the asserts look only for the
                // entries that carry a source.
                answers.add("without source");
            }
        };
        DeviceManager.registerDeviceMessageCallback(listener);
        try (CloudDevice device = new CloudDevice(mac)) {
            Bound bound = new Bound();
            DeviceManager.bindDeviceBySearch(mac, 1, "Brush", bound);
            bound.ok();
            // The state may be null until the cloud reports the device, so the null check comes
            // before isRemoteOnline.
            CloudSupport.await(() -> DeviceManager.getDevicesState(mac) != null && DeviceManager.getDevicesState(mac).isRemoteOnline());

            Result<Object> sent = new Result<>();
            DeviceManager.sendMessage(mac, "6001", "0a0b", 2, sent);
            sent.ok();
            // A 6001 command comes back as 6801 with the same data, delivered over MQTT.
            CloudSupport.await(() -> answers.contains("6801 0a0b mqtt"));
            // The fresh Result passed here is never waited on; the answer in the listener is what
            // shows the message went out.
            DeviceManager.sendOnlyRemoteMessage(mac, "6002", "0c", 1, new Result<>());
            CloudSupport.await(() -> answers.contains("6802 0c mqtt"));

            Result<DTFirmwareUpgradeResult> check = new Result<>();
            DeviceManager.gprsFirmwareUpgrade(mac, 1, check);
            // Action 1 only checks for firmware and reports a newer version.
            assertEquals(DTFirmwareUpgradeResult.RESULT_HAS_NEW_VERSION, check.ok().getResult());
            List<Integer> progress = new CopyOnWriteArrayList<>();
            // This override does not set done, so the Result is never awaited with ok(); the
            // progress list is watched instead.
            DeviceManager.gprsFirmwareUpgrade(mac, 2, new Result<DTFirmwareUpgradeResult>() {
                @Override
                public void onSuccess(DTFirmwareUpgradeResult result, int code) {
                    progress.add(result.getResult());
                }
            });
            CloudSupport.await(() -> progress.size() == 2);
            // Action 2 reports twice: the download start, then its completion.
            assertArrayEquals(new Integer[]{DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START,
                    DTFirmwareUpgradeResult.RESULT_DOWNLOAD_OK}, progress.toArray(new Integer[0]));
        } finally {
            DeviceManager.unregisterDeviceMessageCallback(listener);
        }
    }
}
