/*
 * Posts uid, token, device id and mobile to the device/del_device_user endpoint, on top of the
 * common parameters and with a sign field.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * Stops sharing a device with the user of that mobile.
 */
public class DeleteDeviceUsersRequest extends ApiRequest {

    private String uid;
    private String token;
    private String deviceId;
    private String mobile;

    public DeleteDeviceUsersRequest(String uid, String token, String deviceId, String mobile) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.mobile = mobile;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/del_device_user";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("id", deviceId);
        params.put("mobile", mobile);
        // The sign is built last, from the map that holds every other field, so any field added
        // after this line would not be covered by it.
        params.put("sign", buildSign(params));
        return params;
    }
}
