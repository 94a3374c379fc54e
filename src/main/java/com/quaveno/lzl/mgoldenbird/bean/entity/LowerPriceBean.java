/*
 * Holds per-goods prices by level. DataBean lists ListBean goods, and each goods entry carries its
 * own list of ProxyPriceBean items with a level, a level_name and a price. Reading one price walks
 * two lists; for example, getData().getList().get(0).getProxy_price().get(1).getPrice() gives the
 * second level entry of the first goods.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:下级代理价格
 */
public class LowerPriceBean extends BaseBean {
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
            String goods_id;
            String goods_name;
            /**
             * Shares its name with the single-string proxy_price fields elsewhere in the package,
             * but here it is a list. Level order is whatever order the list holds.
             */
            List<ProxyPriceBean> proxy_price;

            public String getGoods_id() {
                return goods_id;
            }

            public void setGoods_id(String goods_id) {
                this.goods_id = goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public List<ProxyPriceBean> getProxy_price() {
                return proxy_price;
            }

            public void setProxy_price(List<ProxyPriceBean> proxy_price) {
                this.proxy_price = proxy_price;
            }

            public static class ProxyPriceBean {
                /**
                 * All three fields are strings, so comparing levels or prices needs parsing.
                 * Nothing checks that a level appears only once within one goods entry.
                 */
                String level;
                String level_name;
                String price;

                public String getLevel() {
                    return level;
                }

                public void setLevel(String level) {
                    this.level = level;
                }

                public String getLevel_name() {
                    return level_name;
                }

                public void setLevel_name(String level_name) {
                    this.level_name = level_name;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }
            }
        }
    }
}
