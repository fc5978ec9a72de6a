/*
 * Sends a timer's full definition to new/timer/save_timer: the device id under id, the times,
 * actions, cycle and name, plus timer_id and original_name when they are given.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * Adds a timer, or replaces the one with timer_id when that is not blank.
 */
public class SaveTimerRequest extends ApiRequest {

    private String uid;
    private String token;
    private String deviceId;
    private String timerId;
    private String originalName;
    private String startTime;
    private String endTime;
    private String actions;
    private String cycle;
    private String timerName;

    /**
     * Ten strings in a fixed order. timerId and originalName may be null for a new timer; the
     * others are put as given.
     */
    public SaveTimerRequest(String uid, String token, String deviceId, String timerId, String originalName, String startTime, String endTime, String actions, String cycle, String timerName) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.timerId = timerId;
        this.originalName = originalName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.actions = actions;
        this.cycle = cycle;
        this.timerName = timerName;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/timer/save_timer";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("id", deviceId);
        // A new timer has no id or original name yet: left out, as Volley refuses null values.
        if (timerId != null) {
            params.put("timer_id", timerId);
        }
        if (originalName != null) {
            params.put("original_name", originalName);
        }
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("actions", actions);
        params.put("cycle", cycle);
        // The timer's current name goes under name, while originalName goes under original_name.
        params.put("name", timerName);
        // Computed after the optional fields, so the sign reflects whether they were included.
        params.put("sign", buildSign(params));
        return params;
    }
}
