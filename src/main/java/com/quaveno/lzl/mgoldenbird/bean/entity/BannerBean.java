/*
 * Response bean for the carousel. data holds a list of slides, each with litpic, jump_type,
 * goods_id and url. The nested classes are Serializable, as BaseBean is, so a whole response can
 * be passed through an Intent or Bundle.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:轮播图
 */
public class BannerBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements Serializable {
            String litpic;
            /**
             * A primitive int, so a slide that never has it set reads as 0. Nothing here decides
             * whether goods_id or url applies; callers choose by this value.
             */
            int jump_type;
            String goods_id;
            String url;

            public String getLitpic() {
                return litpic;
            }

            public void setLitpic(String litpic) {
                this.litpic = litpic;
            }

            public int getJump_type() {
                return jump_type;
            }

            public void setJump_type(int jump_type) {
                this.jump_type = jump_type;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public void setGoods_id(String goods_id) {
                this.goods_id = goods_id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
