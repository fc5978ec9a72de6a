/*
 * Asks new/timer/get_timers about one device, sending uid, token and the device id under the key
 * id.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * A device's timers and its timer switch.
 */
public class GetDeviceTimersRequest extends ApiRequest {

    private String uid;
    private String token;
    private String deviceId;

    public GetDeviceTimersRequest(String uid, String token, String deviceId) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/timer/get_timers";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        // The device id goes under "id", the same key that SaveTimerRequest uses for it.
        params.put("id", deviceId);
        params.put("sign", buildSign(params));
        return params;
    }
}
