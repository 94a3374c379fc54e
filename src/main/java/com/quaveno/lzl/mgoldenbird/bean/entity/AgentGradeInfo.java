/*
 * Response bean listing agent levels. data holds a list whose entries each give a level name, a
 * level value and an amount, all as Strings. The list has no initializer, so it is null until set.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:代理等级
 */
public class AgentGradeInfo extends BaseBean {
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

        /**
         * One level entry. Because level and amount are Strings, sorting or comparing them
         * numerically requires parsing first, since plain string order puts "10" before "9".
         */
        public static class ListBean {
            String level_name;
            String level;
            String amount;

            public String getLevel_name() {
                return level_name;
            }

            public void setLevel_name(String level_name) {
                this.level_name = level_name;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }
        }
    }
}
