/*
 * Sends uid, token and type to device/user_devices, together with the common parameters and a
 * sign.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * The devices bound to the user, with their cloud state.
 */
public class DeviceListRequest extends ApiRequest {

    private String uid;
    private String token;
    private String type;

    public DeviceListRequest(String uid, String token, String type) {
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/user_devices";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("type", type);
        // As in the other requests, the sign is computed only once uid, token and type are in the
        // map.
        params.put("sign", buildSign(params));
        return params;
    }
}
