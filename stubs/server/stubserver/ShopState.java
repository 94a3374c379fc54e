/*
 * Part of the stand-in for the shop's backend (see ShopServer): its whole state, loaded from
 * stubs/server/seed.json and kept in memory. Times in the seed are days before the load.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ShopState {
    List<User> users = new ArrayList<>();
    List<Level> levels = new ArrayList<>();
    List<Goods> goods = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<Payment> payments = new ArrayList<>();
    List<Express> express = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    List<OrderRec> orders = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<CartItem> carts = new ArrayList<>();
    List<Upgrade> upgrades = new ArrayList<>();
    List<ChatMsg> chat = new ArrayList<>();
    transient List<String> feedback = new ArrayList<>();
    transient Map<String, Integer> sessions = new HashMap<>();
    transient Map<String, byte[]> uploads = new HashMap<>();
    transient int nextId = 1000;

    static class User {
        int id, level, parent, inviter, is_shenhe = 1;
        String account, password, name, sex, avatar, province, city, district, wechat, id_card, auth_code;
        String taobao_shop = "", detailed_address = "";
        double balance;
    }

    static class Level {
        int level;
        String level_name;
        double amount;
    }

    static class Goods {
        int id, store_count, sales;
        String name, img;
        List<String> images = new ArrayList<>(), detail_images = new ArrayList<>();
        double shop_price;
        Map<String, Double> prices = new HashMap<>();
        List<String[]> attrs = new ArrayList<>();
        List<Spec> spec = new ArrayList<>();
        List<SpecPrice> spec_price = new ArrayList<>();
        Unit unit;
    }

    static class Spec {
        String name;
        List<SpecVal> values = new ArrayList<>();
    }

    static class SpecVal {
        int id;
        String value;
    }

    static class SpecPrice {
        String key;
        int item_id;
        double add;
    }

    static class Unit {
        String title;
        List<UnitItem> list = new ArrayList<>();
    }

    static class UnitItem {
        String name;
        int value;
    }

    static class Banner {
        String img, url;
        int jump_type, goods_id;
    }

    static class Payment {
        String name, code;
    }

    static class Express {
        String name, code, tel;
    }

    static class Post {
        int id, user_id;
        String content;
        List<String> images = new ArrayList<>();
        double days_ago;
        long time;
        List<Integer> likes = new ArrayList<>(), collects = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int id, user_id, parent_id, ruser_id;
        String content;
        double days_ago;
        long time;
    }

    static class OrderRec {
        int id, user_id, shipping_status;
        String sn, pay_code, consignee, mobile, province, city, district, address, refuse_desc = "";
        double days_ago, amount, shipping_price;
        long time, last_remind;
        List<OrderGoods> goods = new ArrayList<>();
        Delivery delivery;
        List<Audit> audits = new ArrayList<>();
    }

    static class OrderGoods {
        int goods_id, num;
        String spec = "";
        double price;
    }

    static class Delivery {
        String code, invoice_no;
        double price;
        List<String[]> steps = new ArrayList<>();
    }

    static class Audit {
        int user_id, status;
        String remark = "";

        Audit() {
        }

        Audit(int user_id) {
            this.user_id = user_id;
        }
    }

    static class Address {
        int id, user_id;
        String consignee, mobile, province, city, district, address;
        boolean is_default;
    }

    static class CartItem {
        int id, user_id, goods_id, item_id, num;
        String spec = "";
        double price;
    }

    static class Upgrade {
        int id, user_id, old_level, new_level, state;
    }

    static class ChatMsg {
        int to;
        String conversation, type, content;
        Map<String, Object> ext = new HashMap<>();
    }

    static ShopState load() {
        try (Reader reader = new InputStreamReader(ShopState.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            ShopState state = new Gson().fromJson(reader, ShopState.class);
            long now = System.currentTimeMillis();
            for (Post p : state.posts) {
                p.time = now - (long) (p.days_ago * 86400000L);
                for (Comment c : p.comments) {
                    c.time = now - (long) (c.days_ago * 86400000L);
                }
            }
            for (OrderRec o : state.orders) {
                o.time = now - (long) (o.days_ago * 86400000L);
            }
            state.feedback = new ArrayList<>();
            state.sessions = new HashMap<>();
            state.uploads = new HashMap<>();
            state.nextId = 1000;
            return state;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    synchronized int newId() {
        return nextId++;
    }

    User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    User userByAccount(String account) {
        for (User u : users) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    Level level(int level) {
        for (Level l : levels) {
            if (l.level == level) {
                return l;
            }
        }
        return null;
    }

    Goods goods(int id) {
        for (Goods g : goods) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    Post post(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    OrderRec order(int id) {
        for (OrderRec o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    Express express(String code) {
        for (Express e : express) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }

    /** Direct subordinates whose registration went through. */
    List<User> children(int id) {
        List<User> list = new ArrayList<>();
        for (User u : users) {
            if (u.parent == id && u.is_shenhe == 1) {
                list.add(u);
            }
        }
        return list;
    }

    /** The whole team below a user, level by level. */
    List<User> team(int id) {
        List<User> list = new ArrayList<>();
        for (User child : children(id)) {
            list.add(child);
            list.addAll(team(child.id));
        }
        return list;
    }

    /** The price of a goods for a level, with the spec combination's addition. */
    double price(Goods g, int level, int itemId) {
        Double base = g.prices.get(String.valueOf(level));
        double price = base == null ? g.shop_price : base;
        for (SpecPrice sp : g.spec_price) {
            if (sp.item_id == itemId) {
                price += sp.add;
            }
        }
        return price;
    }
}
