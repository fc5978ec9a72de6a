/*
 * Robolectric tests for binding, listing, sharing, renaming, timers and GPRS messaging of devices
 * through DeviceManager against the stubbed cloud. Each test registers a new user through
 * CloudSupport, so the listings count only what that test binds. Devices are bound under random
 * MAC-like ids so that runs do not collide. CloudDevice puts a device online on the cloud for the
 * length of its try block. Bound and Result turn each asynchronous call into a blocking step.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.result.AppVersionResult;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.DeviceTimersResult;
import com.bradavan.dtcloud.result.DeviceUsersResult;
import com.bradavan.dtcloud.result.SaveTimerResult;
import com.bradavan.dtcloud.result.UserDevicesResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.CloudDevice;

import static com.bradavan.dtcloud.CloudSupport.Bound;
import static com.bradavan.dtcloud.CloudSupport.Result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: the user's devices on the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DtCloudDevicesTest {

    @Before
    public void setUp() {
        CloudSupport.init();
    }

    private static String mac() {
        // Six random hex digits follow a fixed prefix to give a 12-character id; a draw of 0.5
        // yields 0x7FFFFF and so C0FFEE7FFFFF.
        return String.format("C0FFEE%06X", (int) (Math.random() * 0xFFFFFF));
    }

    private static List<UserDevicesResult.DataBean> list() {
        Result<UserDevicesResult> r = new Result<>();
        DeviceManager.getBindDevices(r);
        return r.ok().getData();
    }

    @Test
    public void bindEachWayListWithStatesAndUnbind() throws Exception {
        CloudSupport.newUser();
        // The GPRS id takes an extra "86" prefix, so it is 14 characters long.
        String online = mac(), searched = mac(), applied = mac(), gprs = "86" + mac();
        try (CloudDevice device = new CloudDevice(online)) {
            Bound first = new Bound();
            DeviceManager.bindDeviceByMatchingNetwork(online, "1", "127.0.0.1", "Brush", first);
            DTConnectedDevice bound = first.ok();
            Bound again = new Bound();
            // Binding the same device again, here with one extra argument, returns the same data
            // id rather than creating a second entry.
            DeviceManager.bindDeviceByMatchingNetwork(online, "1", "127.0.0.1", "Brush", "3", again);
            assertEquals(bound.getDataId(), again.ok().getDataId());
            // The three binds are all started first and only then awaited, so the SDK handles them
            // at the same time.
            Bound bySearch = new Bound(), byApply = new Bound(), byGprs = new Bound();
            DeviceManager.bindDeviceBySearch(searched, 1, "Second", bySearch);
            DeviceManager.bindDeviceByApply(applied, 1, "Third", byApply);
            DeviceManager.bindGprsDevBySearch(gprs, 1, "Fourth", byGprs);
            bySearch.ok();
            byApply.ok();
            byGprs.ok();

            List<UserDevicesResult.DataBean> devices = list();
            // Four entries, which shows the repeated network bind did not add one.
            assertEquals(4, devices.size());
            // Only the first device has a CloudDevice online, and the listing puts it first with
            // status 1.
            assertEquals("1", devices.get(0).getStatus());
            assertEquals("0", devices.get(1).getStatus());
            assertTrue(DeviceManager.getDevicesState(online).isRemoteOnline());
            assertFalse(DeviceManager.getDevicesState(searched).isRemoteOnline());

            Result<BaseResult> unbind = new Result<>(), newUnbind = new Result<>();
            DeviceManager.unbindDevice(searched, bySearch.device.getDataId(), unbind);
            unbind.ok();
            // newUnbindDevice also takes the device id, which the other unbind does not.
            DeviceManager.newUnbindDevice(applied, byApply.device.getDeviceId(), byApply.device.getDataId(), newUnbind);
            newUnbind.ok();
            assertEquals(2, list().size());
        }
    }

    @Test
    public void shareRenameAndTimers() {
        // The friend registers first; the second registration leaves the owner logged in, and the
        // friend serves only as a share target.
        String friend = CloudSupport.newUser();
        CloudSupport.newUser();
        Bound bound = new Bound();
        DeviceManager.bindDeviceBySearch(mac(), 1, "Brush", bound);
        String deviceId = bound.ok().getDeviceId();

        Result<BaseResult> share = new Result<>();
        DeviceManager.shareDevice(deviceId, friend, share);
        // shareDevice answers through a BaseResult callback but delivers a DeviceUsersResult,
        // hence the cast to read the shared user.
        assertEquals(friend, ((DeviceUsersResult) share.ok()).getData().get(0).getMobile());
        Result<BaseResult> unshare = new Result<>();
        DeviceManager.deleteDeviceUsers(deviceId, friend, unshare);
        unshare.ok();
        Result<DeviceUsersResult> users = new Result<>();
        DeviceManager.getDeviceUsers(deviceId, users);
        assertTrue(users.ok().getData().isEmpty());

        Result<BaseResult> rename = new Result<>();
        DeviceManager.renameDevice(bound.device.getDataId(), "Kid's brush", rename);
        rename.ok();
        assertEquals("Kid's brush", list().get(0).getName());

        Result<SaveTimerResult> save = new Result<>();
        // With null for the two arguments after the device id, a new timer is created and its id
        // is returned.
        DeviceManager.saveTimer(deviceId, null, null, "07:30", "07:32", "on", "1111100", "Morning", save);
        String timerId = save.ok().getData().getId();
        Result<SaveTimerResult> edit = new Result<>();
        // Passing that id back edits the same timer.
        DeviceManager.saveTimer(deviceId, timerId, "Morning", "07:45", "07:47", "on", "1111100", "Late", edit);
        edit.ok();
        Result<BaseResult> on = new Result<>();
        DeviceManager.setTimerSwitch(deviceId, "1", on);
        on.ok();
        Result<DeviceTimersResult> timers = new Result<>();
        DeviceManager.getDeviceTimers(deviceId, timers);
        assertEquals("1", timers.ok().getData().getTimer_switch());
        assertEquals("07:45", timers.value.getData().getList().get(0).getStart_time());
        Result<BaseResult> delete = new Result<>();
        DeviceManager.deleteTimer(timerId, delete);
        delete.ok();
        Result<DeviceTimersResult> none = new Result<>();
        DeviceManager.getDeviceTimers(deviceId, none);
        // The list is empty after a single delete, which shows the edit changed the timer rather
        // than adding another.
        assertTrue(none.ok().getData().getList().isEmpty());
    }

    @Test
    public void jpushTokenAppVersionAndGprsMessage() throws Exception {
        CloudSupport.newUser();
        Result<BaseResult> jpush = new Result<>();
        DeviceManager.uploadJpushToken("jpush-registration-1", jpush);
        jpush.ok();
        Result<AppVersionResult> version = new Result<>();
        DeviceManager.checkAppVersion(version);
        assertEquals("1.1.0", version.ok().getData().getVersion());

        String gprs = mac();
        List<byte[]> answers = new CopyOnWriteArrayList<>();
        // Only 6805 answers from this device are collected; the data arrives as bytes even though
        // it is sent as hex text.
        DTIDeviceMessageCallback listener = (mac, type, data) -> {
            if (mac.equals(gprs) && type.equals("6805")) answers.add(data);
        };
        DeviceManager.registerDeviceMessageCallback(listener);
        try (CloudDevice device = new CloudDevice(gprs)) {
            Bound bound = new Bound();
            DeviceManager.bindGprsDevBySearch(gprs, 1, "GPRS brush", bound);
            bound.ok();
            list();
            // Messages need the device online on the cloud, so the test waits for that state after
            // listing.
            CloudSupport.await(() -> DeviceManager.getDevicesState(gprs).isRemoteOnline());
            Result<Object> sent = new Result<>();
            DeviceManager.sendGprsHttpMessage(gprs, "6005", "0a0b", sent);
            sent.ok();
            CloudSupport.await(() -> !answers.isEmpty());
            assertArrayEquals(new byte[]{0x0a, 0x0b}, answers.get(0));
        } finally {
            // Unregistering in finally keeps the listener from outliving the test.
            DeviceManager.unregisterDeviceMessageCallback(listener);
        }
    }
}
