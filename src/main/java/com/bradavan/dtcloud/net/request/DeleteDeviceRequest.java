/*
 * Removes a device from the user's list through device/del_user_device, sending uid, token and the
 * device id under "id". An optional type is sent only when it is not blank. The three-argument
 * constructor leaves type null, so that form never sends a type.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.StringUtils;

import java.util.Map;

public class DeleteDeviceRequest extends ApiRequest {

    private String uid;
    private String token;
    private String deviceId;
    private String type;

    public DeleteDeviceRequest(String uid, String token, String deviceId) {
        try{
            this.uid = uid;
            this.token = token;
            this.deviceId = deviceId;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public DeleteDeviceRequest(String uid, String token, String deviceId, String type) {
        try{
            this.uid = uid;
            this.token = token;
            this.deviceId = deviceId;
            this.type = type;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/del_user_device";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();

        params.put("uid", uid);
        params.put("token", token);
        params.put("id", deviceId);

        // Decided by StringUtils.isBlank; a type that fails this check is left out of both the map
        // and the signature.
        if (!StringUtils.isBlank(type)) {
            params.put("type", type);
        }

        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
