/*
 * Holds the parsed timer reply: BaseResult's errcode and errmsg, then one data object with the
 * device's timer switch and a list of TimerBean entries. Every value, times and cycle included, is
 * kept as a string and returned unchanged, so callers parse it themselves.
 */
package com.bradavan.dtcloud.result;

import java.util.List;

/**
 * Reply of new/timer/get_timers: the device's timer switch and its timers.
 */
public class DeviceTimersResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String timer_switch;
        private List<TimerBean> list;

        public String getTimer_switch() {
            return timer_switch;
        }

        public List<TimerBean> getList() {
            return list;
        }
    }

    /**
     * Declared beside DataBean rather than inside it, though each entry of DataBean's list is one.
     */
    public static class TimerBean {
        private String id;
        private String name;
        private String start_time;
        private String end_time;
        private String actions;
        private String cycle;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getActions() {
            return actions;
        }

        public String getCycle() {
            return cycle;
        }
    }
}
