/*
 * Registers an account through new/user/register. The username and password are sent encrypted by
 * AesCipher, and vcode is sent as given. All three sit on top of the signed common parameters.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.AesCipher;

import java.util.Map;

public class RegisterRequest extends ApiRequest {

    private String username;
    private String password;
    private String vcode;

    public RegisterRequest(String username, String password, String vcode) {
        try{
            // Encrypted once here. On failure the remaining fields stay null, and buildSign skips
            // them.
            this.username = AesCipher.encrypt(username);
            this.password = AesCipher.encrypt(password);
            this.vcode = vcode;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/register";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("username", username);
        params.put("password", password);
        params.put("vcode", vcode);
        // The signature covers the encrypted values.
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
