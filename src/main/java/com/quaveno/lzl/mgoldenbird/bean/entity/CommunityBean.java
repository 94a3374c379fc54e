/*
 * Response bean for a page of community dynamics. data gives last_page and a list of items, each
 * with its author, text, link, image strings, and comment, zan and collect counts. Every nested
 * class is Serializable, so an item can be passed to another screen through an Intent. Ids here
 * are ints, while CommentBean and AddCommentBackCode hold dynamic_id and user_id as Strings, so
 * matching across them requires a conversion.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:社区动态
 */
public class CommunityBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * Highest page number available; it reads 0 when never set.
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

        public static class ListBean implements Serializable {
            /**
             * dynamic_id and user_id are primitive ints, so an item with neither set reads both as
             * 0 rather than null.
             */
            int dynamic_id;
            int user_id;
            String user_avatar;
            String nickname;
            String create_time;
            String content;
            String link;
            /**
             * No initializer, so this is null until set, and code showing the images has to handle
             * null as well as an empty list.
             */
            List<String> images;
            int comment_num;
            /**
             * The zan id is a String kept apart from the int zan_num. Nothing here keeps the two
             * in step, so code that changes one has to adjust the other itself.
             */
            String zan_id;
            int zan_num;
            /**
             * Paired with collect_num the same way zan_id pairs with zan_num; CollectBackCode
             * returns a collect_id of this same String type.
             */
            String collect_id;
            int collect_num;

            public int getDynamic_id() {
                return dynamic_id;
            }

            public void setDynamic_id(int dynamic_id) {
                this.dynamic_id = dynamic_id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public String getUser_avatar() {
                return user_avatar;
            }

            public void setUser_avatar(String user_avatar) {
                this.user_avatar = user_avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                this.images = images;
            }

            public int getComment_num() {
                return comment_num;
            }

            public void setComment_num(int comment_num) {
                this.comment_num = comment_num;
            }

            public String getZan_id() {
                return zan_id;
            }

            public void setZan_id(String zan_id) {
                this.zan_id = zan_id;
            }

            public int getZan_num() {
                return zan_num;
            }

            public void setZan_num(int zan_num) {
                this.zan_num = zan_num;
            }

            public String getCollect_id() {
                return collect_id;
            }

            public void setCollect_id(String collect_id) {
                this.collect_id = collect_id;
            }

            public int getCollect_num() {
                return collect_num;
            }

            public void setCollect_num(int collect_num) {
                this.collect_num = collect_num;
            }
        }
    }
}
