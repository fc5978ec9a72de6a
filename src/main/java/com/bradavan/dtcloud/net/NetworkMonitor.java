/*
 * A process-wide receiver: the first getInstance call registers it for three broadcast actions,
 * and each broadcast is then passed in turn to the registered observers.
 */
package com.bradavan.dtcloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the connectivity, supplicant and Wi-Fi network state broadcasts once for the process and
 * hands each one to every observer.
 */
public class NetworkMonitor extends BroadcastReceiver {

    private static NetworkMonitor instance;

    private final CopyOnWriteArrayList<NetworkStateObserver> observers = new CopyOnWriteArrayList<>();

    private NetworkMonitor(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registering on the application context keeps the receiver independent of the caller's
        // activity or service lifetime.
        context.getApplicationContext().registerReceiver(this, filter);
    }

    /**
     * The context is used only on the first call; later calls return the same instance and ignore
     * it.
     */
    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    public void addObserver(NetworkStateObserver observer) {
        // Null and already registered observers are ignored, so each observer is called once per
        // broadcast.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(NetworkStateObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy-on-write list iterates a snapshot, so an observer may add or remove observers
        // from inside its callback.
        for (NetworkStateObserver observer : observers) {
            observer.onNetworkStateReceive(context, intent);
        }
    }
}
