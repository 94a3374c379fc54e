/*
 * Response bean for the user's performance figures: BaseBean's state and message plus a data
 * object holding the balance, this month's amount and order count, and the total amount. All four
 * figures are Strings, so callers have to parse them before doing any arithmetic.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:我的业绩
 */
public class AchievementBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Field names are snake_case and package-private; any field-matched JSON mapping relies on
     * these exact names.
     */
    public static class DataBean {
        String balance;
        String month_amount;
        String month_orders;
        String total_amount;

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getMonth_amount() {
            return month_amount;
        }

        public void setMonth_amount(String month_amount) {
            this.month_amount = month_amount;
        }

        public String getMonth_orders() {
            return month_orders;
        }

        public void setMonth_orders(String month_orders) {
            this.month_orders = month_orders;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public void setTotal_amount(String total_amount) {
            this.total_amount = total_amount;
        }
    }
}
