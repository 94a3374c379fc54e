/*
 * Holds one delivery address inside a response object that extends BaseBean. The outer class wraps
 * a single DataBean with seven string fields, each with a plain getter and setter. Nothing here
 * parses, validates or formats a value, so each field is exactly what was last set and null until
 * then.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:默认收货地址
 */
public class DefaultAddressBean extends BaseBean {
    /**
     * Null until setData runs. getData returns the same DataBean instance rather than a copy, so
     * changes made through it are seen by every holder of this object.
     */
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        String address_id;
        String consignee;
        String mobile;
        String province;
        String city;
        String district;
        String address;

        public String getAddress_id() {
            return address_id;
        }

        public void setAddress_id(String address_id) {
            this.address_id = address_id;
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
