/*
 * Response bean for a collect action; data carries the resulting collect_id alongside BaseBean's
 * state and message.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:收藏
 */
public class CollectBackCode extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A String, the same type as CommunityBean.ListBean.collect_id.
         */
        String collect_id;

        public String getCollect_id() {
            return collect_id;
        }

        public void setCollect_id(String collect_id) {
            this.collect_id = collect_id;
        }
    }
}
