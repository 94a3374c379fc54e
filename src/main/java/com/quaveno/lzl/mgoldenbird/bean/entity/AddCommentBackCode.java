/*
 * Response bean returned after a comment is posted, carrying that comment's record under data
 * alongside BaseBean's state and message. Its ten String fields match CommentBean.ListBean's field
 * names one for one, except for son_list, so a posted comment maps field by field onto a list
 * entry.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:发表评论
 */
public class AddCommentBackCode extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every field starts null, so a response missing one leaves its getter returning null.
     */
    public static class DataBean {
        String comment_id;
        String content;
        String nickname;
        String rnickname;
        String avatar;
        String create_time;
        String user_id;
        String parent_id;
        /**
         * Held as a String here, whereas CommunityBean.ListBean stores dynamic_id as an int, so
         * matching the two requires a conversion.
         */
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
