/*
 * Holds one comment entry as three strings: the commenter's name, the name being replied to, and
 * the comment text, each preset to a fixed Chinese sample value that the setters can replace.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:评论
 */
public class PostDetailBean {
    /**
     * Every new instance starts with these defaults, so the getters return them until a setter is
     * called.
     */
    String comment_name = "小和尚";
    String reply_name = "老和尚";
    String comment_content = "从前有多山，山上有座庙；庙里有个老和尚和小和尚，有一天老和尚对小和尚说：“山下的女人是老Fu”";

    public String getComment_name() {
        return comment_name;
    }

    public void setComment_name(String comment_name) {
        this.comment_name = comment_name;
    }

    public String getReply_name() {
        return reply_name;
    }

    public void setReply_name(String reply_name) {
        this.reply_name = reply_name;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }
}
