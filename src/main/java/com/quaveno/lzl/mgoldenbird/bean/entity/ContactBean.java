/*
 * Response bean for the contacts screen. data holds items, one per agent level, each with its
 * level id, level name and member list. MyExpandableAdapter takes the items as groups and each
 * item's list as that group's children, so the two lists have to be built in the same order.
 * Members carry user_id as an int, which is the value passed on when a member row is tapped.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:通讯录
 */
public class ContactBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        public static class ItemsBean implements Serializable {
            String user_level_id;
            String level_name;
            /**
             * Null until set. GroupedExpandableAdapter calls size() on each child list, so a null
             * list handed over as children throws there.
             */
            List<ListBean> list;

            public String getUser_level_id() {
                return user_level_id;
            }

            public void setUser_level_id(String user_level_id) {
                this.user_level_id = user_level_id;
            }

            public String getLevel_name() {
                return level_name;
            }

            public void setLevel_name(String level_name) {
                this.level_name = level_name;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            public static class ListBean implements Serializable {
                /**
                 * An int, so a tap on this member puts an int extra into the Intent.
                 */
                int user_id;
                String name;
                String avatar;
                /**
                 * Each member repeats its own level id, and MyExpandableAdapter builds the grade
                 * text from this value rather than from the group's level.
                 */
                String user_level_id;

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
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
}
