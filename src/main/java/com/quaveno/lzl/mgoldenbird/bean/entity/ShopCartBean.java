/*
 * Holds cart lines under data.list. Every value of a line, price and quantity included, is a
 * String, so any arithmetic such as a line total needs parsing first. Lines are Serializable and
 * also carry a checked flag that starts false.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:购物车
 */
public class ShopCartBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Serializable so a line can be passed between screens as an extra; its checked state
         * travels with it.
         */
        public static class ListBean implements Serializable {
            /**
             * cart_id is a String, so two ids must be compared with equals, not ==.
             */
            String cart_id;
            String goods_name;
            String goods_logo;
            /**
             * Price and count are Strings. For example, "12.50" and "3" must both be parsed before
             * the line total 37.5 can be computed, and a non-numeric value makes that parse fail.
             */
            String goods_price;
            String goods_num;
            String unit_value;
            String sku;
            /**
             * checked lives only on this instance; nothing here links it to other lines or to the
             * cart_id.
             */
            boolean checked;

            public String getCart_id() {
                return cart_id;
            }

            public void setCart_id(String cart_id) {
                this.cart_id = cart_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public String getGoods_logo() {
                return goods_logo;
            }

            public void setGoods_logo(String goods_logo) {
                this.goods_logo = goods_logo;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public void setGoods_price(String goods_price) {
                this.goods_price = goods_price;
            }

            public String getGoods_num() {
                return goods_num;
            }

            public void setGoods_num(String goods_num) {
                this.goods_num = goods_num;
            }

            public String getUnit_value() {
                return unit_value;
            }

            public void setUnit_value(String unit_value) {
                this.unit_value = unit_value;
            }

            public String getSku() {
                return sku;
            }

            public void setSku(String sku) {
                this.sku = sku;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
