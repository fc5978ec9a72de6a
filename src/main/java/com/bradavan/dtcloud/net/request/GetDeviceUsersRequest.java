/*
 * Asks device/device_users for one device's user list, signing uid, token and the device id on top
 * of the common parameters.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * The users a device is shared with; the device id goes under "id".
 */
public class GetDeviceUsersRequest extends ApiRequest {

    private String uid;
    private String token;
    private String deviceId;

    public GetDeviceUsersRequest(String uid, String token, String deviceId) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/device_users";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("id", deviceId);
        // The sign is built after the other fields are in, so changing a value in the returned map
        // afterwards would leave the sign stale.
        params.put("sign", buildSign(params));
        return params;
    }
}
