/*
 * Response bean for one page of comments. data holds last_page and a list of top-level comments,
 * each with its own nested son_list of replies. Top-level entries have ten String fields including
 * avatar and create_time, while reply entries have eight, lacking avatar and create_time, so reply
 * rows cannot show either. A caller paging through comments compares its page number with
 * last_page to know when no further page exists.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:评论列表
 */
public class CommentBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Highest page number available. As an int it reads 0 when never set.
         */
        int last_page;
        /**
         * No initializer, so this stays null until set, unlike son_list, which starts empty.
         */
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

        /**
         * One top-level comment. Its ten String fields match AddCommentBackCode.DataBean, so a
         * newly posted comment can be copied into one of these field by field.
         */
        public static class ListBean {
            String comment_id;
            String dynamic_id;
            String user_id;
            String ruser_id;
            String parent_id;
            String content;
            String nickname;
            String rnickname;
            String avatar;
            String create_time;
            /**
             * Starts as an empty list so a comment without replies can be iterated without a null
             * check. That holds only until setSon_list is called with null.
             */
            List<SonListBean> son_list = new ArrayList<>();

            public String getComment_id() {
                return comment_id;
            }

            public void setComment_id(String comment_id) {
                this.comment_id = comment_id;
            }

            public String getDynamic_id() {
                return dynamic_id;
            }

            public void setDynamic_id(String dynamic_id) {
                this.dynamic_id = dynamic_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getRuser_id() {
                return ruser_id;
            }

            public void setRuser_id(String ruser_id) {
                this.ruser_id = ruser_id;
            }

            public String getParent_id() {
                return parent_id;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getRnickname() {
                return rnickname;
            }

            public void setRnickname(String rnickname) {
                this.rnickname = rnickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public List<SonListBean> getSon_list() {
                return son_list;
            }

            /**
             * Replaces the list outright, including the default empty one, and passing null brings
             * back the null case.
             */
            public void setSon_list(List<SonListBean> son_list) {
                this.son_list = son_list;
            }

            /**
             * One reply inside a top-level comment. It carries its own comment_id, parent_id and
             * dynamic_id but no avatar or create_time.
             */
            public static class SonListBean {
                String comment_id;
                String content;
                String nickname;
                String rnickname;
                String user_id;
                String parent_id;
                String dynamic_id;
                String ruser_id;

                public String getComment_id() {
                    return comment_id;
                }

                public void setComment_id(String comment_id) {
                    this.comment_id = comment_id;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getRnickname() {
                    return rnickname;
                }

                public void setRnickname(String rnickname) {
                    this.rnickname = rnickname;
                }

                public String getUser_id() {
                    return user_id;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public String getParent_id() {
                    return parent_id;
                }

                public void setParent_id(String parent_id) {
                    this.parent_id = parent_id;
                }

                public String getDynamic_id() {
                    return dynamic_id;
                }

                public void setDynamic_id(String dynamic_id) {
                    this.dynamic_id = dynamic_id;
                }

                public String getRuser_id() {
                    return ruser_id;
                }

                public void setRuser_id(String ruser_id) {
                    this.ruser_id = ruser_id;
                }
            }
        }
    }
}
