/*
 * Calls new/user/send_vcode with the username encrypted by AesCipher and an integer type sent as
 * text, both signed with the common parameters.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.AesCipher;

import java.util.Map;

public class SendVcodeRequest extends ApiRequest {

    private String username;
    private String type;

    public SendVcodeRequest(String username, int type) {
        try {
            this.username = AesCipher.encrypt(username);
            // Decimal text of the int, so 2 becomes "2"; this line runs only if the encryption
            // above did not throw.
            this.type = type + "";
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/send_vcode";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("username", username);
        params.put("type", type);
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
