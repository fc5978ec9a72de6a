/*
 * Updates profile fields through new/user/set_user_info. uid and token are always sent. nickname,
 * sex, birth, height and weight are each added only when non-null, so a null field is not sent at
 * all. The signature covers whatever was added.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class SetUserInfoRequest extends ApiRequest {

    // uid	用户 ID
    // token	用户 token
    // nickname	用户昵称
    // sex	用户性别
    // birth 用户生日
    // weight	用户体重
    // height	用户身高

    private String uid;
    private String token;
    private String nickname;
    private String sex;
    private String birth;
    private String weight;
    private String height;

    /**
     * The arguments come in the order birth, height, weight, which differs from the order of the
     * fields.
     */
    public SetUserInfoRequest(String uid, String token, String nickname, String sex, String birth, String height, String weight) {
        try {
            this.uid = uid;
            this.token = token;
            this.nickname = nickname;
            this.sex = sex;
            this.birth = birth;
            this.height = height;
            this.weight = weight;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/set_user_info";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        // Only null is filtered out; an empty string is still sent but excluded from the
        // signature.
        if(nickname != null){
            params.put("nickname", nickname);
        }
        if(sex != null){
            params.put("sex", sex);
        }
        if(birth != null){
            params.put("birth", birth);
        }
        if(height != null){
            params.put("height", height);
        }
        if(weight != null){
            params.put("weight", weight);
        }
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }
}
