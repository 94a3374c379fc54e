/*
 * Holds a list of shipping companies under a DataBean wrapper. Each ListBean pairs a shipping_name
 * with a shipping_code, both kept as strings with no checks.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:快递公司
 */
public class ExpressCompanyBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The list reference is stored and returned as given, so it stays null when never set and
         * callers must check it before iterating.
         */
        List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            String shipping_name;
            String shipping_code;

            public String getShipping_name() {
                return shipping_name;
            }

            public void setShipping_name(String shipping_name) {
                this.shipping_name = shipping_name;
            }

            public String getShipping_code() {
                return shipping_code;
            }

            public void setShipping_code(String shipping_code) {
                this.shipping_code = shipping_code;
            }
        }
    }
}
