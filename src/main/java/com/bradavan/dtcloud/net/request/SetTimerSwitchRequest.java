/*
 * Sets a device's timer switch through new/timer/set_switch. It sends uid, token, the device id
 * under "id" and the switch value under "switch". getParams() adds these to fresh common
 * parameters, signs them and adds the signature.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class SetTimerSwitchRequest extends ApiRequest {

    // uid	用户 ID
    // token	用户 token
    // id	关联设备id
    // switch	定时开关

    private String uid;
    private String token;
    private String deviceId;
    private String switchValue;
    private String requestTime;

    public SetTimerSwitchRequest(String uid, String token, String deviceId, String switchValue) {
        try{
            this.uid = uid;
            this.token = token;
            this.deviceId = deviceId;
            this.switchValue = switchValue;

            requestTime = "" + System.currentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/timer/set_switch";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("id", deviceId);
        // A null or empty switch value is still put, but it is left out of the signature.
        params.put("switch", switchValue);
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
