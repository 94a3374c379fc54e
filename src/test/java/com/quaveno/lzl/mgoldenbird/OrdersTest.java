/*
 * Drives the order screens end to end under Robolectric against the stub shop server, and checks
 * what the app shows against what the server's API returns. The tests cover the home tab, the
 * order tabs and paging, the detail screens, shipping reminders, receipt confirmation, logistics
 * and order search. Each test logs in first, then starts screens or switches tabs, and waits for
 * lists to reach an exact row count before it reads rows. The tab helper selects a ViewPager page
 * and returns that tab's list. The orderRow helper reaches into the nested list each order row
 * holds.
 */
package com.quaveno.lzl.mgoldenbird;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.AgentJoinActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.AgentPriceActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.AgentUpActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.ChartActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LogisticsActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerOrderActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.MyOrderActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OrderAllFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OrderCompleteDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OrderReceiveGoodsDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OrderReceiveGoodsFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OrderRefuseDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OrderShipmentsDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OrderShipmentsFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.SearchOrderActivity;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestBase {
    /** The order list of one tab of MyOrderActivity, once its first page has come. */
    static RecyclerView tab(android.support.v4.app.FragmentActivity orders, int index, Class<? extends Fragment> type) {
        ((ViewPager) orders.findViewById(R.id.my_order_viewpager)).setCurrentItem(index, false);
        idle();
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) {
                return f.getView().findViewById(R.id.order_state_recyclerview);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Each row of an order list holds its own inner order_item_rv. Position 0 of that inner list
     * is the part whose click opens the order detail, while other tests take position 1 as the
     * footer with the action buttons.
     */
    static View orderRow(RecyclerView list, int position) {
        return row((RecyclerView) row(list, position).findViewById(R.id.order_item_rv), 0);
    }

    @Test
    public void homeTabShowsBalanceAchievementAndOpensEachScreen() throws Exception {
        // Tab 2 of MainActivity is the home tab; idle() lets it build before its numbers are
        // awaited.
        MainActivity main = login("13800000003");
        main.setTab(2);
        idle();
        JsonObject achievement = api("api/user/getAchievement", null).getAsJsonObject("data");
        // The balance is both shown and stored through SharedUtils, so both are checked once the
        // text has arrived.
        waitUntil(() -> "5000.00".equals(text(main, R.id.home_balance_tv)));
        assertEquals("5000.00", SharedUtils.getBalance());
        assertEquals(achievement.get("total_amount").getAsString(), text(main, R.id.home_total_amount_tv));
        assertEquals(achievement.get("month_amount").getAsString(), text(main, R.id.home_month_amount_tv));
        assertEquals(achievement.get("month_orders").getAsString(), text(main, R.id.home_month_orders_tv));
        RecyclerView menu = main.findViewById(R.id.home_menu_recyclerview);
        Class<?>[] screens = {MyOrderActivity.class, LowerOrderActivity.class, ChartActivity.class,
                AgentJoinActivity.class, AgentUpActivity.class, AgentPriceActivity.class};
        String[] labels = {"我的订单", "下级订单", "报表", "代理加盟", "代理升级", "代理价格"};
        // Menu position i must carry label i and start screen i, so the three arrays stay in the
        // same order.
        for (int i = 0; i < screens.length; i++) {
            assertTrue(texts(row(menu, i)).contains(labels[i]));
            clickRow(menu, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myOrdersListStatesPageAndOpenDetailOfEachState() {
        login("13800000003");
        MyOrderActivity orders = start(MyOrderActivity.class);
        TabLayout tabs = orders.findViewById(R.id.my_order_tablayout);
        // There are five tabs; index 3 is the waiting-to-ship tab, which other tests reach with
        // tab(orders, 3, …).
        assertEquals(5, tabs.getTabCount());
        assertEquals("待发货", tabs.getTabAt(3).getText().toString());
        RecyclerView all = tab(orders, 0, OrderAllFragment.class);
        // The first page holds 10 orders and one load-more adds 2 more, so 12 means the second
        // page was appended rather than swapped in.
        waitUntil(() -> all.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = (SmartRefreshLayout) all.getParent();
        refresh.autoLoadMore();
        waitUntil(() -> all.getAdapter().getItemCount() == 12);

        Class<?>[] detailOfRow = {OrderShipmentsDetailActivity.class, OrderReceiveGoodsDetailActivity.class,
                OrderRefuseDetailActivity.class, OrderCompleteDetailActivity.class};
        // The first four orders are in four different states, so each one must open its own detail
        // screen class.
        for (int i = 0; i < detailOfRow.length; i++) {
            orderRow(all, i).performClick();
            Intent detail = shadowOf(orders).getNextStartedActivity();
            assertEquals(detailOfRow[i].getName(), detail.getComponent().getClassName());
        }
        // Order "4" is the refused one; its footer shows the reason, and the copy button must put
        // its serial number on the clipboard.
        OrderRefuseDetailActivity refused = start(OrderRefuseDetailActivity.class, new Intent().putExtra("order_id", "4"));
        waitUntil(() -> "拒绝原因：库存不足".equals(text(refused, R.id.order_refuse_detail_rv_foot_explain)));
        click(refused, R.id.order_serial_number_copy_button);
        ClipboardManager clipboard = (ClipboardManager) refused.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MN2024000004", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void remindShippingOncePerDay() throws Exception {
        login("13800000003");
        MyOrderActivity orders = start(MyOrderActivity.class);
        RecyclerView waiting = tab(orders, 3, OrderShipmentsFragment.class);
        waitUntil(() -> waiting.getAdapter().getItemCount() == 1);
        // Inner position 1 of the only waiting order is its footer, which holds the remind button.
        View footer = row((RecyclerView) row(waiting, 0).findViewById(R.id.order_item_rv), 1);
        footer.findViewById(R.id.order_footer_remind_button).performClick();
        waitForToast("已提醒卖家发货");
        // The server's last_remind_time after the first reminder is kept so the end of the test
        // can show that later attempts did not change it.
        String reminded = api("api/order/getOrderDetail?order_id=3", null).getAsJsonObject("data").get("last_remind_time").getAsString();
        // A second reminder within a day is refused on the client with a toast that names the
        // previous reminder time.
        footer.findViewById(R.id.order_footer_remind_button).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("距离上次提醒尚未超过一天，上次提醒时间:"));
        OrderShipmentsDetailActivity detail = start(OrderShipmentsDetailActivity.class, new Intent().putExtra("order_id", "3"));
        RecyclerView rv = detail.findViewById(R.id.order_detail_recyclerview);
        waitUntil(() -> "MN2024000003".equals(((android.widget.TextView) row(rv, 0)
                .findViewById(R.id.order_serial_number_serial_number_tv)).getText().toString()));
        // The toast is cleared so that the toast read below can only come from the detail screen's
        // own remind button at row 2.
        ShadowToast.reset();
        row(rv, 2).findViewById(R.id.order_footer_button).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("距离上次提醒尚未超过一天"));
        // Neither refused attempt, from the list or from the detail screen, may update the
        // server's reminder time.
        assertEquals(reminded, api("api/order/getOrderDetail?order_id=3", null).getAsJsonObject("data").get("last_remind_time").getAsString());
    }

    @Test
    public void confirmReceiptCompletesOrderAndReloadsHome() throws Exception {
        MainActivity main = login("13800000003");
        main.setTab(2);
        idle();
        String before = api("api/user/getAchievement", null).getAsJsonObject("data").get("total_amount").getAsString();
        // The home total is recorded once shown, so the later reload can be compared to it.
        waitUntil(() -> before.equals(text(main, R.id.home_total_amount_tv)));
        MyOrderActivity orders = start(MyOrderActivity.class);
        RecyclerView receiving = tab(orders, 2, OrderReceiveGoodsFragment.class);
        waitUntil(() -> receiving.getAdapter().getItemCount() == 1);
        View footer = row((RecyclerView) row(receiving, 0).findViewById(R.id.order_item_rv), 1);
        footer.findViewById(R.id.order_footer_confirm_button).performClick();
        // Confirming receipt goes through an alert dialog; its right button accepts.
        clickInPopup(R.id.my_alert_dialog_right_button);
        // After the only order leaves the receiving tab, one row remains and shows the no-data
        // text, so the count stays at 1 and the placeholder text is what proves the change.
        waitUntil(() -> receiving.getAdapter().getItemCount() == 1
                && texts(row(receiving, 0)).contains(orders.getString(R.string.no_wait_receive_data)));
        // Server side, order MN2024000002 is now first in the list filtered by shipping_status=3.
        assertEquals("MN2024000002", api("api/order/getorderList", "page=1&list_rows=10&shipping_status=3").getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("order_sn").getAsString());
        String after = api("api/user/getAchievement", null).getAsJsonObject("data").get("total_amount").getAsString();
        waitUntil(() -> after.equals(text(main, R.id.home_total_amount_tv)));
        // The still-open home tab must reload its achievement so that the total rises after the
        // order completes.
        assertTrue(Float.parseFloat(after) > Float.parseFloat(before));
    }

    @Test
    public void logisticsShowCompanyNumberAndSteps() {
        login("13800000003");
        MyOrderActivity orders = start(MyOrderActivity.class);
        RecyclerView receiving = tab(orders, 2, OrderReceiveGoodsFragment.class);
        waitUntil(() -> receiving.getAdapter().getItemCount() == 1);
        row((RecyclerView) row(receiving, 0).findViewById(R.id.order_item_rv), 1)
                .findViewById(R.id.order_footer_check_logistics_button).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // The logistics screen is reached by an intent carrying the order serial, which is then
        // used to start it directly.
        assertEquals("MN2024000002", intent.getStringExtra("order_sn"));
        LogisticsActivity logistics = start(LogisticsActivity.class, intent);
        RecyclerView rv = logistics.findViewById(R.id.order_detail_recyclerview);
        // Three rows: row 0 comes before the steps checked at rows 1 and 2, with the newer step
        // first.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        assertEquals("中通快递", text(logistics, R.id.logistics_information_head_express_company));
        assertEquals("ZTO2000000002", text(logistics, R.id.logistics_information_head_express_number));
        assertEquals("95311", text(logistics, R.id.logistics_information_head_official_mobile));
        assertTrue(texts(row(rv, 1)).contains("【广州】已发出"));
        assertTrue(texts(row(rv, 2)).contains("【中通快递】已揽收"));
        // Rebinding the holder that showed row 1 to position 2 checks that the address text takes
        // color_666666, so a reused holder does not keep the color it had at row 1.
        RecyclerView.ViewHolder highlighted = rv.findContainingViewHolder(row(rv, 1));
        rv.getAdapter().bindViewHolder(highlighted, 2);
        assertEquals(logistics.getColor(R.color.color_666666),
                ((android.widget.TextView) highlighted.itemView.findViewById(R.id.logistics_information_address)).getCurrentTextColor());
    }

    @Test
    public void searchMyOrdersByNumberOrGoodsKeepsHistory() {
        login("13800000003");
        MyOrderActivity orders = start(MyOrderActivity.class);
        click(orders, R.id.common_bar_button);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // The search button of My Orders passes order_type 0; -1 would mean the extra was missing.
        assertEquals(0, intent.getIntExtra("order_type", -1));
        SearchOrderActivity search = start(SearchOrderActivity.class, intent);
        RecyclerView rv = search.findViewById(R.id.search_order_recyclerview);
        String[] keys = {"MN2024000003", "红枣", "土蜂蜜", "腊肉", "山茶油"};
        // Expected rows are matches plus one, because row 0 of the results holds the search
        // history list.
        int[] matches = {1, 2, 2, 0, 1};
        for (int i = 0; i < keys.length; i++) {
            type(search, R.id.search_order_edit, keys[i]);
            click(search, R.id.search_order_button);
            int expected = matches[i] + 1;
            waitUntil(() -> rv.getAdapter().getItemCount() == expected);
        }
        assertTrue(texts(row(rv, 1)).contains("山茶油"));
        RecyclerView history = row(rv, 0).findViewById(R.id.search_history_rv);
        // After five searches the history shows four entries, newest first: 山茶油 at 0 and 土蜂蜜 at 2.
        waitUntil(() -> history.getAdapter().getItemCount() == 4);
        assertEquals("山茶油", texts(row(history, 0)).get(0));
        assertEquals("土蜂蜜", texts(row(history, 2)).get(0));
        // Tapping a history entry fills the edit box and runs that search again: 2 matches plus
        // the history row gives 3.
        row(history, 2).findViewById(R.id.search_history_item_tv).performClick();
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        assertEquals("土蜂蜜", text(search, R.id.search_order_edit));
    }

    @Test
    public void allOrdersPageAgainAfterAFailureAndAfterTheirViewIsRebuilt() throws Exception {
        login("13800000003");
        MyOrderActivity orders = start(MyOrderActivity.class);
        RecyclerView all = tab(orders, 0, OrderAllFragment.class);
        waitUntil(() -> all.getAdapter().getItemCount() == 10);
        // The helper's target of 12 is the full first page of 10 plus the 2 of the second page.
        loadMoreAfterAFailure((SmartRefreshLayout) all.getParent(), all, 12);
        // Moving to tab 3 and back means tab() returns the list as it is now; that list must load
        // its first page of 10 again and then page to 12.
        tab(orders, 3, OrderShipmentsFragment.class);
        RecyclerView rebuilt = tab(orders, 0, OrderAllFragment.class);
        waitUntil(() -> rebuilt.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) rebuilt.getParent()).autoLoadMore();
        waitUntil(() -> rebuilt.getAdapter().getItemCount() == 12);
    }

    @Test
    public void orderSearchPagesAgainInANewSearchAndDropsAnOlderAnswer() throws Exception {
        login("13800000003");
        SearchOrderActivity search = start(SearchOrderActivity.class, new Intent().putExtra("order_type", 0));
        RecyclerView rv = search.findViewById(R.id.search_order_recyclerview);
        SmartRefreshLayout refresh = search.findViewById(R.id.search_order_refresh);
        type(search, R.id.search_order_edit, "MN");
        click(search, R.id.search_order_button);
        // The keyword "MN" matches every order: 10 on the first page plus the history row gives
        // 11, and 13 after the second page.
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        loadMoreAfterAFailure(refresh, rv, 13);
        // A further load-more is tried before a new search so that the new search has to work from
        // whatever paging state it leaves.
        refresh.autoLoadMore();
        idle();
        click(search, R.id.search_order_button);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        // A fresh search must allow load-more again, so autoLoadMore returns true and the second
        // page arrives.
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> rv.getAdapter().getItemCount() == 13);

        // The 红枣 search is sent under outage(1500, null), then outage(0, null) is set back before
        // the 山茶油 search.
        outage(1500, null);
        type(search, R.id.search_order_edit, "红枣");
        click(search, R.id.search_order_button);
        Thread.sleep(300);
        outage(0, null);
        type(search, R.id.search_order_edit, "山茶油");
        click(search, R.id.search_order_button);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // The sleep gives the earlier 红枣 request time to answer; the count staying at 2, the
        // history row plus one 山茶油 match, shows that the older answer did not replace the newer
        // list.
        Thread.sleep(2000);
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void leavingOrderListsWhileTheirRequestsAreOnTheirWayShowsNothing() throws Exception {
        login("13800000002");
        // Every request made while these screens are open goes out under outage(2000, null).
        outage(2000, null);
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(MyOrderActivity.class, LowerOrderActivity.class)) {
            ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(type).setup();
            // Tabs 2, 3 and 4 are each selected so that each one starts its own request.
            for (int i = 2; i < 5; i++) {
                ((ViewPager) screen.get().findViewById(R.id.my_order_viewpager)).setCurrentItem(i, false);
                idle();
            }
            // The screen is torn down while its requests are still out; the sleep and idle then
            // let any late answers reach their callbacks, and the test passes only if none of them
            // throws.
            screen.pause().stop().destroy();
            Thread.sleep(2500);
            idle();
        }
    }
}
