package com.bradavan.dtcloud.device.link.easylink2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the AP-mode configuration POST: the network that the device is to join.
 */
public class ApPayloadBuilder {
    private final String ssid;
    private final String password;

    public ApPayloadBuilder(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", ssid);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
