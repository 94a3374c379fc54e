/*
 * Holds one page of goods: the outer class wraps a DataBean whose last_page sits beside a list of
 * ListBean items. Each item carries an id, name, image, price and an int sales count. DataBean and
 * ListBean both implement Serializable, so a whole page can go through Java serialization.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:商品列表
 */
public class GoodsBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding
     * or renaming a field makes older serialized copies fail to load. Serializing also needs the
     * object held in list to be a serializable List implementation.
     */
    public static class DataBean implements Serializable {
        /**
         * A primitive int, so it reads 0 when never set and cannot be told apart from a real 0.
         */
        int last_page;
        List<ListBean> list;

        public int getLast_page() {
            return last_page;
        }

        public void setLast_page(int last_page) {
            this.last_page = last_page;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements Serializable {
            String goods_id;
            String goods_name;
            String original_img;
            /**
             * Kept as a string, and nothing here converts it to a number, so any arithmetic needs
             * the caller to parse it first.
             */
            String proxy_price;
            int sales_sum;

            public String getGoods_id() {
                return goods_id;
            }

            public void setGoods_id(String goods_id) {
                this.goods_id = goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public String getOriginal_img() {
                return original_img;
            }

            public void setOriginal_img(String original_img) {
                this.original_img = original_img;
            }

            public String getProxy_price() {
                return proxy_price;
            }

            public void setProxy_price(String proxy_price) {
                this.proxy_price = proxy_price;
            }

            public int getSales_sum() {
                return sales_sum;
            }

            public void setSales_sum(int sales_sum) {
                this.sales_sum = sales_sum;
            }
        }
    }
}
