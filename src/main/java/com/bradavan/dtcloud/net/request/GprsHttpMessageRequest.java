/*
 * Posts a message for one GPRS device, addressed by its mac, to device/gprs_message. The message
 * type and body go as the text fields msg_type and msg_body, next to uid and token.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * Hands a message for a GPRS device to the cloud, which passes it on.
 */
public class GprsHttpMessageRequest extends ApiRequest {

    private String uid;
    private String token;
    private String mac;
    private String msgType;
    private String msgBody;

    public GprsHttpMessageRequest(String uid, String token, String mac, String msgType, String msgBody) {
        this.uid = uid;
        this.token = token;
        this.mac = mac;
        this.msgType = msgType;
        this.msgBody = msgBody;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "device/gprs_message";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("mac", mac);
        params.put("msg_type", msgType);
        params.put("msg_body", msgBody);
        // Put after all five fields, so the map that buildSign gets already holds them.
        params.put("sign", buildSign(params));
        return params;
    }
}
