/*
 * Binds a device by its MAC through device/bind, sending user id, token, type, name and way. The
 * two constructors differ only in the optional admin way. getParams() adds all the values to the
 * common parameters and includes admin_way only when it is non-empty. It then signs the map and
 * adds "sign".
 */
package com.bradavan.dtcloud.net.request;

import android.text.TextUtils;

import java.util.Map;

public class BindDeviceRequest extends ApiRequest {

    private String type;
    private String uid;
    private String token;
    private String deviceMac;
    private String deviceName;
    private String way;

    private String requestTime;
    private String sign;
    private String adminWay; //授权方式

    public BindDeviceRequest(String uid, String token, String type, String deviceMac, String deviceName, String way) {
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

    /**
     * Same as the six-argument constructor plus adminWay, which the six-argument form leaves null.
     */
    public BindDeviceRequest(String uid, String token, String type, String deviceMac, String deviceName, String way, String adminWay) {
        try{
            this.type = type;
            this.uid = uid;
            this.token = token;

            this.deviceMac = deviceMac;
            this.deviceName = deviceName;
            this.way = way;//用户鉴权方式
            this.adminWay = adminWay;//授权方式
            requestTime = "" + System.currentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/bind";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        try{
            params.put("uid", uid);//用户 id
            params.put("token", token);//用户 token
            params.put("name", deviceName);//设备昵称
            params.put("device_mac", deviceMac);//设备mac
            params.put("type", type);//设备类型
            params.put("way", way);//用户鉴权方式
            // Skipped when null or empty, so the six-argument constructor sends no admin_way key
            // at all.
            if(!TextUtils.isEmpty(adminWay))
                params.put("admin_way", adminWay);//授权方式
            // Computed after every data key is in place; a key put after this line would not be
            // covered by the signature.
            sign = buildSign(params);

            params.put("sign", sign);//签名信息
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
