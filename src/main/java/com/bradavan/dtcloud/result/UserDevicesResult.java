/*
 * Holds the device-list reply: BaseResult's error fields plus a list of device records. Each
 * record keeps id and device_id as two separate strings next to its MAC, name, type and status,
 * and every getter returns its value unchanged.
 */
package com.bradavan.dtcloud.result;

import java.util.List;

/**
 * Reply of device/user_devices: the devices bound to the user, with their cloud state (status "1"
 * online, "0" offline).
 */
public class UserDevicesResult extends BaseResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String device_id;
        private String mac;
        private String name;
        private String type;
        /**
         * Kept as a string, so compare it with "1" or "0" as text, not as a number.
         */
        private String status;

        public String getId() {
            return id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }
    }
}
