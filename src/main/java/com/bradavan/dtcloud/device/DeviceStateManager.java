/*
 * Tracks presence for every known device in a map keyed by MAC and tells registered callbacks when
 * a device goes online or offline. Entries are updated from local sightings (markDeviceNear), push
 * messages (updateFromMessage), a server device-list request (requestDeviceStates) and network
 * events from DeviceNoticeManager. Each DeviceState detects its own transitions and calls
 * notifyOnline or notifyOffline. The first getInstance starts a background checker that, every
 * five seconds, restarts discovery through DeviceNoticeManager and drops near status that has gone
 * stale.
 */
package com.bradavan.dtcloud.device;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.device.protocol.SimpleParamMap;
import com.bradavan.dtcloud.net.request.DeviceListRequest;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.StringUtils;
import com.google.gson.Gson;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DeviceStateManager {

    private static final String TAG = "DeviceStateManager";

    private static DeviceStateManager instance;

    private CopyOnWriteArrayList<DTIDeviceStateCallback> stateCallbacks = null;
    private ConcurrentHashMap<String, DeviceState> deviceStates = null;
    private DeviceStateChecker checkThread = null;

    private DeviceStateManager() {
        stateCallbacks = new CopyOnWriteArrayList<>();
        deviceStates = new ConcurrentHashMap<>();
        checkThread = new DeviceStateChecker();
        checkThread.start();
    }

    /**
     * Uses double-checked creation. The constructor also starts the checker thread, so the first
     * call anywhere launches it.
     */
    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    public DeviceState getDeviceState(String mac) {
        if (StringUtils.isBlank(mac)) return null;

        try {
            return deviceStates.get(mac);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the MAC from k1 and the status from k5. A status of "1" or "0" sets the remote flag,
     * and any other status leaves it unchanged, although a new entry is still stored.
     */
    public void updateFromMessage(SimpleParamMap params) {
        final String mac = params.get("k1");
        String status = params.get("k5");
        boolean exists = true;

        DeviceState state = deviceStates.get(mac);
        if (state == null) {
            state = new DeviceState();
            state.setMac(mac);
            exists = false;
        }

        if (status.equals("1")) {
            state.setRemoteState(1);
        } else if (status.equals("0")) {
            state.setRemoteState(0);
        }

        if (!exists) {
            deviceStates.put(mac, state);
        }
    }

    /**
     * Callbacks run later on AsyncExecutor. Each one receives a DTDeviceState built when the task
     * runs, not when the notice was raised.
     */
    public void notifyOnline(final DeviceState state) {
        if (state == null) {
            return;
        }

        try {
            Logger.log("DeviceState", "OnlineNotice mac=" + state.getMac() + ",size = " + stateCallbacks.size());
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (DTIDeviceStateCallback c : stateCallbacks) {
                        Logger.log("DeviceState", "down online:" + c.getClass().getSimpleName());
                        c.onDeviceOnlineNotice(DTDeviceState.instance(state));
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        onDeviceStateChanged(state);
    }

    /**
     * Duplicate callbacks, judged by equals, are ignored.
     */
    public void addStateCallback(DTIDeviceStateCallback callback) {
        if (stateCallbacks.contains(callback)){
            return;
        }
        stateCallbacks.add(callback);
    }

    /**
     * Replaces any existing entry for the MAC without comparing states or sending notices.
     */
    public void putDeviceState(String mac, DeviceState state) {
        deviceStates.put(mac, state);
    }

    /**
     * Creates the entry if needed, then marks it near. A blank host keeps the host already stored.
     */
    public void markDeviceNear(String mac, String host) {
        if (StringUtils.isBlank(mac)) return;

        DeviceState state = deviceStates.get(mac);

        if (state == null) {
            state = new DeviceState();
            state.setMac(mac);
            deviceStates.put(mac, state);
        }

        if (!StringUtils.isBlank(host)) {
            state.setHost(host);
        }

        state.setNearState(1);
    }

    /**
     * Clears all remote states only when condition is true. The uid does not affect the result.
     */
    public void resetRemoteStateIf(String uid, boolean condition) {
        if (condition) {
            DeviceStateManager.getInstance().clearRemoteStates();
        }
    }

    /**
     * Sets remote to 0 on any entry whose MAC is not a key of macs, and keeps its near flag, so a
     * device still seen locally stays online. For example, with known devices A and B and macs
     * holding only A, B goes to remote 0.
     */
    public void markMissingOffline(HashMap<String, Integer> macs) {
        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            DeviceState state = states.nextElement();
            if (macs.get(state.getMac()) == null) {
                state.setRemoteState(0);
            }
        }

    }

    /**
     * Sets near to 0 on every entry, so devices that are remote-online stay online.
     */
    public void clearNearStates(){
        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            states.nextElement().setNearState(0);
        }
    }

    public void notifyOffline(final DeviceState state) {
        if (state == null) {
            return;
        }

        try {
            Logger.log("DeviceState", "OfflineNotice mac=" + state.getMac() + ",size = " + stateCallbacks.size());
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (DTIDeviceStateCallback c : stateCallbacks) {
                        Logger.log("DeviceState", "down offline:" + c.getClass().getSimpleName());
                        c.onDeviceOfflineNotice(DTDeviceState.instance(state));
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void removeStateCallback(DTIDeviceStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    /**
     * Sets remote to 0 on every entry, and each device that goes offline sends a notice through
     * DeviceState.
     */
    public void clearRemoteStates() {
        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            states.nextElement().setRemoteState(0);
        }
    }


    public void onDeviceStateChanged(DeviceState state) {

    }

    /**
     * Also returns true for an empty map. Only the remote flag counts, so devices that are only
     * near do not make it false.
     */
    public boolean noDeviceOnline() {
        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            if (states.nextElement().isRemoteOnline()) {
                return false;
            }
        }
        return true;
    }

    public void requestDeviceStates(){
        new DeviceStateRequest(true).requestDevices();
    }

    /**
     * Makes one server fetch of the user's device list. On success, listed devices take their
     * reported status and unlisted devices go to remote 0.
     */
    class DeviceStateRequest {
        private boolean firstRequest = true;
        private String uid;
        public LogBuffer tracker = new LogBuffer("GetDeviceStateFromRemote");

        public DeviceStateRequest(boolean firstRequest) {
            this.firstRequest = firstRequest;
        }

        public void requestDevices() {
            String uid = UserManager.getUid();
            String token = UserManager.getToken();
            // Without a logged-in uid and token, no request is sent and nothing is logged.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                return;
            }
            this.uid = uid;
            DeviceListRequest apiRequest = new DeviceListRequest(uid, token, "0");
            apiRequest.setErrorListener(errorListener);
            apiRequest.setSuccessListener(successListener);
            apiRequest.send();
        }

        private Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                tracker.append("error : " + error.toString());
                tracker.flush();
            }
        };

        private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (null == response) {
                    tracker.append("response is null");
                } else {
                    try {
                        Gson gson = new Gson();
                        UserDevicesResult result = gson.fromJson(response.toString(), UserDevicesResult.class);

                        // Error code 0 carries a device list. Each status string is parsed as an
                        // int and applied, then unlisted devices are marked offline. A non-numeric
                        // status throws and is logged; devices before it are already updated, and
                        // markMissingOffline does not run.
                        if (result.getErrcode() == 0 ) {
                            DeviceStateManager.getInstance().resetRemoteStateIf(uid, false);

                            HashMap<String,Integer> keepDevices = new HashMap<>();
                            int rawSize = result.getData().size();

                            for (int i = 0; i < rawSize; i++) {
                                UserDevicesResult.DataBean bean = result.getData().get(i);
                                String mac = bean.getMac();
                                int status = Integer.parseInt(bean.getStatus());

                                DeviceState state = DeviceStateManager.getInstance().getDeviceState(mac);
                                if (state == null) {
                                    state = new DeviceState();
                                    state.setMac(mac);
                                    DeviceStateManager.getInstance().putDeviceState(mac, state);
                                }
                                state.setRemoteState(status);
                                keepDevices.put(mac,status);
                            }

                            DeviceStateManager.getInstance().markMissingOffline(keepDevices);

                            tracker.append("has data " + rawSize);
                        } else if (result.getErrcode() == 400011){
                            DeviceStateManager.getInstance().resetRemoteStateIf(uid, true);

                            tracker.append("no data ");
                        }else{
                            tracker.append("else result " + result);
                        }
                    } catch (Throwable e) {
                        tracker.append("Exception : " + e.toString());
                    }

                }
                // Logged once per response, including the null case.
                tracker.flush();
            }

        };
    }

    /**
     * Runs forever once started, and an interrupt only ends the current sleep.
     */
    private class DeviceStateChecker extends Thread {

        long lastCheckTime;

        @Override
        public void run() {
            Logger.log(TAG, "DeviceStateCheckThread start");
            lastCheckTime = System.currentTimeMillis();

            while (true) {
                try {
                    Thread.sleep(5 * 1000);
                    // The scanner is restarted only in the foreground, while the broadcast server
                    // is restarted in either case. Both calls do nothing when already running or
                    // without Wi-Fi.
                    if (!DeviceNoticeManager.isInBackground()) {
                        DeviceNoticeManager.startScanner();
                    }
                    DeviceNoticeManager.startBroadcastServer();
                    checkStates();
                } catch (InterruptedException e) {}
            }
        }

        private void checkStates() {
            Logger.log(TAG, "checkDeviceState");

            Enumeration<DeviceState> states = deviceStates.elements();
            long now = System.currentTimeMillis();
            long offlineThreshold = 30 * 1000;
            while (states.hasMoreElements()) {
                DeviceState state = states.nextElement();
                // Near clears after more than 30 s without a sighting. For example, last active at
                // 100000 ms and now 131000 ms gives 31000 > 30000, so near becomes 0; at exactly
                // 30000 it stays near. Because the check runs every 5 s, a device drops up to
                // about 35 s after its last sighting.
                if (state.isNear() && (now - state.getLastActiveTime()) > offlineThreshold) {
                    state.setNearState(0);
                }
            }
        }
    }

}
