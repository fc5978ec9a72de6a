/*
 * Keeps one MQTT client alive for the app and drives it from start intents. onCreate builds and
 * connects the client, and onStartCommand records subscriptions or queues publishes. On every
 * connect, the callback re-subscribes all recorded topics, flushes queued publishes and tells
 * DeviceNoticeManager the link is up. Incoming device-topic messages go to FirmwareUpgradeManager,
 * and other topics go to UserManager. A failed connect is retried every 5 s until the service is
 * destroyed.
 */
package com.bradavan.dtcloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The cloud push connection: an MQTT client to the broker at DtCloudManager.getServiceIp() ("host" or
 * "host:port", port 1883 by default). Requests come as start intents: extra_key_type 101 subscribes the
 * topic in extra_key_mac, 102 unsubscribes it, 103 drops every device topic, 104 publishes
 * extra_key_publish_data to the device whose mac is extra_key_mac. Devices publish on "dt2014/app/<mac>"
 * and listen on "dt2014/device/<mac>"; a user's notices come on "dt2014/<appId>/<uid>".
 */
public class DTService extends Service {

    public static final String EXTRA_TYPE = "extra_key_type";
    public static final String EXTRA_MAC = "extra_key_mac";
    public static final String EXTRA_DATA = "extra_key_publish_data";
    public static final int TYPE_SUBSCRIBE = 101;
    public static final int TYPE_UNSUBSCRIBE = 102;
    public static final int TYPE_CLEAR = 103;
    public static final int TYPE_PUBLISH = 104;

    public static final String DEVICE_TOPIC = "dt2014/app/";
    public static final String DEVICE_INBOX = "dt2014/device/";

    private static final String TAG = "DTService";
    private static final long RETRY_DELAY = 5000;

    /**
     * Every subscribed topic, kept while offline too, in insertion order and without duplicates.
     * It is guarded by its own monitor because the client's callback thread also reads it.
     */
    private final Set<String> topics = new LinkedHashSet<>();
    /**
     * Publishes made while disconnected, each stored as {topic, payload}; connectComplete drains
     * them in order.
     */
    private final List<Object[]> pending = new ArrayList<>();
    private MqttAsyncClient client;
    private Timer retryTimer;
    private boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A daemon timer, so a pending retry never keeps the process from exiting.
        retryTimer = new Timer("dtservice-retry", true);
        try {
            client = new MqttAsyncClient(brokerUri(DtCloudManager.getServiceIp()),
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(callback);
            connect();
        } catch (Exception e) {
            Logger.log(TAG, "mqtt client: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts this sticky service, so there is no request
        // to handle.
        if (intent == null) return START_STICKY;
        String topic = intent.getStringExtra(EXTRA_MAC);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_SUBSCRIBE:
                subscribe(topic);
                break;
            case TYPE_UNSUBSCRIBE:
                unsubscribe(topic);
                break;
            case TYPE_CLEAR:
                // Iterates a copy because unsubscribe removes entries from topics; only device
                // topics go, so the user notice topic stays subscribed.
                for (String t : snapshot()) {
                    if (t.startsWith(DEVICE_TOPIC)) unsubscribe(t);
                }
                break;
            case TYPE_PUBLISH:
                // Unlike subscribe, which takes the full topic from EXTRA_MAC, publish takes a mac
                // and prefixes DEVICE_INBOX, so mac M goes to dt2014/device/M.
                publish(DEVICE_INBOX + topic, intent.getByteArrayExtra(EXTRA_DATA));
                break;
            default:
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Set before the timer is cancelled so that retryLater stops scheduling, since
        // Timer.schedule throws once the timer is cancelled.
        destroyed = true;
        retryTimer.cancel();
        try {
            if (client != null) {
                // Waits at most 2 s for the disconnect to finish before closing the client.
                if (client.isConnected()) client.disconnect().waitForCompletion(2000);
                client.close();
            }
        } catch (Exception e) {
            Logger.log(TAG, "mqtt close: " + e);
        }
        DeviceNoticeManager.notifyMqttConnection(false);
        super.onDestroy();
    }

    /** "host" or "host:port" as tcp://host:port. */
    static String brokerUri(String serviceIp) {
        return "tcp://" + serviceIp + (serviceIp.contains(":") ? "" : ":1883");
    }

    private void connect() {
        if (destroyed || client == null) return;
        MqttConnectOptions options = new MqttConnectOptions();
        // A clean session drops the broker's subscriptions on each connect, which is why
        // connectComplete re-subscribes every recorded topic.
        options.setCleanSession(true);
        // Automatic reconnect covers drops after a successful connect; a failed first attempt is
        // retried by retryLater instead.
        options.setAutomaticReconnect(true);
        options.setKeepAliveInterval(60);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.log(TAG, "connect failed: " + exception);
                    retryLater();
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, "connect: " + e);
            retryLater();
        }
    }

    private void retryLater() {
        if (destroyed) return;
        // Each failure schedules one new attempt 5 s later, so attempts repeat until one succeeds
        // or destroyed is set.
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                connect();
            }
        }, RETRY_DELAY);
    }

    private List<String> snapshot() {
        synchronized (topics) {
            return new ArrayList<>(topics);
        }
    }

    private void subscribe(String topic) {
        if (topic == null) return;
        synchronized (topics) {
            // Recorded before the connection check, so a topic requested while offline is
            // subscribed later in connectComplete.
            topics.add(topic);
        }
        try {
            if (client != null && client.isConnected()) client.subscribe(topic, 1);
        } catch (Exception e) {
            Logger.log(TAG, "subscribe " + topic + ": " + e);
        }
    }

    private void unsubscribe(String topic) {
        if (topic == null) return;
        synchronized (topics) {
            // Removed even while offline, so the next reconnect does not subscribe the topic
            // again.
            topics.remove(topic);
        }
        try {
            if (client != null && client.isConnected()) client.unsubscribe(topic);
        } catch (Exception e) {
            Logger.log(TAG, "unsubscribe " + topic + ": " + e);
        }
    }

    private void publish(String topic, byte[] data) {
        // A publish intent without payload bytes is dropped, not queued.
        if (data == null) return;
        synchronized (pending) {
            // Until the connection is up, messages wait and go out in order once it is.
            if (client == null || !client.isConnected()) {
                pending.add(new Object[]{topic, data});
                return;
            }
        }
        try {
            // QoS 1 and not retained, so the broker keeps no copy for later subscribers.
            client.publish(topic, data, 1, false);
        } catch (Exception e) {
            Logger.log(TAG, "publish " + topic + ": " + e);
        }
    }

    private final MqttCallbackExtended callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Logger.log(TAG, "connected to " + serverURI);
            // Runs on the first connect and on every automatic reconnect; subscribe finds each
            // topic already in the set and only subscribes it on the client.
            for (String topic : snapshot()) {
                subscribe(topic);
            }
            List<Object[]> queued;
            synchronized (pending) {
                // Copied and cleared under the lock so each message is sent once; if the link
                // drops again during the flush, publish queues the rest anew.
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            for (Object[] message : queued) {
                publish((String) message[0], (byte[]) message[1]);
            }
            // Announced only after the subscriptions and queued messages have been handed to the
            // client.
            DeviceNoticeManager.notifyMqttConnection(true);
        }

        @Override
        public void connectionLost(Throwable cause) {
            Logger.log(TAG, "connection lost: " + cause);
            DeviceNoticeManager.notifyMqttConnection(false);
        }

        @Override
        public void messageArrived(final String topic, MqttMessage message) {
            final byte[] payload = message.getPayload();
            if (topic.startsWith(DEVICE_TOPIC)) {
                // Device topics are dispatched on the client's callback thread, with a fresh
                // LogBuffer for each message.
                FirmwareUpgradeManager.getInstance().dispatchMessage(topic, payload, new LogBuffer(TAG));
            } else {
                // The user's callbacks may touch the screen, so they run on the main thread.
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        UserManager.handleUserMessage(topic, new String(payload));
                    }
                });
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };
}
