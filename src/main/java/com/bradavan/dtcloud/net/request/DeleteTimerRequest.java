/*
 * Sends the user's uid and token, with the timer id under timer_id, to new/timer/del_timer; no
 * device id is needed.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * Deletes one timer.
 */
public class DeleteTimerRequest extends ApiRequest {

    private String uid;
    private String token;
    private String timerId;

    public DeleteTimerRequest(String uid, String token, String timerId) {
        this.uid = uid;
        this.token = token;
        this.timerId = timerId;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/timer/del_timer";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("timer_id", timerId);
        // Computed after the three fields are in the map, so buildSign sees all of them.
        params.put("sign", buildSign(params));
        return params;
    }
}
