/*
 * Holds a profile reply: BaseResult's error fields plus one data object with uid, username,
 * nickname, sex, birth, height, weight and avatar. All of them, height and weight included, arrive
 * and are returned as strings, so callers convert any they need as numbers.
 */
package com.bradavan.dtcloud.result;

/**
 * Reply of new/user/get_user_info.
 */
public class UserInfoResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String username;
        private String nickname;
        private String sex;
        private String birth;
        private String height;
        private String weight;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getBirth() {
            return birth;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
