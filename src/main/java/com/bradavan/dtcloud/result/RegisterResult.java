package com.bradavan.dtcloud.result;

/**
 * Reply of new/user/register: the new user's id and session token.
 */
public class RegisterResult extends BaseResult {
    private LoginResult.DataBean data;

    public LoginResult.DataBean getData() {
        return data;
    }
}
