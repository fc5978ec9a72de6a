/*
 * Sends a device token to jpush/upload_device_token under device_token, along with uid and token,
 * all signed together with the common parameters.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class UploadDeviceTokenRequest extends ApiRequest {

    // uid	用户 ID
    // token	用户 token
    // device_token 设备 token

    private String uid;
    private String token;
    private String deviceToken;

    public UploadDeviceTokenRequest(String uid, String token, String deviceToken) {
        try {
            this.uid = uid;
            this.token = token;
            this.deviceToken = deviceToken;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "jpush/upload_device_token";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("device_token", deviceToken);

        // A null or empty device token is still put in the map, but buildSign leaves it out of the
        // signature.
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
