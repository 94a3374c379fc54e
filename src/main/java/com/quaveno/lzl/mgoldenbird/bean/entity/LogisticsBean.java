/*
 * Holds tracking details. DataBeanX carries logo, post_ch_name, nu and tel strings beside a list
 * of DataBean entries, each with a context text and a time string. The outer field and the inner
 * list are both named data, so reaching one entry takes getData().getData().get(i).
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:物流信息
 */
public class LogisticsBean extends BaseBean {
    DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        String logo;
        String post_ch_name;
        String nu;
        String tel;
        /**
         * Entries stay in the order of the list set here. Nothing sorts them, and time remains a
         * string, so ordering by date needs parsing.
         */
        List<DataBean> data;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getPost_ch_name() {
            return post_ch_name;
        }

        public void setPost_ch_name(String post_ch_name) {
            this.post_ch_name = post_ch_name;
        }

        public String getNu() {
            return nu;
        }

        public void setNu(String nu) {
            this.nu = nu;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            String context;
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
