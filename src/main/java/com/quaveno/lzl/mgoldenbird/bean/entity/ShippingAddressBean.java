/*
 * Holds a list of delivery addresses under data.list. Each entry carries an id, a default marker,
 * the recipient, a phone number and the location split into province, city, district and street
 * parts. ListBean implements Serializable and DataBean does not, so a single address, not the list
 * wrapper, is what can travel as a Serializable extra between screens.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:收货地址
 */
public class ShippingAddressBean extends BaseBean {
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

        public static class ListBean implements Serializable {
            /**
             * A primitive int, so an unset address_id reads as 0, not null.
             */
            int address_id;
            /**
             * is_default is an int rather than a boolean, so any test of it is a numeric
             * comparison made by the caller.
             */
            int is_default;
            String consignee;
            String mobile;
            /**
             * The location is kept as four separate strings, and joining them for display is left
             * to callers.
             */
            String province;
            String city;
            String district;
            String address;

            public int getAddress_id() {
                return address_id;
            }

            public void setAddress_id(int address_id) {
                this.address_id = address_id;
            }

            public int getIs_default() {
                return is_default;
            }

            public void setIs_default(int is_default) {
                this.is_default = is_default;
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
        }
    }
}
