/*
 * Holds yearly sales figures under data in two lists. In list, each entry carries only a
 * total_amount. In year_list, each entry carries a period label, a confirmed amount and a
 * confirmed order count. All values are Strings, so charting or summing them needs parsing first,
 * and no field here links an entry of one list to an entry of the other.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:年销售额
 */
public class YearSalesBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        List<ListBean> list;
        List<YearListBean> year_list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public List<YearListBean> getYear_list() {
            return year_list;
        }

        public void setYear_list(List<YearListBean> year_list) {
            this.year_list = year_list;
        }

        public static class ListBean {
            String total_amount;

            public String getTotal_amount() {
                return total_amount;
            }

            public void setTotal_amount(String total_amount) {
                this.total_amount = total_amount;
            }
        }

        public static class YearListBean {
            /**
             * year_times is a String, so sorting by it directly is textual: for example, "10"
             * comes before "9".
             */
            String year_times;
            String confirm_amount;
            String confirm_orders;

            public String getYear_times() {
                return year_times;
            }

            public void setYear_times(String year_times) {
                this.year_times = year_times;
            }

            public String getConfirm_amount() {
                return confirm_amount;
            }

            public void setConfirm_amount(String confirm_amount) {
                this.confirm_amount = confirm_amount;
            }

            public String getConfirm_orders() {
                return confirm_orders;
            }

            public void setConfirm_orders(String confirm_orders) {
                this.confirm_orders = confirm_orders;
            }
        }
    }
}
