/*
 * Exercises the subordinate-order screens: the five audit tabs, the refuse, submit-to-superior and
 * ship-myself actions from a pending order's detail, and the subordinate-only search. Every test
 * logs in as the same account and drives the UI. It then cross-checks the outcome with direct api
 * calls filtered by shenhe_status, so the list screens and the server state must agree. The
 * expected counts and order ids depend on the server's starting data. Two private helpers walk a
 * dialog's view tree to reach widgets that are found by type or label rather than by id.
 */
package com.quaveno.lzl.mgoldenbird;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerAllFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerCheckDefeatDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerCheckDefeatFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerCommitSupDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerCommitSupFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerOneselfShipmentDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerOneselfShipmentFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerOrderActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerWaitCheckDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerWaitCheckFragment;
import com.quaveno.lzl.mgoldenbird.ui.view.home.OneselfShipmentsActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.SearchOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.quaveno.lzl.mgoldenbird.OrdersTest.orderRow;
import static com.quaveno.lzl.mgoldenbird.OrdersTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LowerOrdersTest extends AppTestBase {
    /**
     * Opens the pending-order detail for the given id and returns only once the serial-number
     * field is non-empty, so the button clicks that follow act on a loaded order.
     */
    private static LowerWaitCheckDetailActivity waiting(String orderId) {
        LowerWaitCheckDetailActivity detail = start(LowerWaitCheckDetailActivity.class, new Intent().putExtra("order_id", orderId));
        waitUntil(() -> !text(detail, R.id.order_serial_number_serial_number_tv).isEmpty());
        return detail;
    }

    /**
     * Reads the first page (up to 10 rows) of subordinate orders with the given shenhe_status. A
     * non-zero state yields an empty array instead of throwing, so a failed call shows up as a
     * size mismatch in the caller. The tests query "-1" after a refusal, "2" after submitting up
     * and "1" after shipping.
     */
    private static JsonArray lower(String status) throws Exception {
        JsonObject answer = api("api/order/getOrderChilds?page=1&list_rows=10&shenhe_status=" + status, null);
        return answer.get("state").getAsInt() == 0 ? answer.getAsJsonObject("data").getAsJsonArray("list") : new JsonArray();
    }

    @Test
    public void auditTabsListEachStateAndOpenItsDetail() {
        login("13800000003");
        LowerOrderActivity orders = start(LowerOrderActivity.class);
        TabLayout tabs = orders.findViewById(R.id.my_order_tablayout);
        // Tab 0 is the all-orders list; tabs 1 to 4 are the four audit states checked further
        // down.
        assertEquals(5, tabs.getTabCount());
        assertEquals("待审核", tabs.getTabAt(1).getText().toString());
        RecyclerView all = tab(orders, 0, LowerAllFragment.class);
        // All five orders must appear in the all tab before any row is read; the wait covers the
        // list filling after the screen starts.
        waitUntil(() -> all.getAdapter().getItemCount() == 5);
        // Each order row holds a nested RecyclerView, and its first row is a header carrying a
        // person's name and the status text.
        View header = row((RecyclerView) row(all, 0).findViewById(R.id.order_item_rv), 0);
        assertTrue(texts(header).containsAll(java.util.Arrays.asList("赵强", "待审核")));
        // These are the detail screens expected for the five rows in list order: two pending rows,
        // then submitted, self-shipped and refused. The fixture's row order is therefore fixed by
        // this array.
        Class<?>[] details = {LowerWaitCheckDetailActivity.class, LowerWaitCheckDetailActivity.class,
                LowerCommitSupDetailActivity.class, LowerOneselfShipmentDetailActivity.class, LowerCheckDefeatDetailActivity.class};
        for (int i = 0; i < details.length; i++) {
            orderRow(all, i).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the start caused by its own click.
            assertEquals(details[i].getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        }
        // These are the expected row counts for tabs 1 to 4, paired by index with the fragment
        // types; 2+1+1+1 gives the five rows of the all tab.
        int[] counts = {2, 1, 1, 1};
        Class<?>[] fragments = {LowerWaitCheckFragment.class, LowerCheckDefeatFragment.class,
                LowerCommitSupFragment.class, LowerOneselfShipmentFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            @SuppressWarnings("unchecked")
            RecyclerView list = tab(orders, i + 1, (Class<? extends android.support.v4.app.Fragment>) fragments[i]);
            // The count is copied into a local that is effectively final so the lambda can capture
            // it.
            int expected = counts[i];
            waitUntil(() -> list.getAdapter().getItemCount() == expected);
        }
        RecyclerView shipped = tab(orders, 4, LowerOneselfShipmentFragment.class);
        // Opens order 22's self-shipped detail directly and waits for its express number to load.
        // It then re-checks that the shipped tab still has exactly one row.
        LowerOneselfShipmentDetailActivity detail = start(LowerOneselfShipmentDetailActivity.class, new Intent().putExtra("order_id", "22"));
        waitUntil(() -> "SF3000000022".equals(text(detail, R.id.order_detail_rv_head_expressage_number_tv)));
        assertEquals(1, shipped.getAdapter().getItemCount());
    }

    @Test
    public void refuseWithRemarkMovesOrderToRefused() throws Exception {
        login("13800000003");
        LowerOrderActivity orders = start(LowerOrderActivity.class);
        RecyclerView waitingList = tab(orders, 1, LowerWaitCheckFragment.class);
        waitUntil(() -> waitingList.getAdapter().getItemCount() == 2);
        orderRow(waitingList, 0).performClick();
        // The intent from the row click is used twice: first to start the detail, and later as the
        // request handed back through receiveResult.
        Intent open = shadowOf(orders).getNextStartedActivity();
        LowerWaitCheckDetailActivity detail = start(LowerWaitCheckDetailActivity.class, open);
        waitUntil(() -> !text(detail, R.id.order_serial_number_serial_number_tv).isEmpty());
        click(detail, R.id.order_wait_check_detail_refuse_button);
        ((EditText) popup().findViewById(R.id.my_input_alert_dialog_edit)).setText("缺货");
        clickInPopup(R.id.my_input_alert_dialog_right_button);
        waitForToast("处理成功!");
        // The detail must set RESULT_OK. The test then delivers that result to the list screen
        // itself and waits for the pending tab to drop from 2 rows to 1.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(orders).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil(() -> waitingList.getAdapter().getItemCount() == 1);
        // The server now holds 2 refused orders: the one counted in the tab test plus order 20.
        assertEquals(2, lower("-1").size());
        RecyclerView refused = tab(orders, 2, LowerCheckDefeatFragment.class);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) refused.getParent()).autoRefresh();
        waitUntil(() -> refused.getAdapter().getItemCount() == 2);
        assertEquals("缺货", api("api/order/getOrderDetail?order_id=20", null).getAsJsonObject("data").get("refuse_desc").getAsString());
    }

    @Test
    public void submitToSuperiorHandsOrderUp() throws Exception {
        login("13800000003");
        LowerWaitCheckDetailActivity detail = waiting("20");
        click(detail, R.id.order_wait_check_detail_commit_sup_button);
        assertEquals("确认将该订单提交上级发货吗?", ((android.widget.TextView) popup().findViewById(R.id.my_alert_dialog_text)).getText().toString());
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitForToast("提交成功!");
        // The submitted-to-superior count rises from the single starting order to 2.
        assertEquals(2, lower("2").size());
        // A key from a second device logged in as the superior is passed to the server query.
        // Queried as that user, the status-0 list must now include order 20.
        String superior = keyOf(otherDevice("13800000002"));
        assertTrue(server("api/order/getOrderChilds?page=1&list_rows=10&shenhe_status=0", superior, null).contains("\"order_id\":\"20\""));
        // The superior's chat poll must carry an admin_Order message that names order 20.
        String poll = waitingChat("13800000002");
        assertTrue(poll.contains("admin_Order") && poll.contains("\"order_id\":\"20\""));
    }

    @Test
    public void shipMyselfWithPickedCompanyAndScannedNumber() throws Exception {
        // The camera permission is granted up front because the flow below opens the barcode
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login("13800000003");
        LowerWaitCheckDetailActivity detail = waiting("31");
        click(detail, R.id.order_wait_check_detail_oneself_shipment_button);
        // Pressing ship-myself must set RESULT_OK on the detail; the activity it starts is then
        // launched with that same intent.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        OneselfShipmentsActivity ship = start(OneselfShipmentsActivity.class, shadowOf(detail).getNextStartedActivity());

        // Each pass presses confirm with one more field missing and checks that field's toast. It
        // then fills the field: company by the wheel picker, number by a scan result, price by
        // typing. The array order must match the order in which the screen validates its fields.
        String[] toasts = {"快递公司不能为空!", "快递单号不能为空!", "快递价格不能为空!"};
        for (int i = 0; i < toasts.length; i++) {
            click(ship, R.id.oneself_shipments_confirm_button);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) {
                // The click is repeated inside the wait until a dialog is showing, rather than
                // being made only once.
                waitUntil(() -> {
                    ship.findViewById(R.id.oneself_shipments_express_company_root).performClick();
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                });
                Dialog picker = ShadowDialog.getLatestDialog();
                NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
                // The wheel lists three companies, and value 1 must yield the company text
                // asserted below.
                assertEquals(3, wheel.getDisplayedValues().length);
                wheel.setValue(1);
                // Every Button in the dialog labelled 确定 is clicked; the button is located by its
                // label, not by an id.
                for (View b : all(picker.getWindow().getDecorView())) {
                    if (b instanceof Button && "确定".equals(((Button) b).getText().toString())) {
                        b.performClick();
                    }
                }
                assertEquals("中通快递", text(ship, R.id.oneself_shipments_express_company_tv));
            } else if (i == 1) {
                click(ship, R.id.oneself_shipments_express_number_scan_image);
                Intent scan = shadowOf(ship).getNextStartedActivity();
                assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
                // The scanner result is returned under the SCAN_RESULT extra, and the main looper
                // is idled before the number field is read.
                shadowOf(ship).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ZTO778899"));
                idle();
                assertEquals("ZTO778899", text(ship, R.id.oneself_shipments_express_number_edit));
            } else {
                type(ship, R.id.oneself_shipments_express_price_edit, "12");
            }
        }
        // With company, number and price all set, this fourth press sends the shipment.
        click(ship, R.id.oneself_shipments_confirm_button);
        waitForToast("发货成功");
        // The newly shipped order 31 must be the first row of status "1", ahead of order 22, which
        // was already shipped.
        JsonObject shipped = lower("1").get(0).getAsJsonObject();
        assertEquals("31", shipped.get("order_id").getAsString());
        // Logistics are looked up by order_sn, not order_id, and must hold the picked company and
        // the scanned number.
        JsonObject logistics = api("api/order/getOrderShipping?order_sn=" + shipped.get("order_sn").getAsString(), null).getAsJsonObject("data");
        assertEquals("中通快递", logistics.get("post_ch_name").getAsString());
        assertEquals("ZTO778899", logistics.get("nu").getAsString());
    }

    /**
     * Returns the first view of the requested type in the pre-order walk from all(), with the root
     * itself included. It fails the test with an AssertionError if there is no such view.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        for (View v : all(root)) {
            if (type.isInstance(v)) {
                return (T) v;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Flattens the tree in pre-order: the root first, then each child's subtree in child-index
     * order. A fresh list is built at every level and merged into its parent's list.
     */
    private static java.util.List<View> all(View root) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void searchSubordinatesOrdersOnly() {
        login("13800000003");
        LowerOrderActivity orders = start(LowerOrderActivity.class);
        click(orders, R.id.common_bar_button);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // order_type 1 scopes the search screen to subordinate orders.
        assertEquals(1, intent.getIntExtra("order_type", -1));
        SearchOrderActivity search = start(SearchOrderActivity.class, intent);
        RecyclerView rv = search.findViewById(R.id.search_order_recyclerview);
        type(search, R.id.search_order_edit, "野生菌菇");
        click(search, R.id.search_order_button);
        // The first product name matches two subordinate orders and the second matches one. The
        // drop from 2 to 1 shows that a new search replaces the list instead of appending to it.
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rv, 1)).contains("赵强"));
        type(search, R.id.search_order_edit, "土蜂蜜");
        click(search, R.id.search_order_button);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
    }
}
