package com.bradavan.dtcloud.result;

/**
 * Reply of new/system/check_update: the newest app version, where to get it and what changed.
 */
public class AppVersionResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String url;
        private String content;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
