/*
 * Provisions a device through its access point: startLink posts the Wi-Fi credentials as JSON to
 * LanConfig.apUrl, then starts a UDP broadcaster that reports devices back through onDeviceFound,
 * plus a thread that gives up after 45 seconds. When the POST gets a non-null reply, the phone
 * joins the configured network on a background executor. The connected flag is shared by every
 * path: startLink sets it, stopLink clears it, and the device-found and timeout paths act only
 * while it is set. init must run before startLink, since the context and payload builder come from
 * it.
 */
package com.bradavan.dtcloud.device.link.easylink2;

import com.bradavan.dtcloud.device.LanConfig;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.WifiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApLinkManager extends BaseLinkManipulator {

    private static ApLinkManager instance;

    private String password;
    private String ssid;
    private String token;

    /**
     * Set when an attempt starts, not when it succeeds; a second startLink returns early while it
     * is true.
     */
    private boolean connected = false;

    /**
     * ConnectTimeoutThread polls in 3 s steps, so the timeout fires at the first poll at or past
     * 45000 ms, after about 15 sleeps.
     */
    private final long timeoutMillis = 45 * 1000;

    private UdpBroadcaster transport = null;

    private Context context;
    private ConnectTimeoutThread timeoutThread = null;
    private String productType;
    private ApPayloadBuilder payloadBuilder;

    private ApLinkManager() {
    }

    public static ApLinkManager getInstance() {
        if (instance == null) {
            synchronized (ApLinkManager.class) {
                instance = new ApLinkManager();
            }
        }

        return instance;
    }


    @Override
    public void init(Context context, String ssid, String password, String token, String productType) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.token = token;
        this.productType = productType;

        this.payloadBuilder = new ApPayloadBuilder(ssid, password);
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        // A listener returning true from onConnect accepts the device and ends the attempt; false
        // keeps the broadcaster and timer running.
        if (connected && resultListener != null && resultListener.onConnect(deviceInfo)) {
            stopLink();
        }
    }

    private void sendConfig(String ssid, String password) {
        RequestQueue queue = Volley.newRequestQueue(context);
        // The body comes from payloadBuilder, built in init; this method's arguments are used only
        // to join the network after a reply. Each call creates a new RequestQueue.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, LanConfig.apUrl, payloadBuilder.toJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.d("MarvellzApLinkManipulat", "onResponse: ----" + response.toString());
                    //连接手机配置热点
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            WifiHelper wifiHelper = new WifiHelper(context);
                            wifiHelper.enableWifi();
                            wifiHelper.addAndEnableNetwork(wifiHelper.createConfiguration(ssid, password, 3));
                        }
                    });

                } else {
                    Log.d("MarvellzApLinkManipulat", "onResponse: ----null---");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors, including the 40 s timeout, are only logged; the attempt runs on until a
                // device is found or the timer fires.
                Log.d("MarvellzApLinkManipulat", "onErrorResponse: ----" + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // 40000 ms timeout, 0 retries, backoff 1.0: the POST is tried once.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0F));
        queue.add(objectRequest);
        queue.start();
    }


    @Override
    public void startLink() {
        super.startLink();
        if (this.isConnected()) {
            return;
        }
        // Set before the request and timer start so onDeviceFound and the timeout thread see an
        // active attempt.
        connected = true;
        //开始链接,发送自定义报文到设备
        sendConfig(ssid, password);
        //开始启动定时器
        timeoutThread = new ConnectTimeoutThread();
        timeoutThread.start();
        //启动udp
        if (transport == null) {
            // stopLink discards the broadcaster, so each attempt after a stop builds a new one
            // with the current token.
            transport = new UdpBroadcaster(this.token);
            transport.setListener(this);
        }
        transport.start();
    }


    public boolean isConnected() {
        return connected;
    }

    @Override
    public void stopLink() {
        super.stopLink();
        connected = false;
        if (transport != null) {
            transport.shutdown();
        }
        transport = null;

        if (timeoutThread != null) {
            // Checked only between 3 s sleeps, so the thread may linger up to 3 s, then returns
            // without calling onTimeout.
            timeoutThread.cancelled = true;
        }
        timeoutThread = null;

    }


    class ConnectTimeoutThread extends Thread {

        public boolean cancelled = false;

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            long elapseTime = 0;
            while (elapseTime < timeoutMillis) {
                try {
                    if (cancelled) {
                        return;
                    }

                    Thread.sleep(3000);
                    elapseTime = System.currentTimeMillis() - startTime;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            if (cancelled) {
                return;
            }

            Log.e("MarvellzApLinkManipulat", "easylink connect time out");
            // Re-checked because an accepted device may have cleared the flag during the last
            // sleep.
            if (connected) {
                if (resultListener != null) {
                    resultListener.onTimeout();
                }
                stopLink();
            }
        }
    }

}
