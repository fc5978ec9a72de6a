package com.bradavan.dtcloud.result;

/**
 * Reply of new/timer/save_timer: the id of the timer saved.
 */
public class SaveTimerResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
