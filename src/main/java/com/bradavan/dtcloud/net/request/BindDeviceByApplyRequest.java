/*
 * Binds a device by its identifier through device/bind_device_by_apply. The constructor only
 * stores the values. getParams(), which send() runs, adds uid, token, device_identifier, name and
 * type to the common parameters, signs the map and adds the signature.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class BindDeviceByApplyRequest extends ApiRequest {

    private String uid;
    private String token;
    private String type;
    private String deviceIdentifier;
    private String deviceName;

    private String requestTime;
    private String sign;

    public BindDeviceByApplyRequest(String uid, String token, String type, String deviceIdentifier, String deviceName) {
        try{
            this.type = type;
            this.uid = uid;
            this.token = token;

            this.deviceIdentifier = deviceIdentifier;
            this.deviceName = deviceName;

            requestTime = "" + System.currentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/bind_device_by_apply";
    }

    @Override
    protected Map<String, String> getParams() {
        // A null argument is still put in the map, but buildSign leaves it out of the signature.
        Map<String, String> params = getCommonParams();
        try{
            params.put("uid", uid);//用户 id
            params.put("token", token);//用户 token
            params.put("device_identifier", deviceIdentifier);//设备唯一标识符
            params.put("name", deviceName);//设备昵称
            params.put("type", type);//设备类型

            // Also kept in the field; each send() computes it again.
            sign = buildSign(params);

            params.put("sign", sign);//签名信息
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
