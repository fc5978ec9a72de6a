/*
 * Sends only uid and token, with the common parameters and a sign, to new/user/get_user_info.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * The signed-in user's profile.
 */
public class GetUserInfoRequest extends ApiRequest {

    private String uid;
    private String token;

    public GetUserInfoRequest(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/get_user_info";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        // Built last, so buildSign sees both uid and token.
        params.put("sign", buildSign(params));
        return params;
    }
}
