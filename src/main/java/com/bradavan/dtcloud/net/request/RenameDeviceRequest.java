/*
 * Renames a device through device/rename, sending uid, token, the device id under "id" and the new
 * name, all signed together with the common parameters.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class RenameDeviceRequest extends ApiRequest {

    private String uid;
    private String token;
    private String deviceId;
    private String name;

    public RenameDeviceRequest(String uid, String token, String deviceId, String name) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.name = name;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/rename";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        // Any exception while filling or signing is printed, and the map is returned as far as it
        // got, possibly without "sign".
        try{
            params.put("uid", uid);
            params.put("token", token);
            params.put("id", deviceId);
            params.put("name", name);
            String sign = buildSign(params);
            params.put("sign", sign);
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
