package com.bradavan.dtcloud.result;

import java.util.List;

/**
 * Reply of device/device_users and device/share: the users a device is shared with.
 */
public class DeviceUsersResult extends BaseResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String mobile;

        public String getUid() {
            return uid;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
