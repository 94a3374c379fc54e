/*
 * Part of the stand-in for the shop's backend (see ShopServer): the contacts tree, the agent
 * paths (levels, upgrade and its approval, invite links and records, approval of a
 * registration, prices per level) and the reports, each computed from ShopState.
 */
package stubserver;

import stubserver.ShopState.Goods;
import stubserver.ShopState.Level;
import stubserver.ShopState.OrderGoods;
import stubserver.ShopState.OrderRec;
import stubserver.ShopState.Upgrade;
import stubserver.ShopState.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ShopApi.obj;
import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.image;
import static stubserver.ShopServer.money;
import static stubserver.ShopServer.ok;

class AgentApi {
    private final ShopServer server;
    private final ShopState st;

    AgentApi(ShopServer server) {
        this.server = server;
        this.st = server.state;
    }

    Object handle(String path, ShopServer.Req req) {
        User me = req.user;
        switch (path) {
            case "user/getUserTree":
                return tree(me);
            case "user/getProxyLevelInfo": {
                List<Object> list = new ArrayList<>();
                for (Level l : st.levels) {
                    list.add(obj("level_name", l.level_name, "level", String.valueOf(l.level), "amount", money(l.amount)));
                }
                return ok("", obj("list", list));
            }
            case "user/upgrade":
                return upgrade(me, req.intParam("level", 0));
            case "user/checkUpgrade":
                return checkUpgrade(me, req.intParam("upgrade_id", 0), req.intParam("is_shenhe", 0));
            case "user/checkReg":
                return checkReg(me, req.intParam("user_id", 0), req.intParam("is_shenhe", 0));
            case "user/getProxyInviteLink": {
                int level = req.intParam("invite_level", 0);
                if (st.level(level) == null || level <= me.level) {
                    return fail(1, "只能邀请比自己等级低的代理");
                }
                return ok("", obj("link", ShopServer.HOST + "register?inviter=" + me.id + "&level=" + level,
                        "title", me.name + "邀请您成为米鸟金枝" + st.level(level).level_name,
                        "describe", "扫码或点开链接填写资料，审核通过后即可加入", "logo", image("logo.png")));
            }
            case "user/getProxyInviteLog":
                return inviteLog(me, req);
            case "user/getProxyGoodsPrice":
                return goodsPrice(me);
            case "user/getMonthlySalesByGoods":
                return monthSales(me, req.param("month", ""));
            case "user/getYearSalesAmount":
                return yearSales(me, req.intParam("year", 0));
            case "user/getAchievement":
                return achievement(me);
            default:
                return fail(404, "no such path: " + path);
        }
    }

    private Object tree(User me) {
        List<Object> items = new ArrayList<>();
        List<User> team = st.team(me.id);
        for (Level l : st.levels) {
            List<Object> members = new ArrayList<>();
            for (User u : team) {
                if (u.level == l.level) {
                    members.add(obj("user_id", u.id, "name", u.name, "avatar", image(u.avatar), "user_level_id", String.valueOf(u.level)));
                }
            }
            if (!members.isEmpty()) {
                items.add(obj("user_level_id", String.valueOf(l.level), "level_name", l.level_name, "list", members));
            }
        }
        return ok("", obj("items", items));
    }

    private static Map<String, Object> applicant(User u, String type) {
        return obj("MbirdMessageType", type, "user_id", String.valueOf(u.id), "name", u.name, "mobile", u.account,
                "wechat", u.wechat, "province", u.province, "city", u.city, "district", u.district,
                "taobao_shop", u.taobao_shop, "is_shenhe", 0, "create_time", ShopApi.time(System.currentTimeMillis()));
    }

    private Object upgrade(User me, int level) {
        if (st.level(level) == null || level >= me.level) {
            return fail(1, "只能申请升级为更高的等级");
        }
        for (Upgrade u : st.upgrades) {
            if (u.user_id == me.id && u.state == 0) {
                return fail(2, "已有升级申请正在审核");
            }
        }
        Upgrade u = new Upgrade();
        u.id = st.newId();
        u.user_id = me.id;
        u.old_level = me.level;
        u.new_level = level;
        st.upgrades.add(u);
        if (me.parent != 0) {
            Map<String, Object> ext = applicant(me, "Member_UpLevel");
            ext.put("old_level", String.valueOf(me.level));
            ext.put("new_level", String.valueOf(level));
            ext.put("upgrade_id", String.valueOf(u.id));
            server.chat.send(me.parent, "admin", "txt", me.name + "申请升级为" + st.level(level).level_name, ext);
        }
        return ok("提交成功，等待审核！", null);
    }

    private Object checkUpgrade(User me, int upgradeId, int isShenhe) {
        for (Upgrade u : st.upgrades) {
            User applicant = st.user(u.user_id);
            if (u.id == upgradeId && applicant.parent == me.id) {
                if (u.state != 0 || (isShenhe != 1 && isShenhe != -1)) {
                    return fail(1, "该申请已处理");
                }
                u.state = isShenhe;
                if (isShenhe == 1) {
                    applicant.level = u.new_level;
                    server.chat.send(applicant.id, "admin", "cmd", "MineUpLevelSuccess",
                            obj("MbirdMessageType", "MineUpLevelSuccess", "user_level_id", String.valueOf(applicant.level)));
                }
                return ok(isShenhe == 1 ? "审核通过" : "已拒绝", null);
            }
        }
        return fail(2, "升级申请不存在");
    }

    private Object checkReg(User me, int userId, int isShenhe) {
        User u = st.user(userId);
        if (u == null || (u.inviter != me.id && u.parent != me.id)) {
            return fail(2, "注册申请不存在");
        }
        if (u.is_shenhe != 0 || (isShenhe != 1 && isShenhe != -1)) {
            return fail(1, "该申请已处理");
        }
        u.is_shenhe = isShenhe;
        if (isShenhe == 1) {
            server.chat.send(me.id, "admin", "cmd", "MemberCountUpdate",
                    obj("MbirdMessageType", "MemberCountUpdate", "memberCount", String.valueOf(st.children(me.id).size())));
        }
        return ok(isShenhe == 1 ? "审核通过" : "已拒绝", null);
    }

    private Object inviteLog(User me, ShopServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (User u : st.users) {
            if (u.inviter == me.id) {
                list.add(obj("user_id", String.valueOf(u.id), "user_level_id", String.valueOf(u.level), "name", u.name,
                        "mobile", u.account, "wechat", u.wechat, "is_shenhe", u.is_shenhe, "province", u.province,
                        "city", u.city, "district", u.district, "detailed_address", u.detailed_address, "taobao_shop", u.taobao_shop));
            }
        }
        return list.isEmpty() ? fail(1, "暂无记录") : ok("", ShopApi.page(list, req, "list_rows"));
    }

    private Object goodsPrice(User me) {
        List<Object> list = new ArrayList<>();
        for (Goods g : st.goods) {
            List<Object> prices = new ArrayList<>();
            for (Level l : st.levels) {
                if (l.level > me.level) {
                    prices.add(obj("level", String.valueOf(l.level), "level_name", l.level_name, "price", money(st.price(g, l.level, 0))));
                }
            }
            list.add(obj("goods_id", String.valueOf(g.id), "goods_name", g.name, "proxy_price", prices));
        }
        return ok("", obj("list", list));
    }

    private Object monthSales(User me, String month) {
        List<OrderRec> inMonth = new ArrayList<>();
        for (OrderRec o : sales(me, false)) {
            int[] ym = yearMonth(o.time);
            if (String.format("%d-%02d", ym[0], ym[1]).equals(month)) {
                inMonth.add(o);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : countByGoods(inMonth).entrySet()) {
            list.add(obj("goods_name", e.getKey(), "goods_num", String.valueOf(e.getValue())));
        }
        return ok("", obj("list", list));
    }

    private Object yearSales(User me, int year) {
        double[] months = new double[12];
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        double[] yearAmount = new double[thisYear - 2018 + 1];
        int[] yearOrders = new int[yearAmount.length];
        for (OrderRec o : sales(me, false)) {
            int[] ym = yearMonth(o.time);
            if (ym[0] == year) {
                months[ym[1] - 1] += o.amount;
            }
        }
        for (OrderRec o : sales(me, true)) {
            int[] ym = yearMonth(o.time);
            if (ym[0] >= 2018 && ym[0] <= thisYear) {
                yearAmount[ym[0] - 2018] += o.amount;
                yearOrders[ym[0] - 2018]++;
            }
        }
        List<Object> list = new ArrayList<>(), years = new ArrayList<>();
        for (double m : months) {
            list.add(obj("total_amount", money(m)));
        }
        for (int y = thisYear; y >= 2018; y--) {
            years.add(obj("year_times", String.valueOf(y), "confirm_amount", money(yearAmount[y - 2018]),
                    "confirm_orders", String.valueOf(yearOrders[y - 2018])));
        }
        return ok("", obj("list", list, "year_list", years));
    }

    private Object achievement(User me) {
        double month = 0, total = 0;
        int monthOrders = 0;
        int[] now = yearMonth(System.currentTimeMillis());
        for (OrderRec o : sales(me, true)) {
            int[] ym = yearMonth(o.time);
            total += o.amount;
            if (ym[0] == now[0] && ym[1] == now[1]) {
                month += o.amount;
                monthOrders++;
            }
        }
        return ok("", obj("balance", money(me.balance), "month_amount", money(month), "month_orders", String.valueOf(monthOrders),
                "total_amount", money(total)));
    }

    /** The user's own orders that were not refused, or only those whose receipt was confirmed. */
    private List<OrderRec> sales(User me, boolean confirmedOnly) {
        List<OrderRec> list = new ArrayList<>();
        for (OrderRec o : st.orders) {
            if (o.user_id == me.id && (confirmedOnly ? o.shipping_status == 3 : o.shipping_status != -1)) {
                list.add(o);
            }
        }
        return list;
    }

    private static int[] yearMonth(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1};
    }

    private Map<String, Integer> countByGoods(List<OrderRec> orders) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (OrderRec o : orders) {
            for (OrderGoods og : o.goods) {
                counts.merge(st.goods(og.goods_id).name, og.num, Integer::sum);
            }
        }
        return counts;
    }
}
