/*
 * Carries one upload credential string at data.qiniu_token beside the BaseBean fields; getData
 * returns null until setData is called.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:七牛上传凭证
 */
public class QiNiuToken extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        String qiniu_token;

        public String getQiniu_token() {
            return qiniu_token;
        }

        public void setQiniu_token(String qiniu_token) {
            this.qiniu_token = qiniu_token;
        }
    }
}
