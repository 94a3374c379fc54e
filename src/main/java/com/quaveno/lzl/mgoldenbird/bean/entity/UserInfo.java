/*
 * Holds one user's profile under data: name, avatar, sex and contact fields, a location split into
 * province, city and district, an authorization link and code, a level id, a parent name, a
 * balance, a proxy count and a level_list. DataBean and its LevelListBean entries both implement
 * Serializable, so the whole profile, level list included, can be passed as one extra. Every field
 * stays at its Java default until its setter is called.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:用户信息
 */
public class UserInfo extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Besides Strings, its members are an int and a List of Serializable LevelListBean, so
     * serialization succeeds when the list itself is a serializable implementation such as
     * ArrayList.
     */
    public static class DataBean implements Serializable {
        String avatar;
        String name;
        String sex;
        String province;
        String city;
        String district;
        String mobile;
        String wechat;
        String auth_link;
        String auth_code;
        /**
         * user_level_id is a String both here and in LevelListBean, so matching the user's level
         * against level_list entries is a String comparison with equals.
         */
        String user_level_id;
        String parent_name;
        /**
         * balance is a String, so it displays as received, and any arithmetic on it needs parsing
         * first.
         */
        String balance;
        /**
         * A primitive int, so an unset proxy_number reads as 0 rather than null.
         */
        int proxy_number;
        /**
         * Stays null until setLevel_list is called, so iterating it without a check can throw a
         * NullPointerException.
         */
        List<LevelListBean> level_list;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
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

        public String getAuth_link() {
            return auth_link;
        }

        public void setAuth_link(String auth_link) {
            this.auth_link = auth_link;
        }

        public String getAuth_code() {
            return auth_code;
        }

        public void setAuth_code(String auth_code) {
            this.auth_code = auth_code;
        }

        public String getUser_level_id() {
            return user_level_id;
        }

        public void setUser_level_id(String user_level_id) {
            this.user_level_id = user_level_id;
        }

        public String getParent_name() {
            return parent_name;
        }

        public void setParent_name(String parent_name) {
            this.parent_name = parent_name;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public int getProxy_number() {
            return proxy_number;
        }

        public void setProxy_number(int proxy_number) {
            this.proxy_number = proxy_number;
        }

        public List<LevelListBean> getLevel_list() {
            return level_list;
        }

        public void setLevel_list(List<LevelListBean> level_list) {
            this.level_list = level_list;
        }

        /**
         * Each entry links one user_id to one user_level_id, both kept as Strings.
         */
        public static class LevelListBean implements Serializable {
            String user_id;
            String user_level_id;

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
        }
    }
}
