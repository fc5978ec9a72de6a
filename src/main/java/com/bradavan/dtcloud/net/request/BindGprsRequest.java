/*
 * Binds a device identified by its IMEI through device/bind_gprs. The constructor stores user id,
 * token, type, IMEI and name. getParams() adds them under uid, token, type, device_imei and name
 * to the common parameters, signs the result and adds it as "sign".
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class BindGprsRequest extends ApiRequest {

    private String type;
    private String uid;
    private String token;
    private String deviceImei;
    private String deviceName;

    private String requestTime;
    private String sign;

    public BindGprsRequest(String uid, String token, String type, String deviceImei, String deviceName) {
        try{
            this.type = type;
            this.uid = uid;
            this.token = token;

            this.deviceImei = deviceImei;
            this.deviceName = deviceName;

            requestTime = "" + System.currentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/bind_gprs";
    }

    @Override
    protected Map<String, String> getParams() {
        // A fresh common map on every call, so rtime and the signature change with every send().
        Map<String, String> params = getCommonParams();
        try{
            params.put("uid", uid);//用户 id
            params.put("token", token);//用户 token
            params.put("name", deviceName);//设备昵称
            params.put("device_imei", deviceImei);//设备IMEI
            params.put("type", type);//设备类型

            sign = buildSign(params);

            params.put("sign", sign);//签名信息
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
