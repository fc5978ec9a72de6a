/*
 * Keeps local device discovery and the fan-out of device messages in step with the phone's
 * network. init runs once: it stores the Context, registers a network observer, and starts the
 * DeviceScanner and the BroadcastServer. The observer then starts or stops both as Wi-Fi connects
 * or drops, and it clears or refreshes the near and remote states held by DeviceStateManager. All
 * state is static and shared with DeviceStateManager's check thread, which calls startScanner and
 * startBroadcastServer every five seconds. Device messages reach the registered callbacks on
 * AsyncExecutor, while MQTT connection changes go to a single callback on the caller's thread.
 */
package com.bradavan.dtcloud.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.device.scanner.DeviceScanner;
import com.bradavan.dtcloud.net.NetworkMonitor;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageSourceCallback;
import com.bradavan.dtcloud.push.DTIMqttConnectCallback;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceNoticeManager {

    private static DeviceScanner scanner;
    private static BroadcastServer broadcastServer;
    private static DTIMqttConnectCallback mqttCallback;
    /**
     * This list is created by init, so init must run before addMessageCallback or dispatchMessage.
     */
    private static CopyOnWriteArrayList<DTIDeviceMessageCallback> messageCallbacks;
    private static boolean initialized;
    /**
     * Set by init, and read by the observer and by the start methods when they test connectivity.
     */
    private static Context context;
    private static boolean inBackground;

    private static NetworkStateObserver networkStateObserver = new NetworkStateObserver() {

        @Override
        public void onNetworkStateReceive(Context context, Intent intent) {
            String action = intent.getAction();
            StringBuffer tracker = new StringBuffer();
            tracker.append("------action : " + action);

            // A general connectivity change. Going offline clears remote states. Coming online
            // asks the server for states only when no device is remote-online, so a list that is
            // already filled is not fetched again.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!NetworkUtils.isNetworkConnected(DeviceNoticeManager.context)) {
                    tracker.append("------Network Disconnected");
                    DeviceStateManager.getInstance().clearRemoteStates();
                } else {
                    tracker.append("------Network Connected");
                    if (DeviceStateManager.getInstance().noDeviceOnline()) {
                        DeviceStateManager.getInstance().requestDeviceStates();
                    }
                }
            } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // A Wi-Fi state change. Local scanning and the UDP listener run only while Wi-Fi
                // is connected, and leaving Wi-Fi marks every device as not near.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        tracker.append("------TYPE_WIFI Connected");
                        DeviceNoticeManager.startScanner();
                        DeviceNoticeManager.startBroadcastServer();
                    } else {
                        tracker.append("------TYPE_WIFI Disconnected");
                        DeviceNoticeManager.stopScanner();
                        DeviceNoticeManager.stopBroadcastServer();
                        DeviceStateManager.getInstance().clearNearStates();
                    }
                }

                // Unlike the other branches, a connected network here always requests device
                // states, even when some device is already remote-online.
                if (!NetworkUtils.isNetworkConnected(DeviceNoticeManager.context)) {
                    tracker.append("------Network Disconnected");
                    DeviceStateManager.getInstance().clearRemoteStates();
                } else {
                    tracker.append("------Network Connected");
                    DeviceStateManager.getInstance().requestDeviceStates();
                }
            } else {
                if (!NetworkUtils.isNetworkConnected(DeviceNoticeManager.context)) {
                    tracker.append("------Network Disconnected");
                    DeviceStateManager.getInstance().clearRemoteStates();
                } else {
                    tracker.append("------Network Connected");
                    if (DeviceStateManager.getInstance().noDeviceOnline()) {
                        DeviceStateManager.getInstance().requestDeviceStates();
                    }
                }
            }

            Logger.log("onNetworkStateReceive", tracker.toString());
        }
    };

    /**
     * Synchronized together with the initialized flag, so repeated or concurrent calls register
     * the observer and start the services only once. Later calls keep the first Context.
     */
    public synchronized static void init(Context context) {
        if (initialized) return;
        initialized = true;

        DeviceNoticeManager.context = context;
        messageCallbacks = new CopyOnWriteArrayList<>();
        NetworkMonitor.getInstance(context).addObserver(networkStateObserver);

        startScanner();
        startBroadcastServer();
    }

    /**
     * Duplicates, judged by equals, are ignored, so each callback is called once per message.
     */
    public static void addMessageCallback(DTIDeviceMessageCallback callback) {
        if (messageCallbacks.contains(callback)){
            return;
        }
        messageCallbacks.add(callback);
    }

    public static void clearMqttCallback() {
        mqttCallback = null;
    }

    /**
     * Callbacks run on AsyncExecutor, not on the caller's thread. Only source-aware callbacks
     * receive source. The loop walks a snapshot of the list, so callbacks added or removed during a
     * dispatch do not change that pass.
     */
    public static void dispatchMessage(final String mac, final String msgType, final byte[] data, final String source) {
        Logger.log("onMessageReceive", "receive msgType: " + msgType);
        try {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    System.out.println("onMessageReceive msgType = " + msgType);
                    for (DTIDeviceMessageCallback c : messageCallbacks) {
                        if (c instanceof DTIDeviceMessageSourceCallback){
                            ((DTIDeviceMessageSourceCallback)c).onMessageReceive(mac, msgType, data, source);
                        }else{
                            c.onMessageReceive(mac, msgType, data);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    /**
     * Calls the single registered callback synchronously on the caller's thread. When none is set,
     * the change is dropped.
     */
    public static void notifyMqttConnection(boolean connected) {
        if (mqttCallback != null) {
            if (connected) {
                mqttCallback.onConnectionSuccess();
            } else {
                mqttCallback.onConnectionLost();
            }
        }
    }

    public static void removeMessageCallback(DTIDeviceMessageCallback callback) {
        if (null == callback) return;

        messageCallbacks.remove(callback);
    }

    /**
     * Only the scanner follows the background flag, and the UDP listener keeps running.
     * DeviceStateManager's check thread also reads this flag and does not restart the scanner
     * while in background.
     */
    public static void setInBackground(boolean bg) {
        inBackground = bg;

        if (bg) {
            DeviceNoticeManager.stopScanner();
        } else {
            DeviceNoticeManager.startScanner();
        }
    }

    /**
     * Replaces any previous callback, since only one MQTT listener is held.
     */
    public static void setMqttCallback(DTIMqttConnectCallback callback) {
        mqttCallback = callback;
    }

    /**
     * Does nothing without Wi-Fi or when a server already exists. This keeps the periodic calls
     * from the check thread cheap and stops a second listener from binding the port.
     */
    public static void startBroadcastServer() {
        if (!NetworkUtils.isWifiConnected(context)) {
            return;
        }

        if (null == broadcastServer) {
            Logger.log("DeviceNoticeBroadcastServer", "startBroadcastServer");

            broadcastServer = new BroadcastServer();
            broadcastServer.start();
        }
    }

    /**
     * Uses the same guards as startBroadcastServer: it needs Wi-Fi and creates at most one scanner
     * until stopScanner clears it.
     */
    public static void startScanner() {
        if (!NetworkUtils.isWifiConnected(context)) {
            return;
        }

        if (null == scanner) {
            scanner = new DeviceScanner();
            scanner.start();
        }
    }

    public static void stopScanner() {
        if (null != scanner) {
            scanner.stop();
        }
        // Cleared even when already null, so the next startScanner builds a fresh scanner.
        scanner = null;
    }

    private static void stopBroadcastServer() {
        if (null != broadcastServer) {
            broadcastServer.stop();
            Logger.log("DeviceNoticeBroadcastServer", "stopBroadcastServer");
        }

        // Cleared so the next startBroadcastServer creates and binds a new server, because a
        // stopped one cannot be started again.
        broadcastServer = null;
    }
}
