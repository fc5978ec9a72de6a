/*
 * Submits user feedback to new/feedback/user_feedback. All parameters, including rtime and the
 * signature, are built in the constructor, so they are fixed when the object is created rather
 * than when send() runs.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class FeedbackRequest extends ApiRequest {

    public Map<String, String> params;

    public FeedbackRequest(String uid, String token, String content, String typeId, String contactWay) {
        params = getCommonParams();
        try{
            params.put("uid", uid);//用户 id
            params.put("token", token);//用户 token
            params.put("content", content);//用户反馈内容
            params.put("type_id", typeId);//类型 ID
            // Only null is excluded. An empty contact way is still put, but buildSign leaves it
            // out of the signature.
            if(contactWay != null){
                params.put("contact_way", contactWay);//联系方式
            }
            String sign = buildSign(params);
            params.put("sign", sign);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/feedback/user_feedback";
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
