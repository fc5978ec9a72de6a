package com.bradavan.dtcloud.net;

import android.content.Context;
import android.content.Intent;

/**
 * Told of every connectivity or Wi-Fi state broadcast that NetworkMonitor receives.
 */
public interface NetworkStateObserver {
    void onNetworkStateReceive(Context context, Intent intent);
}
