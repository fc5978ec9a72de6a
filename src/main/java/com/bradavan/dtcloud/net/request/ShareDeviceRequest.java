/*
 * Calls device/share with uid, token, the device id under "id" and a number under "mobile", all
 * signed together with the common parameters.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class ShareDeviceRequest extends ApiRequest {

    private String uid;
    private String token;
    private String deviceId;
    private String mobile;

    public ShareDeviceRequest(String uid, String token, String deviceId, String mobile) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.mobile = mobile;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/share";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        // Exceptions while filling or signing are printed, and the partly filled map is still
        // returned.
        try{
            params.put("uid", uid);
            params.put("token", token);
            params.put("id", deviceId);
            params.put("mobile", mobile);
            String sign = buildSign(params);
            params.put("sign", sign);
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
