/*
 * Binds a device by MAC through new/device/bind. It takes the same inputs and parameter names as
 * the six-argument device/bind request, but has no admin way. getParams() adds uid, token, name,
 * device_mac, type and way to the common parameters, signs them and adds "sign".
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class NewBindDeviceRequest extends ApiRequest {

    private String type;
    private String uid;
    private String token;
    private String deviceMac;
    private String deviceName;
    private String way;

    private String requestTime;
    private String sign;

    public NewBindDeviceRequest(String uid, String token, String type, String deviceMac, String deviceName, String way) {
        try{
            this.type = type;
            this.uid = uid;
            this.token = token;

            this.deviceMac = deviceMac;
            this.deviceName = deviceName;
            this.way = way;//用户鉴权方式
            requestTime = "" + System.currentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/device/bind";
    }

    @Override
    protected Map<String, String> getParams() {
        // Rebuilt on every send(), so rtime and the signature are current for each attempt.
        Map<String, String> params = getCommonParams();
        try{
            params.put("uid", uid);//用户 id
            params.put("token", token);//用户 token
            params.put("name", deviceName);//设备昵称
            params.put("device_mac", deviceMac);//设备mac
            params.put("type", type);//设备类型
            params.put("way", way);//用户鉴权方式

            sign = buildSign(params);

            params.put("sign", sign);//签名信息
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
