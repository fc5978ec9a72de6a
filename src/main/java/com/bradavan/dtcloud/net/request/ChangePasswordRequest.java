/*
 * Changes the user's password through new/user/change_pwd. Both the old and new passwords are sent
 * encrypted by AesCipher, along with uid and token, and are signed like every other request.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.AesCipher;

import java.util.Map;

public class ChangePasswordRequest extends ApiRequest {

    private String uid;
    private String token;
    private String oldPwd;
    private String newPwd;

    public ChangePasswordRequest(String uid, String token, String oldPwd, String newPwd) {
        try {
            this.uid = uid;
            this.token = token;
            // Encrypted once, at construction. If encryption throws, the exception is printed, the
            // remaining fields stay null, and buildSign leaves them out of the signature.
            this.oldPwd = AesCipher.encrypt(oldPwd);
            this.newPwd = AesCipher.encrypt(newPwd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/change_pwd";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);
        // The signature is over the encrypted values, not the plain passwords.
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
