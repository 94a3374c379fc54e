/*
 * Holds one page of orders: DataBean pairs last_page with a list of ListBean orders, and each
 * order carries its goods as a list of GoodsListBean lines. An order keeps both an int code and a
 * display title for shipping and for shenhe. Each code and title is stored independently, so
 * nothing keeps them consistent. Amounts, times and counts are strings, left for callers to parse.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:订单列表
 */
public class Order extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Defaults to 0 when never set, which cannot be told apart from a real 0.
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

        public static class ListBean {
            String order_id;
            /**
             * order_id and order_sn are separate strings, and neither is derived from the other
             * here.
             */
            String order_sn;
            String create_time;
            String pay_name;
            /**
             * Kept as text. Nothing here sums the goods lines or checks that this amount matches
             * them.
             */
            String order_amount;
            /**
             * The code and its title are set separately; changing one leaves the other as it was.
             */
            int shipping_status;
            String shipping_status_title;
            /**
             * Split the same way as shipping: an int shenhe_status beside a shenhe_status_title
             * string, with no mapping between them in this class.
             */
            int shenhe_status;
            String shenhe_status_title;
            String avatar;
            String nickname;
            /**
             * Stored as a string, so using it as a time needs parsing; null when never set.
             */
            String last_remind_time;
            /**
             * Null until set, and returned as the same reference rather than a copy.
             */
            List<GoodsListBean> goods_list;

            public String getOrder_id() {
                return order_id;
            }

            public void setOrder_id(String order_id) {
                this.order_id = order_id;
            }

            public String getOrder_sn() {
                return order_sn;
            }

            public void setOrder_sn(String order_sn) {
                this.order_sn = order_sn;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getPay_name() {
                return pay_name;
            }

            public void setPay_name(String pay_name) {
                this.pay_name = pay_name;
            }

            public String getOrder_amount() {
                return order_amount;
            }

            public void setOrder_amount(String order_amount) {
                this.order_amount = order_amount;
            }

            public int getShipping_status() {
                return shipping_status;
            }

            public void setShipping_status(int shipping_status) {
                this.shipping_status = shipping_status;
            }

            public String getShipping_status_title() {
                return shipping_status_title;
            }

            public void setShipping_status_title(String shipping_status_title) {
                this.shipping_status_title = shipping_status_title;
            }

            public int getShenhe_status() {
                return shenhe_status;
            }

            public void setShenhe_status(int shenhe_status) {
                this.shenhe_status = shenhe_status;
            }

            public String getShenhe_status_title() {
                return shenhe_status_title;
            }

            public void setShenhe_status_title(String shenhe_status_title) {
                this.shenhe_status_title = shenhe_status_title;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getLast_remind_time() {
                return last_remind_time;
            }

            public void setLast_remind_time(String last_remind_time) {
                this.last_remind_time = last_remind_time;
            }

            public List<GoodsListBean> getGoods_list() {
                return goods_list;
            }

            public void setGoods_list(List<GoodsListBean> goods_list) {
                this.goods_list = goods_list;
            }

            /**
             * One goods line of an order. Its image field is named thumb, while OrderDetail's
             * goods line uses goods_thumb, so the two types do not match field for field.
             */
            public static class GoodsListBean {
                String thumb;
                String goods_name;
                String spec_key_name;
                /**
                 * goods_price and goods_num are both strings, so a line total needs both parsed.
                 * For example, "12.50" and "2" give 25.00.
                 */
                String goods_price;
                String goods_num;

                public String getThumb() {
                    return thumb;
                }

                public void setThumb(String thumb) {
                    this.thumb = thumb;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public void setGoods_name(String goods_name) {
                    this.goods_name = goods_name;
                }

                public String getSpec_key_name() {
                    return spec_key_name;
                }

                public void setSpec_key_name(String spec_key_name) {
                    this.spec_key_name = spec_key_name;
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
            }
        }
    }
}
