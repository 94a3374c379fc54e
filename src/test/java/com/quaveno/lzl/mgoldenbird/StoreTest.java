/*
 * Drives the store side of the app under Robolectric against the stub shop server. The tests cover
 * the goods list and banner, goods search, the detail screen with its spec sheet and sharing, the
 * cart, order confirmation and payment, and the address book. Each test logs in, starts a screen
 * or uses the store tab, and waits for exact row counts before it reads or clicks rows. Results
 * are then checked in two places: the screen's text and toasts, and the server state read back
 * through api(). confirmFromCart and pickRegion hold step sequences that several tests share, and
 * collect serves pickRegion.
 */
package com.quaveno.lzl.mgoldenbird;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.MyOrderActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.AddAddressActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.ConfirmOrderActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.ManageAddressActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.OrderSubmitActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.SearchGoodsActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.SelectAddressActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.ShopCartActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.StoreDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTestBase {
    /**
     * Detail screens take the goods id as a String extra under "goods_id".
     */
    private static Intent goods(String id) {
        return new Intent().putExtra("goods_id", id);
    }

    @Test
    public void storeTabPagesBannerAndGoods() {
        MainActivity main = login("13800000003");
        RecyclerView goods = main.findViewById(R.id.store_rv);
        SmartRefreshLayout refresh = main.findViewById(R.id.store_refresh);
        // 11 rows are the banner header at row 0 plus a first page of 10 goods, so goods start at
        // row 1.
        waitUntil(() -> goods.getAdapter().getItemCount() == 11);
        List<String> first = texts(row(goods, 1));
        assertTrue(first.contains("有机绿茶") && first.contains("70.00") && first.contains("10人已购买"));
        refresh.autoLoadMore();
        // A second page adds 2 goods for 13 rows; the last one, 腊肉, sits at row 12.
        waitUntil(() -> goods.getAdapter().getItemCount() == 13);
        assertTrue(texts(row(goods, 12)).contains("腊肉"));
        refresh.autoLoadMore();
        idle();
        // After the last page, autoLoadMore returns false, so no further page can be requested.
        assertFalse(refresh.autoLoadMore());
        refresh.autoRefresh();
        // Refreshing drops the second page and goes back to the first page of 10 plus the header.
        waitUntil(() -> goods.getAdapter().getItemCount() == 11);

        // The banner's ViewPager is the first child of the banner view in the header row.
        ViewPager pager = (ViewPager) ((ViewGroup) row(goods, 0).findViewById(R.id.store_rv_head_banner)).getChildAt(0);
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 is shown without animation so that its child is present to click; it opens goods
        // "1".
        pager.setCurrentItem(0, false);
        idle();
        pager.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("goods_id"));
    }

    @Test
    public void searchListsMatchesKeepsHistoryAndOpensDetail() {
        MainActivity main = login("13800000003");
        click(main, R.id.store_search_tv);
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        SearchGoodsActivity search = start(SearchGoodsActivity.class, searchIntent);
        RecyclerView results = search.findViewById(R.id.search_goods_recyclerview);
        type(search, R.id.search_goods_edit, "茶");
        click(search, R.id.search_goods_button);
        // 茶 matches three goods, so there are four rows with the history header at row 0.
        waitUntil(() -> results.getAdapter().getItemCount() == 4);
        assertTrue(texts(row(results, 1)).contains("有机绿茶"));
        assertTrue(texts(row(results, 2)).contains("山茶油"));
        assertTrue(texts(row(results, 3)).contains("普洱茶饼"));
        clickRow(results, 3);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("10", detail.getStringExtra("goods_id"));
        // Opening a result also finishes the search screen.
        assertTrue(search.isFinishing());

        // The same intent starts a new search screen whose history must still hold 茶; tapping it
        // runs that search again and gets the same four rows.
        SearchGoodsActivity again = start(SearchGoodsActivity.class, searchIntent);
        RecyclerView list = again.findViewById(R.id.search_goods_recyclerview);
        RecyclerView history = row(list, 0).findViewById(R.id.search_history_rv);
        assertEquals("茶", ((TextView) row(history, 0).findViewById(R.id.search_history_item_tv)).getText().toString());
        row(history, 0).findViewById(R.id.search_history_item_tv).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void detailShowsGoodsAndAddsChosenSpecUnitAndQuantity() throws Exception {
        login("13800000003");
        StoreDetailActivity detail = start(StoreDetailActivity.class, goods("1"));
        waitUntil(() -> "有机绿茶".equals(text(detail, R.id.store_detail_head_name)));
        assertEquals("70.00", text(detail, R.id.store_detail_head_price));
        RecyclerView rv = detail.findViewById(R.id.store_detail_recyclerview);
        // The detail list has three rows, and the head banner has two images.
        assertEquals(3, rv.getAdapter().getItemCount());
        ViewPager pager = (ViewPager) ((ViewGroup) detail.findViewById(R.id.store_detail_head_banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());

        click(detail, R.id.store_detail_head_product_parameters_rl);
        RecyclerView params = popup().findViewById(R.id.product_params_rv);
        assertEquals(2, params.getAdapter().getItemCount());

        click(detail, R.id.store_detail_add_shopcar_tv);
        View sheet = popup();
        ViewGroup groups = sheet.findViewById(R.id.add_shopping_dynamic_add_ll);
        assertEquals(3, groups.getChildCount());
        TextView price = sheet.findViewById(R.id.add_shoppng_trolley_price);
        // Before any choice the sheet shows 80.0.
        assertEquals("80.0", price.getText().toString());
        ((RadioGroup) groups.getChildAt(0).findViewById(R.id.add_shop_card_pop_dynamic_group)).check(1);
        ((RadioGroup) groups.getChildAt(1).findViewById(R.id.add_shop_card_pop_dynamic_group)).check(1);
        ((RadioGroup) groups.getChildAt(2).findViewById(R.id.add_shop_card_pop_dynamic_group)).check(1);
        // Choosing index 1 in each of the three spec groups and adding one to the quantity gives
        // 1200.0, which matches what the server stores: 12 × 100.00.
        sheet.findViewById(R.id.num_add_btn).performClick();
        assertEquals("1200.0", price.getText().toString());
        sheet.findViewById(R.id.add_shoppng_trolley_confirm_btn).performClick();
        waitForToast("加入购物车成功!");
        // The new cart line is the last one, and its name carries the chosen 500g spec.
        JsonArray cart = api("api/cart/cartList", null).getAsJsonObject("data").getAsJsonArray("list");
        JsonObject added = cart.get(cart.size() - 1).getAsJsonObject();
        assertEquals("12", added.get("goods_num").getAsString());
        assertEquals("100.00", added.get("goods_price").getAsString());
        assertTrue(added.get("goods_name").getAsString().contains("500g"));

        // The share sheet is reopened before each target because each choice closes it. The first
        // target is only clicked, while the second and third must start an intent whose EXTRA_TEXT
        // holds the goods link.
        click(detail, R.id.store_detail_share_rl);
        clickInPopup(R.id.share_wechat_friend_root);
        click(detail, R.id.store_detail_share_rl);
        clickInPopup(R.id.share_qq_root);
        Intent qq = shadowOf(detail).getNextStartedActivity();
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).contains("https://shop.example/goods/1"));
        click(detail, R.id.store_detail_share_rl);
        clickInPopup(R.id.share_sina_wb_root);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("https://shop.example/goods/1"));

        click(detail, R.id.store_detail_go_shopcar_rl);
        assertEquals(ShopCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartSelectsDeletesAndSubmits() throws Exception {
        login("13800000003");
        ShopCartActivity cart = start(ShopCartActivity.class);
        RecyclerView rv = cart.findViewById(R.id.store_car_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        click(cart, R.id.store_car_commit_rl);
        // Submitting with nothing selected only shows a toast and starts no screen.
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast());

        row(rv, 1).findViewById(R.id.shop_car_item_checkbox).performClick();
        // Row 1 alone gives 2 items and 56.0; selecting all gives 8 items and 476.0, so the other
        // line adds 6 items and 420.0.
        assertEquals("2", text(cart, R.id.store_car_num));
        assertEquals("56.0", text(cart, R.id.store_car_sum_money));
        click(cart, R.id.store_car_checkbox);
        assertEquals("8", text(cart, R.id.store_car_num));
        assertEquals("476.0", text(cart, R.id.store_car_sum_money));
        click(cart, R.id.store_car_commit_rl);
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirm screen gets both selected lines as a serializable list and the total as a
        // String.
        assertEquals(2, ((ArrayList<?>) confirm.getSerializableExtra("shop_card_select_commit")).size());
        assertEquals("476.0", confirm.getStringExtra("shop_card_total_price"));

        // The bar button puts the cart into delete mode, and the submit area then reads 删除.
        click(cart, R.id.common_bar_button);
        assertEquals("删除", text(cart, R.id.store_car_button));
        // After this click nothing is selected, as the toast below confirms, so deleting with no
        // choice is refused.
        click(cart, R.id.store_car_checkbox);
        click(cart, R.id.store_car_commit_rl);
        assertEquals("请选择要删除的商品！", ShadowToast.getTextOfLatestToast());
        // Only row 0 is deleted, leaving cart_id 2 on the server.
        row(rv, 0).findViewById(R.id.shop_car_item_checkbox).performClick();
        click(cart, R.id.store_car_commit_rl);
        waitForToast("删除成功！");
        JsonArray left = api("api/cart/cartList", null).getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).getAsJsonObject().get("cart_id").getAsString());
    }

    /**
     * Needs a logged-in user whose cart is not empty. It selects all lines, submits, and starts
     * ConfirmOrderActivity with the intent the cart tried to start, so that screen gets the same
     * extras.
     */
    private static ConfirmOrderActivity confirmFromCart() {
        ShopCartActivity cart = start(ShopCartActivity.class);
        RecyclerView rv = cart.findViewById(R.id.store_car_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        click(cart, R.id.store_car_checkbox);
        click(cart, R.id.store_car_commit_rl);
        return start(ConfirmOrderActivity.class, shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void confirmOrderPicksAddressPaysByBalanceAndSubmits() throws Exception {
        login("13800000003");
        ConfirmOrderActivity confirm = confirmFromCart();
        RecyclerView rv = confirm.findViewById(R.id.confirm_order_recyclerview);
        View header = row(rv, 0);
        // The header is row 0 and shows the user's default address once it has loaded.
        waitUntil(() -> "王芳".equals(((TextView) header.findViewById(R.id.confirm_order_rv_head_name)).getText().toString()));
        assertEquals("广东省深圳市南山区科技园1栋", ((TextView) header.findViewById(R.id.confirm_order_rv_head_address)).getText().toString());

        header.performClick();
        Intent select = shadowOf(confirm).getNextStartedActivity();
        SelectAddressActivity selectAddress = start(SelectAddressActivity.class, select);
        RecyclerView addresses = selectAddress.findViewById(R.id.select_address_recyclerview);
        clickRow(addresses, 1);
        // The chosen address is handed back through receiveResult, using the result intent
        // SelectAddressActivity set, as the system would on return.
        shadowOf(confirm).receiveResult(select, android.app.Activity.RESULT_OK, shadowOf(selectAddress).getResultIntent());
        assertEquals("广东省广州市天河区体育西路2号", ((TextView) header.findViewById(R.id.confirm_order_rv_head_address)).getText().toString());

        click(confirm, R.id.confirm_order_confirm);
        // Without a payment method the order is refused on the client.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // The payment list sits after the header and one row per cart line: two lines put it at
        // row 3 here, and the one-line cart of the no-address test puts it at row 2.
        RecyclerView payments = row(rv, 3).findViewById(R.id.confirm_order_select_payment_rv);
        waitUntil(() -> payments.getAdapter().getItemCount() == 2);
        View balance = row(payments, 0);
        assertEquals("余额支付", ((TextView) balance.findViewById(R.id.confirm_order_select_payment_item_tv)).getText().toString());
        balance.performClick();
        click(confirm, R.id.confirm_order_confirm);
        Intent submitted = waitForStart(confirm);
        assertEquals(OrderSubmitActivity.class.getName(), submitted.getComponent().getClassName());
        // Paying 476.00 out of a balance of 5000.00 leaves 4524.00, and the cart is emptied.
        assertEquals("4524.00", api("api/user/getUserInfo?user_id=3", null).getAsJsonObject("data").get("balance").getAsString());
        assertEquals(0, api("api/cart/cartList", null).getAsJsonObject("data").getAsJsonArray("list").size());
        JsonObject order = api("api/order/getorderList", "page=1&list_rows=10&shipping_status=0")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("476.00", order.get("order_amount").getAsString());
        // The order is stored with the address chosen on the screen, not the default.
        assertEquals("体育西路2号", serverOrderAddress(order.get("order_id").getAsString()));

        OrderSubmitActivity done = start(OrderSubmitActivity.class, submitted);
        click(done, R.id.order_submit_check_order_btn);
        assertEquals(MyOrderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    private static String serverOrderAddress(String orderId) throws Exception {
        // Reads the address field of one order from the server's order detail.
        return api("api/order/getOrderDetail?order_id=" + orderId, null).getAsJsonObject("data").get("address").getAsString();
    }

    @Test
    public void confirmOrderWithoutAddressOrEnoughBalanceShowsTheCodesHints() throws Exception {
        login("13800000006");
        // This user has no address and too little balance; the cart line is added through the API
        // so that confirmFromCart has something to select.
        api("api/cart/addCart", "goods_id=4&goods_num=1");
        ConfirmOrderActivity confirm = confirmFromCart();
        RecyclerView rv = confirm.findViewById(R.id.confirm_order_recyclerview);
        View header = row(rv, 0);
        waitUntil(() -> confirm.getString(R.string.no_shipping_address_and_go_add)
                .equals(((TextView) header.findViewById(R.id.confirm_order_rv_head_name)).getText().toString()));
        RecyclerView payments = row(rv, 2).findViewById(R.id.confirm_order_select_payment_rv);
        waitUntil(() -> "余额支付(余额不足)".equals(((TextView) row(payments, 0).findViewById(R.id.confirm_order_select_payment_item_tv)).getText().toString()));
        // The balance option shows the shortfall in its label and its row is disabled.
        assertFalse(row(payments, 0).isEnabled());
        click(confirm, R.id.confirm_order_confirm);
        // With neither an address nor a usable payment method, the address toast comes first.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
    }

    private static void pickRegion(AddAddressActivity add, int district) {
        // The region row is clicked again on each poll until a dialog is showing, since one click
        // may come before the screen is ready.
        waitUntil(() -> {
            add.findViewById(R.id.compile_address_shipping_address_pcd_root).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels, buttons);
        // The third wheel found in tree order is set to the district index; index 1 gives 越秀区 in
        // the test below.
        wheels.get(2).setValue(district);
        // Only the button labelled 确定 is clicked, which confirms the wheels.
        for (Button b : buttons) {
            if (b.getText().toString().equals("确定")) {
                b.performClick();
            }
        }
    }

    /**
     * Walks the view tree depth-first, collecting NumberPickers and Buttons in tree order. A
     * NumberPicker is checked before ViewGroup, so its own child views are not searched.
     */
    private static void collect(View view, List<NumberPicker> wheels, List<Button> buttons) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, buttons);
            }
        }
    }

    @Test
    public void addressesAddEditDeleteAndSetDefault() throws Exception {
        login("13800000003");
        ManageAddressActivity manage = start(ManageAddressActivity.class);
        RecyclerView rv = manage.findViewById(R.id.shipping_address_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);

        click(manage, R.id.common_bar_button);
        AddAddressActivity add = start(AddAddressActivity.class, shadowOf(manage).getNextStartedActivity());
        // Each save attempt is refused for the first empty field; filling that field then moves
        // the toast to the next one. A field id of 0 marks the region, which is chosen with
        // pickRegion instead of typing.
        String[] toasts = {"收货人不可为空", "手机号不可为空", "省市区不可为空", "详细地址不可为空"};
        int[] fields = {R.id.compile_address_name_edit, R.id.compile_address_mobile_edit, 0, R.id.compile_address_shipping_address_detail_edit};
        String[] values = {"刘洋", "13900000000", null, "中山路8号"};
        for (int i = 0; i < toasts.length; i++) {
            click(add, R.id.common_bar_button);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (fields[i] != 0) {
                type(add, fields[i], values[i]);
            } else {
                pickRegion(add, 1);
                assertEquals("越秀区", text(add, R.id.compile_address_shipping_address_district_tv));
            }
        }
        click(add, R.id.common_bar_button);
        waitForToast("添加成功");
        JsonArray list = api("api/user/getAddress", null).getAsJsonObject("data").getAsJsonArray("list");
        // The user had two addresses, so the new one is at index 2.
        JsonObject added = list.get(2).getAsJsonObject();
        assertEquals("广州市", added.get("city").getAsString());
        assertEquals("越秀区", added.get("district").getAsString());

        // Row 1 is the 体育西路2号 address, and its edit screen opens with that text filled in.
        row(rv, 1).findViewById(R.id.shipping_address_rv_item_compile).performClick();
        AddAddressActivity edit = start(AddAddressActivity.class, shadowOf(manage).getNextStartedActivity());
        assertEquals("体育西路2号", text(edit, R.id.compile_address_shipping_address_detail_edit));
        type(edit, R.id.compile_address_shipping_address_detail_edit, "体育东路9号");
        pickRegion(edit, 0);
        click(edit, R.id.common_bar_button);
        waitForToast("编辑成功");
        assertEquals("体育东路9号", api("api/user/getAddress", null).getAsJsonObject("data").getAsJsonArray("list")
                .get(1).getAsJsonObject().get("address").getAsString());

        // Ticking row 1's checkbox makes that address the default on the server.
        CheckBox second = row(rv, 1).findViewById(R.id.shipping_address_rv_item_checkbox);
        second.performClick();
        waitForToast("设置成功");
        assertEquals(1, api("api/user/getAddress", null).getAsJsonObject("data").getAsJsonArray("list")
                .get(1).getAsJsonObject().get("is_default").getAsInt());

        // The list must show the added address before row 0 is deleted, going from 3 rows to 2 on
        // the server.
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, 0).findViewById(R.id.shipping_address_rv_item_delete).performClick();
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitForToast("删除成功");
        assertEquals(2, api("api/user/getAddress", null).getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void storeViewRebuiltAfterPagingKeepsItsGoodsAndBanner() {
        MainActivity main = login("13800000003");
        RecyclerView goods = main.findViewById(R.id.store_rv);
        waitUntil(() -> goods.getAdapter().getItemCount() == 11);
        ((SmartRefreshLayout) main.findViewById(R.id.store_refresh)).autoLoadMore();
        waitUntil(() -> goods.getAdapter().getItemCount() == 13);
        // Tab 1 and back to tab 0; the store list found after that must still hold both pages (13
        // rows) and a three-page banner.
        main.setTab(1);
        idle();
        main.setTab(0);
        idle();
        RecyclerView rebuilt = main.findViewById(R.id.store_rv);
        assertEquals(13, rebuilt.getAdapter().getItemCount());
        ViewPager pager = (ViewPager) ((ViewGroup) row(rebuilt, 0).findViewById(R.id.store_rv_head_banner)).getChildAt(0);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    @Test
    public void searchPagesAgainAfterAFailureAndInEachNewSearch() throws Exception {
        login("13800000003");
        SearchGoodsActivity search = start(SearchGoodsActivity.class);
        RecyclerView results = search.findViewById(R.id.search_goods_recyclerview);
        SmartRefreshLayout refresh = search.findViewById(R.id.search_goods_refresh);
        // A one-space keyword yields a full first page: 10 results plus the history row.
        type(search, R.id.search_goods_edit, " ");
        click(search, R.id.search_goods_button);
        waitUntil(() -> results.getAdapter().getItemCount() == 11);
        loadMoreAfterAFailure(refresh, results, 13);
        refresh.autoLoadMore();
        idle();
        // After the last page, load-more is refused until a new search starts the paging again.
        assertFalse(refresh.autoLoadMore());
        click(search, R.id.search_goods_button);
        waitUntil(() -> results.getAdapter().getItemCount() == 11);
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> results.getAdapter().getItemCount() == 13);
    }

    @Test
    public void specChoicesPriceEachGroupAndScrollingWorksWithCommaDecimals() {
        login("13800000003");
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under the German locale the decimal separator is a comma, yet the prices must still
        // parse and show with a dot; the old default is restored in finally so later tests are not
        // affected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            StoreDetailActivity detail = start(StoreDetailActivity.class, goods("3"));
            waitUntil(() -> "红枣礼盒".equals(text(detail, R.id.store_detail_head_name)));
            RecyclerView rv = detail.findViewById(R.id.store_detail_recyclerview);
            // The detail list must be scrollable before it is scrolled, and the spec sheet is
            // opened after the scroll.
            waitUntil(() -> rv.canScrollVertically(1));
            rv.scrollBy(0, 100);
            idle();
            click(detail, R.id.store_detail_add_shopcar_tv);
            View sheet = popup();
            ViewGroup groups = sheet.findViewById(R.id.add_shopping_dynamic_add_ll);
            TextView price = sheet.findViewById(R.id.add_shoppng_trolley_price);
            // Each group's choice changes the price: 84.0, then 74.0 after group 1, then 124.0
            // after group 0.
            assertEquals("84.0", price.getText().toString());
            ((RadioGroup) groups.getChildAt(1).findViewById(R.id.add_shop_card_pop_dynamic_group)).check(1);
            assertEquals("74.0", price.getText().toString());
            ((RadioGroup) groups.getChildAt(0).findViewById(R.id.add_shop_card_pop_dynamic_group)).check(1);
            assertEquals("124.0", price.getText().toString());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void cartTotalsKeepFractionsAndCountsKeepTheUnitTheyShow() throws Exception {
        login("13800000003");
        // One of goods 9 and five of goods 2 are added, giving four cart lines.
        api("api/cart/addCart", "goods_id=9&goods_num=1");
        api("api/cart/addCart", "goods_id=2&goods_num=5");
        ShopCartActivity cart = start(ShopCartActivity.class);
        RecyclerView rv = cart.findViewById(R.id.store_car_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        row(rv, 2).findViewById(R.id.shop_car_item_checkbox).performClick();
        row(rv, 1).findViewById(R.id.shop_car_item_checkbox).performClick();
        // Rows 2 and 1 together total 91.5, so fractional prices must survive the sum.
        assertEquals("91.5", text(cart, R.id.store_car_sum_money));
        click(cart, R.id.store_car_checkbox);
        assertEquals("721.5", text(cart, R.id.store_car_sum_money));
        assertEquals("14", text(cart, R.id.store_car_num));
        View raw = row(rv, 3);
        assertEquals("5", ((TextView) raw.findViewById(R.id.shop_car_item_num_edit)).getText().toString());
        // Two increments take row 3 from 5 to 7: the count rises from 14 to 16 and the sum from
        // 721.5 to 805.5, which is 42.0 per unit.
        raw.findViewById(R.id.shop_car_item_num_add_btn).performClick();
        raw.findViewById(R.id.shop_car_item_num_add_btn).performClick();
        assertEquals("7", ((TextView) raw.findViewById(R.id.shop_car_item_num_edit)).getText().toString());
        assertEquals("16", text(cart, R.id.store_car_num));
        assertEquals("805.5", text(cart, R.id.store_car_sum_money));
        click(cart, R.id.store_car_commit_rl);
        ArrayList<?> chosen = (ArrayList<?>) shadowOf(cart).getNextStartedActivity().getSerializableExtra("shop_card_select_commit");
        // The submitted list carries row 3's edited count of 7, not the 5 that was loaded.
        assertEquals("7", ((com.quaveno.lzl.mgoldenbird.bean.entity.ShopCartBean.DataBean.ListBean) chosen.get(3)).getGoods_num());
    }

    @Test
    public void orderTheServerRefusesSaysWhy() throws Exception {
        login("13800000003");
        ConfirmOrderActivity confirm = confirmFromCart();
        RecyclerView rv = confirm.findViewById(R.id.confirm_order_recyclerview);
        View header = row(rv, 0);
        waitUntil(() -> "王芳".equals(((TextView) header.findViewById(R.id.confirm_order_rv_head_name)).getText().toString()));
        RecyclerView payments = row(rv, 3).findViewById(R.id.confirm_order_select_payment_rv);
        waitUntil(() -> "余额支付".equals(((TextView) row(payments, 0).findViewById(R.id.confirm_order_select_payment_item_tv)).getText().toString()));
        row(payments, 0).performClick();
        // Both cart lines are deleted on the server after the confirm screen has loaded them, so
        // the submit is refused by the server.
        api("api/cart/del", "cart_ids=1|2");
        click(confirm, R.id.confirm_order_confirm);
        waitForToast("购物车中没有该商品");
        // The refused order starts no next screen.
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
    }
}
