/*
 * Logs in through new/user/login. The username and password are both encrypted by AesCipher at
 * construction and sent, with the common parameters, in signed form.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.AesCipher;

import java.util.Map;

public class LoginRequest extends ApiRequest {

    private String username;
    private String password;

    public LoginRequest(String username, String password) {
        try {
            // If encryption throws, the exception is printed and the fields stay null, so
            // buildSign skips them.
            this.username = AesCipher.encrypt(username);
            this.password = AesCipher.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/login";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("username", username);
        params.put("password", password);
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
