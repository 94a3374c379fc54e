/*
 * Holds a list of payment options under data.list, each with a name, a code and a checked flag, on
 * top of whatever BaseBean carries.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:支付方式
 */
public class PaymentBean extends BaseBean {
    /**
     * Stays null until setData is called, so readers check getData before reaching the list.
     */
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

        public static class ListBean {
            String pay_name;
            String pay_code;
            /**
             * checked starts false on each new option, and nothing in this class clears the other
             * options when one is checked, so keeping a single selection is up to the caller.
             */
            boolean checked;

            public String getPay_name() {
                return pay_name;
            }

            public void setPay_name(String pay_name) {
                this.pay_name = pay_name;
            }

            public String getPay_code() {
                return pay_code;
            }

            public void setPay_code(String pay_code) {
                this.pay_code = pay_code;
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
