/*
 * Part of the stand-in for the shop's backend (see ShopServer): the account, store, cart, order,
 * audit, agent and report paths of api/IMGoldBird.java, each answer computed from ShopState.
 */
package stubserver;

import stubserver.ShopState.Address;
import stubserver.ShopState.Audit;
import stubserver.ShopState.CartItem;
import stubserver.ShopState.Goods;
import stubserver.ShopState.OrderGoods;
import stubserver.ShopState.OrderRec;
import stubserver.ShopState.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToLongFunction;

import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.image;
import static stubserver.ShopServer.md5;
import static stubserver.ShopServer.money;
import static stubserver.ShopServer.ok;

class ShopApi {
    private final ShopServer server;

    ShopApi(ShopServer server) {
        this.server = server;
    }

    private ShopState st() {
        return server.state;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A page of a list: page and list_rows (list_row for posts) count from 1, last_page at least 1. */
    static Map<String, Object> page(List<?> all, ShopServer.Req req, String rowsName) {
        int rows = Math.max(1, req.intParam(rowsName, 10));
        int page = Math.max(1, req.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * rows);
        return obj("last_page", Math.max(1, (all.size() + rows - 1) / rows),
                "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows))));
    }

    Object account(String path, ShopServer.Req req) {
        if (path.equals("user/login")) {
            User u = st().userByAccount(req.param("username", ""));
            if (u == null || !u.password.equals(req.param("password", ""))) {
                return fail(1, "账号或密码错误");
            }
            if (u.is_shenhe != 1) {
                return fail(2, "账号尚未通过审核");
            }
            st().sessions.values().removeIf(id -> id == u.id);
            String key = md5(UUID.randomUUID().toString());
            st().sessions.put(key, u.id);
            return ok("登录成功", obj("session_key", key, "user_id", String.valueOf(u.id), "user_level_id", String.valueOf(u.level)));
        }
        User u = st().userByAccount(req.param("mobile", ""));
        if (u == null) {
            return fail(1, "该手机号未注册");
        }
        if (!u.id_card.equals(req.param("verify_code", ""))) {
            return fail(2, "身份证号码不正确");
        }
        String password = req.param("password", "");
        if (!password.equals(req.param("repassword", ""))) {
            return fail(3, "两次输入的密码不一致");
        }
        if (password.equals(u.password)) {
            return fail(4, "新密码不能与原密码相同");
        }
        u.password = password;
        st().sessions.values().removeIf(id -> id == u.id);
        return ok("修改密码成功", null);
    }

    Object handle(String path, ShopServer.Req req) {
        User me = req.user;
        switch (path) {
            case "user/logout":
                st().sessions.values().removeIf(id -> id == me.id);
                return ok("退出成功", null);
            case "user/getUserInfo": {
                User u = st().user(req.intParam("user_id", me.id));
                return u == null ? fail(1, "用户不存在") : ok("", userInfo(u));
            }
            case "user/edit":
                return edit(me, req);
            case "user/feedback":
                st().feedback.add(me.id + ":" + req.param("content", ""));
                return ok("反馈成功", null);
            case "user/authCertificate":
                return ok("", null);
            case "app_config/getQiNiuToken":
                return ok("", obj("qiniu_token", UploadService.token(req.param("bucket", ""))));
            case "app_config/pay": {
                List<Object> list = new ArrayList<>();
                for (ShopState.Payment p : st().payments) {
                    list.add(obj("pay_name", p.name, "pay_code", p.code));
                }
                return ok("", obj("list", list));
            }
            case "banner/getBannerList": {
                List<Object> list = new ArrayList<>();
                for (ShopState.Banner b : st().banners) {
                    list.add(obj("litpic", image(b.img), "jump_type", b.jump_type, "goods_id", String.valueOf(b.goods_id), "url", b.url));
                }
                return ok("", obj("list", list));
            }
            case "goods/goodsList":
                return goodsList(me, req);
            case "goods/goodsInfo":
                return goodsInfo(me, req.intParam("goods_id", 0));
            case "cart/addCart":
                return addCart(me, req);
            case "cart/cartList":
                return cartList(me);
            case "cart/del":
                for (String id : req.param("cart_ids", "").split("\\|")) {
                    st().carts.removeIf(c -> c.user_id == me.id && String.valueOf(c.id).equals(id));
                }
                return ok("删除成功", null);
            case "order/create":
                return createOrder(me, req);
            default:
                return handleMore(path, req);
        }
    }

    private Object handleMore(String path, ShopServer.Req req) {
        User me = req.user;
        if (path.startsWith("user/") && path.toLowerCase(Locale.ROOT).contains("address")) {
            return address(path.substring(5), me, req);
        }
        switch (path) {
            case "order/getorderList":
                return myOrders(me, req);
            case "order/getOrderDetail":
                return orderDetail(me, req.intParam("order_id", 0));
            case "order/sendOutGoods":
                return remind(me, req.param("order_sn", ""));
            case "order/confirmShouhuo": {
                OrderRec o = st().order(req.intParam("order_id", 0));
                if (o == null || o.user_id != me.id || o.shipping_status != 1) {
                    return fail(1, "该订单不能确认收货");
                }
                o.shipping_status = 3;
                return ok("确认收货成功", null);
            }
            case "order/getOrderShipping":
                return logistics(me, req.param("order_sn", ""));
            case "order/getOrderChilds":
                return lowerOrders(me, req);
            case "order/shenhe/act/refuse":
            case "order/shenhe/act/submit":
            case "order/shenhe/act/send":
                return audit(path.substring(17), me, req);
            case "shipping/getList": {
                List<Object> list = new ArrayList<>();
                for (ShopState.Express e : st().express) {
                    list.add(obj("shipping_name", e.name, "shipping_code", e.code));
                }
                return ok("", obj("list", list));
            }
            default:
                return new AgentApi(server).handle(path, req);
        }
    }

    Map<String, Object> userInfo(User u) {
        User parent = st().user(u.parent);
        List<Object> team = new ArrayList<>();
        for (User t : st().team(u.id)) {
            team.add(obj("user_id", String.valueOf(t.id), "user_level_id", String.valueOf(t.level)));
        }
        return obj("avatar", image(u.avatar), "name", u.name, "sex", u.sex, "province", u.province, "city", u.city,
                "district", u.district, "mobile", u.account, "wechat", u.wechat,
                "auth_link", ShopServer.HOST + "auth/certificate?user_id=" + u.id, "auth_code", u.auth_code,
                "user_level_id", String.valueOf(u.level), "parent_name", parent == null ? "" : parent.name,
                "balance", money(u.balance), "proxy_number", st().children(u.id).size(), "level_list", team);
    }

    private Object edit(User me, ShopServer.Req req) {
        if (!"infos".equals(req.param("actions", ""))) {
            return fail(1, "参数错误");
        }
        Map<String, String> p = req.params;
        if (p.containsKey("province")) {
            me.province = p.get("province");
            me.city = req.param("city", "");
            me.district = req.param("district", "");
        }
        if (p.containsKey("avatar")) {
            if (!st().uploads.containsKey(p.get("avatar"))) {
                return fail(2, "头像未上传");
            }
            me.avatar = ShopServer.HOST + "uploads/" + p.get("avatar");
        }
        if (p.containsKey("sex")) {
            me.sex = "1".equals(p.get("sex")) ? "男" : "女";
        }
        if (p.containsKey("wechat")) {
            me.wechat = p.get("wechat");
        }
        return ok("保存成功", userInfo(me));
    }

    private Object goodsList(User me, ShopServer.Req req) {
        String keyword = req.param("keyword", "").trim();
        List<Object> list = new ArrayList<>();
        for (Goods g : st().goods) {
            if (g.name.contains(keyword)) {
                list.add(obj("goods_id", String.valueOf(g.id), "goods_name", g.name, "original_img", image(g.img),
                        "proxy_price", money(st().price(g, me.level, 0)), "sales_sum", g.sales));
            }
        }
        return ok("", page(list, req, "list_rows"));
    }

    private Object goodsInfo(User me, int id) {
        Goods g = st().goods(id);
        if (g == null) {
            return fail(1, "商品不存在");
        }
        List<Object> images = new ArrayList<>(), details = new ArrayList<>(), attrs = new ArrayList<>();
        List<Object> spec = new ArrayList<>(), specPrice = new ArrayList<>(), units = new ArrayList<>();
        for (String s : g.images) {
            images.add(obj("image_url", image(s)));
        }
        for (String s : g.detail_images) {
            details.add(obj("image_url", image(s)));
        }
        for (String[] a : g.attrs) {
            attrs.add(obj("attr_name", a[0], "attr_value", a[1]));
        }
        for (ShopState.Spec s : g.spec) {
            List<Object> values = new ArrayList<>();
            for (ShopState.SpecVal v : s.values) {
                values.add(obj("spec_item_id", String.valueOf(v.id), "spec_item_value", v.value));
            }
            spec.add(obj("spec_name", s.name, "spec_val", values));
        }
        for (ShopState.SpecPrice sp : g.spec_price) {
            specPrice.add(obj("key", sp.key, "proxy_price", money(st().price(g, me.level, sp.item_id)), "item_id", String.valueOf(sp.item_id)));
        }
        Object unit = null;
        if (g.unit != null) {
            for (ShopState.UnitItem u : g.unit.list) {
                units.add(obj("unit_name", u.name, "unit_value", String.valueOf(u.value)));
            }
            unit = obj("unit_title", g.unit.title, "list", units);
        }
        return ok("", obj("goods_id", String.valueOf(g.id), "goods_name", g.name, "link", ShopServer.HOST + "goods/" + g.id,
                "original_img", image(g.img), "proxy_price", money(st().price(g, me.level, 0)), "shop_price", money(g.shop_price),
                "store_count", String.valueOf(g.store_count), "images", images, "detail_images", details, "attribute", attrs,
                "spec", spec, "spec_price", specPrice, "unit", unit));
    }

    private Object addCart(User me, ShopServer.Req req) {
        Goods g = st().goods(req.intParam("goods_id", 0));
        int num = req.intParam("goods_num", 0);
        int itemId = req.intParam("item_id", 0);
        if (g == null || num <= 0) {
            return fail(1, "参数错误");
        }
        if (!g.spec.isEmpty() && itemId == 0) {
            return fail(2, "请选择商品规格");
        }
        String spec = "";
        for (ShopState.SpecPrice sp : g.spec_price) {
            if (sp.item_id == itemId) {
                spec = specName(g, sp.key);
            }
        }
        for (CartItem c : st().carts) {
            if (c.user_id == me.id && c.goods_id == g.id && c.item_id == itemId) {
                if (c.num + num > g.store_count) {
                    return fail(3, "库存不足");
                }
                c.num += num;
                return ok("加入购物车成功", null);
            }
        }
        if (num > g.store_count) {
            return fail(3, "库存不足");
        }
        CartItem c = new CartItem();
        c.id = st().newId();
        c.user_id = me.id;
        c.goods_id = g.id;
        c.item_id = itemId;
        c.num = num;
        c.spec = spec;
        c.price = st().price(g, me.level, itemId);
        st().carts.add(c);
        return ok("加入购物车成功", null);
    }

    /** The text of a spec combination, e.g. "规格:500g 包装:礼盒", from its key of spec value ids. */
    private static String specName(Goods g, String key) {
        StringBuilder sb = new StringBuilder();
        for (String id : key.split("_")) {
            for (ShopState.Spec s : g.spec) {
                for (ShopState.SpecVal v : s.values) {
                    if (String.valueOf(v.id).equals(id)) {
                        sb.append(sb.length() > 0 ? " " : "").append(s.name).append(':').append(v.value);
                    }
                }
            }
        }
        return sb.toString();
    }

    private Object cartList(User me) {
        List<Object> list = new ArrayList<>();
        for (CartItem c : st().carts) {
            if (c.user_id != me.id) {
                continue;
            }
            Goods g = st().goods(c.goods_id);
            String small = "件", big = "件";
            int unitValue = 1;
            if (g.unit != null && !g.unit.list.isEmpty()) {
                small = g.unit.list.get(0).name;
                ShopState.UnitItem largest = g.unit.list.get(g.unit.list.size() - 1);
                big = largest.name;
                unitValue = largest.value;
            }
            list.add(obj("cart_id", String.valueOf(c.id), "goods_name", g.name + (c.spec.isEmpty() ? "" : " " + c.spec),
                    "goods_logo", image(g.img), "goods_price", money(c.price), "goods_num", String.valueOf(c.num),
                    "unit_value", String.valueOf(unitValue), "sku", small + "," + big));
        }
        return ok("", obj("list", list));
    }

    private Object createOrder(User me, ShopServer.Req req) {
        String cartIds = req.param("cart_ids", ""), cartNums = req.param("cart_nums", "");
        String payCode = req.param("pay_code", ""), amountText = req.param("order_amount", "");
        String loginKey = req.header("key").substring(0, 32);
        String mid = loginKey + req.param("timestamp", "") + md5("cart_ids=" + cartIds + "&cart_nums=" + cartNums
                + "&order_amount=" + amountText + "&pay_code=" + payCode);
        if (!ShopServer.sign(mid).equals(req.param("sign", ""))) {
            return fail(1, "签名错误");
        }
        Address address = null;
        for (Address a : st().addresses) {
            if (a.user_id == me.id && String.valueOf(a.id).equals(req.param("address_id", ""))) {
                address = a;
            }
        }
        if (address == null || payment(payCode) == null) {
            return fail(2, "收货地址或支付方式不存在");
        }
        OrderRec o = new OrderRec();
        for (String pair : cartNums.split("\\|")) {
            String[] idNum = pair.split(",");
            CartItem cart = null;
            for (CartItem c : st().carts) {
                if (c.user_id == me.id && idNum.length == 2 && String.valueOf(c.id).equals(idNum[0])) {
                    cart = c;
                }
            }
            if (cart == null) {
                return fail(3, "购物车中没有该商品");
            }
            OrderGoods og = new OrderGoods();
            og.goods_id = cart.goods_id;
            og.num = Integer.parseInt(idNum[1]);
            og.price = cart.price;
            og.spec = cart.spec;
            o.goods.add(og);
            o.amount += og.price * og.num;
        }
        if (payCode.equals("balance")) {
            if (me.balance < o.amount) {
                return fail(4, "余额不足");
            }
            me.balance -= o.amount;
            tellBalance(me);
        }
        o.id = st().newId();
        o.sn = "MN" + System.currentTimeMillis() + o.id;
        o.user_id = me.id;
        o.time = System.currentTimeMillis();
        o.pay_code = payCode;
        o.consignee = address.consignee;
        o.mobile = address.mobile;
        o.province = address.province;
        o.city = address.city;
        o.district = address.district;
        o.address = address.address;
        for (OrderGoods og : o.goods) {
            Goods g = st().goods(og.goods_id);
            g.sales += og.num;
            g.store_count -= og.num;
        }
        for (String id : cartIds.split("\\|")) {
            st().carts.removeIf(c -> c.user_id == me.id && String.valueOf(c.id).equals(id));
        }
        st().orders.add(o);
        if (me.parent != 0) {
            passUp(o, me.parent);
        }
        return ok("下单成功", obj("order_id", String.valueOf(o.id)));
    }

    /** Tells the user's app the new balance, in the admin conversation. */
    private void tellBalance(User u) {
        server.chat.send(u.id, "admin", "cmd", "MineBalanceUpdate", obj("MbirdMessageType", "MineBalanceUpdate", "balance", money(u.balance)));
    }

    /** Hands an order to a superior's audit and tells the superior in the admin_Order conversation. */
    private void passUp(OrderRec o, int superior) {
        o.audits.add(new Audit(superior));
        server.chat.send(superior, "admin_Order", "txt", "您有一个下级订单待审核",
                obj("MbirdMessageType", "Order_Check", "order_id", String.valueOf(o.id)));
    }

    private Object address(String path, User me, ShopServer.Req req) {
        List<Address> mine = new ArrayList<>();
        for (Address a : st().addresses) {
            if (a.user_id == me.id) {
                mine.add(a);
            }
        }
        Address target = null;
        for (Address a : mine) {
            if (a.id == req.intParam("address_id", -1)) {
                target = a;
            }
        }
        switch (path) {
            case "getDefaultAddress":
                for (Address a : mine) {
                    if (a.is_default) {
                        Map<String, Object> row = addressFields(a);
                        row.put("address_id", String.valueOf(a.id));
                        return ok("", row);
                    }
                }
                return fail(1, "暂无收货地址");
            case "getAddress": {
                List<Object> list = new ArrayList<>();
                for (Address a : mine) {
                    Map<String, Object> row = addressFields(a);
                    row.put("address_id", a.id);
                    row.put("is_default", a.is_default ? 1 : 0);
                    list.add(row);
                }
                return ok("", obj("list", list));
            }
            case "addAddress": {
                Address a = new Address();
                a.id = st().newId();
                a.user_id = me.id;
                a.is_default = mine.isEmpty();
                fill(a, req);
                st().addresses.add(a);
                return ok("添加成功", null);
            }
            default:
                if (target == null) {
                    return fail(1, "收货地址不存在");
                }
        }
        switch (path) {
            case "editAddress":
                fill(target, req);
                return ok("编辑成功", null);
            case "setDefaultAddress":
                for (Address a : mine) {
                    a.is_default = a == target;
                }
                return ok("设置成功", null);
            case "delAddress":
                st().addresses.remove(target);
                mine.remove(target);
                if (target.is_default && !mine.isEmpty()) {
                    mine.get(0).is_default = true;
                }
                return ok("删除成功", null);
            default:
                return fail(404, "no such path");
        }
    }

    private static Map<String, Object> addressFields(Address a) {
        return obj("consignee", a.consignee, "mobile", a.mobile, "province", a.province, "city", a.city,
                "district", a.district, "address", a.address);
    }

    private static void fill(Address a, ShopServer.Req req) {
        a.consignee = req.param("consignee", "");
        a.mobile = req.param("mobile", "");
        a.province = req.param("province", "");
        a.city = req.param("city", "");
        a.district = req.param("district", "");
        a.address = req.param("address", "");
    }

    private static final String[] SHIPPING_TITLES = {"已拒绝", "待发货", "待收货", "", "已完成"};

    private Map<String, Object> orderRow(OrderRec o, int shenheStatus) {
        User buyer = st().user(o.user_id);
        List<Object> goods = new ArrayList<>();
        for (OrderGoods og : o.goods) {
            Goods g = st().goods(og.goods_id);
            goods.add(obj("thumb", image(g.img), "goods_name", g.name, "spec_key_name", og.spec, "goods_price", money(og.price),
                    "goods_num", String.valueOf(og.num)));
        }
        return obj("order_id", String.valueOf(o.id), "order_sn", o.sn, "create_time", time(o.time),
                "pay_name", payName(o.pay_code), "order_amount", money(o.amount + o.shipping_price),
                "shipping_status", o.shipping_status, "shipping_status_title", SHIPPING_TITLES[o.shipping_status + 1],
                "shenhe_status", shenheStatus, "shenhe_status_title", shenheTitle(shenheStatus),
                "avatar", image(buyer.avatar), "nickname", buyer.name,
                "last_remind_time", String.valueOf(lastRemind(o)), "goods_list", goods);
    }

    /** The last reminder to ship, in seconds; an order never reminded counts from its creation. */
    private static long lastRemind(OrderRec o) {
        return o.last_remind != 0 ? o.last_remind : o.time / 1000;
    }

    private static String shenheTitle(int status) {
        switch (status) {
            case -1:
                return "审核失败";
            case 0:
                return "待审核";
            case 1:
                return "已自己发货";
            default:
                return "已提交上级";
        }
    }

    private ShopState.Payment payment(String code) {
        for (ShopState.Payment p : st().payments) {
            if (p.code.equals(code)) {
                return p;
            }
        }
        return null;
    }

    private String payName(String code) {
        ShopState.Payment p = payment(code);
        return p == null ? code : p.name;
    }

    private static boolean matches(OrderRec o, ShopState st, String key) {
        if (key.isEmpty() || o.sn.contains(key)) {
            return true;
        }
        for (OrderGoods og : o.goods) {
            if (st.goods(og.goods_id).name.contains(key)) {
                return true;
            }
        }
        return false;
    }

    static <T> List<T> newestFirst(List<T> items, ToLongFunction<T> time) {
        List<T> list = new ArrayList<>(items);
        list.sort(Comparator.comparingLong(time).reversed());
        return list;
    }

    private Object myOrders(User me, ShopServer.Req req) {
        String status = req.param("shipping_status", "");
        String key = req.param("search_key", "").trim();
        List<Object> list = new ArrayList<>();
        for (OrderRec o : newestFirst(st().orders, o -> o.time)) {
            if (o.user_id == me.id && (status.isEmpty() || String.valueOf(o.shipping_status).equals(status)) && matches(o, st(), key)) {
                list.add(orderRow(o, o.audits.isEmpty() ? 0 : o.audits.get(0).status));
            }
        }
        return list.isEmpty() ? fail(1, "暂无订单") : ok("", page(list, req, "list_rows"));
    }

    private Audit auditOf(OrderRec o, int userId) {
        for (Audit a : o.audits) {
            if (a.user_id == userId) {
                return a;
            }
        }
        return null;
    }

    private Object lowerOrders(User me, ShopServer.Req req) {
        String status = req.param("shenhe_status", "");
        String key = req.param("search_key", "").trim();
        List<Object> list = new ArrayList<>();
        for (OrderRec o : newestFirst(st().orders, o -> o.time)) {
            Audit a = auditOf(o, me.id);
            if (a != null && (status.isEmpty() || String.valueOf(a.status).equals(status)) && matches(o, st(), key)) {
                list.add(orderRow(o, a.status));
            }
        }
        return list.isEmpty() ? fail(1, "暂无订单") : ok("", page(list, req, "list_rows"));
    }

    private Object orderDetail(User me, int id) {
        OrderRec o = st().order(id);
        if (o == null || (o.user_id != me.id && auditOf(o, me.id) == null)) {
            return fail(1, "订单不存在");
        }
        List<Object> goods = new ArrayList<>();
        for (OrderGoods og : o.goods) {
            Goods g = st().goods(og.goods_id);
            goods.add(obj("goods_thumb", image(g.img), "goods_name", g.name, "spec_key_name", og.spec,
                    "goods_price", money(og.price), "goods_num", String.valueOf(og.num)));
        }
        Audit mine = auditOf(o, me.id);
        String refuse = mine != null && mine.status == -1 ? mine.remark : o.refuse_desc;
        return ok("", obj("order_id", String.valueOf(o.id), "order_sn", o.sn, "create_time", time(o.time),
                "pay_name", payName(o.pay_code), "consignee", o.consignee, "mobile", o.mobile, "province", o.province,
                "city", o.city, "district", o.district, "address", o.address, "shipping_price", money(o.shipping_price),
                "total_amount", money(o.amount + o.shipping_price), "refuse_desc", refuse,
                "last_remind_time", String.valueOf(lastRemind(o)), "goods_list", goods,
                "delivery_info", o.delivery == null ? obj("invoice_no", "", "shipping_info", obj("data", new ArrayList<>()))
                        : obj("invoice_no", o.delivery.invoice_no, "shipping_info", obj("data", steps(o.delivery)))));
    }

    private static List<Object> steps(ShopState.Delivery d) {
        List<Object> list = new ArrayList<>();
        for (int i = d.steps.size() - 1; i >= 0; i--) {
            list.add(obj("context", d.steps.get(i)[0], "time", d.steps.get(i)[1]));
        }
        return list;
    }

    private Object remind(User me, String sn) {
        for (OrderRec o : st().orders) {
            if (o.sn.equals(sn) && o.user_id == me.id && o.shipping_status == 0) {
                long now = System.currentTimeMillis() / 1000;
                if (now - lastRemind(o) < 86400) {
                    return fail(2, "距离上次提醒尚未超过一天");
                }
                o.last_remind = now;
                return ok("已提醒卖家发货", null);
            }
        }
        return fail(1, "该订单不能提醒发货");
    }

    private Object logistics(User me, String sn) {
        for (OrderRec o : st().orders) {
            if (o.sn.equals(sn) && (o.user_id == me.id || auditOf(o, me.id) != null) && o.delivery != null) {
                ShopState.Express e = st().express(o.delivery.code);
                return ok("", obj("logo", image("express_" + e.code + ".png"), "post_ch_name", e.name, "nu", o.delivery.invoice_no,
                        "tel", e.tel, "data", steps(o.delivery)));
            }
        }
        return fail(1, "暂无物流信息");
    }

    private Object audit(String act, User me, ShopServer.Req req) {
        OrderRec o = st().order(req.intParam("order_id", 0));
        Audit a = o == null ? null : auditOf(o, me.id);
        if (a == null || a.status != 0) {
            return fail(1, "该订单不在待审核状态");
        }
        switch (act) {
            case "refuse": {
                a.status = -1;
                a.remark = req.param("remark", "");
                o.shipping_status = -1;
                o.refuse_desc = a.remark;
                if (o.pay_code.equals("balance")) {
                    User buyer = st().user(o.user_id);
                    buyer.balance += o.amount;
                    tellBalance(buyer);
                }
                return ok("处理成功!", null);
            }
            case "submit":
                a.status = 2;
                if (me.parent != 0) {
                    passUp(o, me.parent);
                }
                return ok("提交成功!", null);
            default: {
                ShopState.Express e = st().express(req.param("shipping_code", ""));
                String number = req.param("invoice_no", "").trim();
                if (e == null || number.isEmpty()) {
                    return fail(2, "快递公司或快递单号不正确");
                }
                a.status = 1;
                o.shipping_status = 1;
                o.delivery = new ShopState.Delivery();
                o.delivery.code = e.code;
                o.delivery.invoice_no = number;
                o.delivery.price = Double.parseDouble("0" + req.param("shipping_price", "0").replaceAll("[^0-9.]", ""));
                o.delivery.steps.add(new String[]{"【" + e.name + "】已揽收，快递单号 " + number
                        + (req.param("remark", "").isEmpty() ? "" : "，" + req.param("remark", "")), time(System.currentTimeMillis())});
                return ok("发货成功", null);
            }
        }
    }
}
