/*
 * Holds one page of invite records: a DataBean wraps last_page and a list of ListBean entries.
 * Each entry carries user ids, contact fields and a taobao_shop string. The address is split into
 * province, city, district and detailed_address. is_shenhe is the only int among the entry's
 * fields. ListBean implements Serializable while DataBean does not, so a single entry can be
 * serialized on its own but a DataBean cannot.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:邀请记录
 */
public class InviteRecordBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A primitive int, so it reads 0 when never set rather than null; callers cannot tell an
         * unset value from a real 0.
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

        /**
         * No serialVersionUID is declared, so the runtime-derived one changes whenever fields are
         * added, removed or renamed. Copies serialized before such a change then fail to load.
         */
        public static class ListBean implements Serializable {
            String user_id;
            String user_level_id;
            String name;
            String mobile;
            String wechat;
            /**
             * An int, unlike the string fields around it. It defaults to 0 and no range is
             * enforced here.
             */
            int is_shenhe;
            String province;
            String city;
            String district;
            /**
             * Kept apart from province, city and district; nothing here joins the four parts into
             * one address line.
             */
            String detailed_address;
            String taobao_shop;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getUser_level_id() {
                return user_level_id;
            }

            public void setUser_level_id(String user_level_id) {
                this.user_level_id = user_level_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getWechat() {
                return wechat;
            }

            public void setWechat(String wechat) {
                this.wechat = wechat;
            }

            public int getIs_shenhe() {
                return is_shenhe;
            }

            public void setIs_shenhe(int is_shenhe) {
                this.is_shenhe = is_shenhe;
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

            public String getDetailed_address() {
                return detailed_address;
            }

            public void setDetailed_address(String detailed_address) {
                this.detailed_address = detailed_address;
            }

            public String getTaobao_shop() {
                return taobao_shop;
            }

            public void setTaobao_shop(String taobao_shop) {
                this.taobao_shop = taobao_shop;
            }
        }
    }
}
