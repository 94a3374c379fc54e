/*
 * Holds the three strings carried in this response's DataBean: session_key, user_id and
 * user_level_id. They are stored as given with no checks. Nothing here persists, refreshes or
 * clears them.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:登录
 */
public class LoginBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        String session_key;
        String user_id;
        String user_level_id;

        public String getSession_key() {
            return session_key;
        }

        public void setSession_key(String session_key) {
            this.session_key = session_key;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_level_id() {
            return user_level_id;
        }

        public void setUser_level_id(String user_level_id) {
            this.user_level_id = user_level_id;
        }
    }
}
