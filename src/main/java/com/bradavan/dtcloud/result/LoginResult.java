package com.bradavan.dtcloud.result;

/**
 * Reply of new/user/login and new/user/third_login: the user's id and session token.
 */
public class LoginResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String token;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
