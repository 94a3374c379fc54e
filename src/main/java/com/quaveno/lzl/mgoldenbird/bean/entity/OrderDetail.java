/*
 * Holds the details of one order in a DataBeanX. It keeps ids, creation time, payment name,
 * consignee and address fields, shipping and total amounts, refuse_desc and last_remind_time, all
 * as strings. Alongside these sit a list of goods lines and a delivery_info block. delivery_info
 * pairs an invoice_no with shipping_info, which wraps a list of DataBean entries of context and
 * time. Reading a tracking entry goes
 * getData().getDelivery_info().getShipping_info().getData().get(i), and each step can be null when
 * that part was never set.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:订单详情
 */
public class OrderDetail extends BaseBean {
    DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * The outer data field holds this single object, while the nested ShippingInfoBean has its own
     * field named data that holds a list. The two are different types despite the shared name.
     */
    public static class DataBeanX {
        String order_id;
        String order_sn;
        String create_time;
        String pay_name;
        /**
         * The address is split into consignee, mobile, province, city, district and address, in
         * the same fields as DefaultAddressBean.DataBean. The two are distinct types, so copying
         * between them goes field by field.
         */
        String consignee;
        String mobile;
        String province;
        String city;
        String district;
        String address;
        /**
         * shipping_price and total_amount are independent strings. Nothing here checks that
         * total_amount includes shipping_price or the goods lines.
         */
        String shipping_price;
        String total_amount;
        /**
         * Held as given and null when never set, so callers must handle the absent case.
         */
        String refuse_desc;
        String last_remind_time;
        List<GoodsListBean> goods_list;
        /**
         * A single object, null until set. Code reaching the tracking entries must check it and
         * each level below it.
         */
        DeliveryInfoBean delivery_info;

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

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getShipping_price() {
            return shipping_price;
        }

        public void setShipping_price(String shipping_price) {
            this.shipping_price = shipping_price;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public void setTotal_amount(String total_amount) {
            this.total_amount = total_amount;
        }

        public String getRefuse_desc() {
            return refuse_desc;
        }

        public void setRefuse_desc(String refuse_desc) {
            this.refuse_desc = refuse_desc;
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

        public DeliveryInfoBean getDelivery_info() {
            return delivery_info;
        }

        public void setDelivery_info(DeliveryInfoBean delivery_info) {
            this.delivery_info = delivery_info;
        }

        /**
         * Has the same five fields as Order's goods line, except that the image is goods_thumb
         * rather than thumb. Code written against one type does not compile against the other.
         */
        public static class GoodsListBean {
            String goods_thumb;
            String goods_name;
            String spec_key_name;
            String goods_price;
            String goods_num;

            public String getGoods_thumb() {
                return goods_thumb;
            }

            public void setGoods_thumb(String goods_thumb) {
                this.goods_thumb = goods_thumb;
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

        /**
         * invoice_no sits beside shipping_info, and either may be null on its own since nothing
         * here requires both.
         */
        public static class DeliveryInfoBean {
            String invoice_no;
            ShippingInfoBean shipping_info;

            public String getInvoice_no() {
                return invoice_no;
            }

            public void setInvoice_no(String invoice_no) {
                this.invoice_no = invoice_no;
            }

            public ShippingInfoBean getShipping_info() {
                return shipping_info;
            }

            public void setShipping_info(ShippingInfoBean shipping_info) {
                this.shipping_info = shipping_info;
            }

            public static class ShippingInfoBean {
                List<DataBean> data;

                public List<DataBean> getData() {
                    return data;
                }

                public void setData(List<DataBean> data) {
                    this.data = data;
                }

                /**
                 * Holds the same context and time pair as LogisticsBean.DataBeanX.DataBean but is
                 * a separate type, so a list of one cannot be passed where the other is expected.
                 * Entries keep the order of the list set here.
                 */
                public static class DataBean {
                    String context;
                    /**
                     * A string, so sorting entries by time needs parsing.
                     */
                    String time;

                    public String getContext() {
                        return context;
                    }

                    public void setContext(String context) {
                        this.context = context;
                    }

                    public String getTime() {
                        return time;
                    }

                    public void setTime(String time) {
                        this.time = time;
                    }
                }
            }
        }
    }
}
