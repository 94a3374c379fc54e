/*
 * Response bean for an agent invitation: data carries a link together with its title, description
 * text and logo, each a String, on top of BaseBean's state and message.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:代理邀请链接
 */
public class AgentInviteLink extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All four fields start null, so a caller has to check both data and each field before use.
     */
    public static class DataBean {
        String link;
        String title;
        String describe;
        String logo;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }
}
