package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:点赞
 */
public class LikeBackCode {
    int state;
    String message;
    DataBean data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        String zan_id;

        public String getZan_id() {
            return zan_id;
        }

        public void setZan_id(String zan_id) {
            this.zan_id = zan_id;
        }
    }
}
