/*
 * Wraps a single zan_id string in a DataBean under the BaseBean response. The id is stored as
 * given and is null until set.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:点赞
 */
public class LikeBackCode extends BaseBean {
    DataBean data;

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
