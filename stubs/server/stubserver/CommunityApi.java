/*
 * Part of the stand-in for the shop's backend (see ShopServer): the community paths (the feed
 * and a user's posts, likes and collections that toggle, comments with their replies, new and
 * deleted posts), each computed from ShopState.
 */
package stubserver;

import stubserver.ShopState.Comment;
import stubserver.ShopState.Post;
import stubserver.ShopState.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.ShopApi.obj;
import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.image;
import static stubserver.ShopServer.ok;

class CommunityApi {
    private final ShopServer server;

    CommunityApi(ShopServer server) {
        this.server = server;
    }

    Object handle(String path, ShopServer.Req req) {
        ShopState st = server.state;
        User me = req.user;
        Post post = st.post(req.intParam("dynamic_id", 0));
        switch (path) {
            case "getDynamicList": {
                boolean self = req.intParam("is_self", 0) == 1;
                int userId = req.intParam("user_id", me.id);
                List<Object> list = new ArrayList<>();
                for (Post p : ShopApi.newestFirst(st.posts, p -> p.time)) {
                    if (!self || p.user_id == userId) {
                        list.add(row(p, me));
                    }
                }
                return list.isEmpty() ? fail(1, "暂无动态") : ok("", ShopApi.page(list, req, "list_row"));
            }
            case "getCollectList": {
                List<Object> list = new ArrayList<>();
                for (Post p : ShopApi.newestFirst(st.posts, p -> p.time)) {
                    if (p.collects.contains(me.id)) {
                        list.add(row(p, me));
                    }
                }
                return list.isEmpty() ? fail(1, "暂无收藏") : ok("", ShopApi.page(list, req, "list_rows"));
            }
            case "addDynamic": {
                Post p = new Post();
                p.id = st.newId();
                p.user_id = me.id;
                p.content = req.param("content", "");
                p.time = System.currentTimeMillis();
                for (String key : req.param("images", "").split("\\|")) {
                    if (key.isEmpty()) {
                        continue;
                    }
                    if (!st.uploads.containsKey(key)) {
                        return fail(2, "图片未上传：" + key);
                    }
                    p.images.add(ShopServer.HOST + "uploads/" + key);
                }
                st.posts.add(p);
                return ok("发表成功", null);
            }
            default:
                if (post == null) {
                    return fail(1, "动态不存在");
                }
                return onPost(path, post, me, req);
        }
    }

    private Object onPost(String path, Post post, User me, ShopServer.Req req) {
        switch (path) {
            case "zan":
                if (post.likes.remove((Integer) me.id)) {
                    return ok("取消赞成功", obj("zan_id", ""));
                }
                post.likes.add(me.id);
                return ok("点赞成功", obj("zan_id", post.id + "_" + me.id));
            case "collect":
                if (post.collects.remove((Integer) me.id)) {
                    return ok("取消收藏成功", obj("collect_id", ""));
                }
                post.collects.add(me.id);
                return ok("收藏成功", obj("collect_id", post.id + "_" + me.id));
            case "delDynamic":
                if (post.user_id != me.id) {
                    return fail(2, "只能删除自己的动态");
                }
                server.state.posts.remove(post);
                return ok("删除成功", null);
            case "getCommentList":
                return comments(post, req);
            case "addComment":
                return addComment(post, me, req);
            case "delComment":
                for (Comment c : post.comments) {
                    if (String.valueOf(c.id).equals(req.param("comment_id", ""))) {
                        if (c.user_id != me.id) {
                            return fail(2, "只能删除自己的评论");
                        }
                        post.comments.remove(c);
                        post.comments.removeIf(reply -> reply.parent_id == c.id);
                        return ok("删除成功", null);
                    }
                }
                return fail(1, "评论不存在");
            default:
                return fail(404, "no such path");
        }
    }

    private Map<String, Object> row(Post p, User me) {
        User author = server.state.user(p.user_id);
        List<String> images = new ArrayList<>();
        for (String s : p.images) {
            images.add(image(s));
        }
        return obj("dynamic_id", p.id, "user_id", p.user_id, "user_avatar", image(author.avatar), "nickname", author.name,
                "create_time", ShopApi.time(p.time), "content", p.content, "link", ShopServer.HOST + "dynamic/" + p.id,
                "images", images, "comment_num", p.comments.size(),
                "zan_id", p.likes.contains(me.id) ? p.id + "_" + me.id : "", "zan_num", p.likes.size(),
                "collect_id", p.collects.contains(me.id) ? p.id + "_" + me.id : "", "collect_num", p.collects.size());
    }

    private Map<String, Object> comment(Post p, Comment c) {
        User author = server.state.user(c.user_id);
        User target = server.state.user(c.ruser_id);
        return obj("comment_id", String.valueOf(c.id), "dynamic_id", String.valueOf(p.id), "user_id", String.valueOf(c.user_id),
                "ruser_id", String.valueOf(c.ruser_id), "parent_id", String.valueOf(c.parent_id), "content", c.content,
                "nickname", author.name, "rnickname", target == null ? "" : target.name, "avatar", image(author.avatar),
                "create_time", String.valueOf(c.time / 1000));
    }

    private Object comments(Post p, ShopServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (Comment c : p.comments) {
            if (c.parent_id != 0) {
                continue;
            }
            Map<String, Object> row = comment(p, c);
            List<Object> replies = new ArrayList<>();
            for (Comment r : p.comments) {
                if (r.parent_id == c.id) {
                    replies.add(comment(p, r));
                }
            }
            // No replies come as null, as no comments do.
            row.put("son_list", replies.isEmpty() ? null : replies);
            list.add(row);
        }
        if (list.isEmpty()) {
            return ok("", obj("last_page", 1, "list", null));
        }
        return ok("", ShopApi.page(list, req, "list_rows"));
    }

    private Object addComment(Post p, User me, ShopServer.Req req) {
        Comment c = new Comment();
        c.id = server.state.newId();
        c.user_id = me.id;
        c.content = req.param("content", "");
        c.parent_id = req.intParam("parent_id", 0);
        c.ruser_id = req.intParam("ruser_id", p.user_id);
        c.time = System.currentTimeMillis();
        if (c.parent_id != 0) {
            Comment parent = null;
            for (Comment x : p.comments) {
                if (x.id == c.parent_id && x.parent_id == 0) {
                    parent = x;
                }
            }
            if (parent == null) {
                return fail(2, "回复的评论不存在");
            }
        }
        p.comments.add(c);
        return ok("评论成功", comment(p, c));
    }
}
