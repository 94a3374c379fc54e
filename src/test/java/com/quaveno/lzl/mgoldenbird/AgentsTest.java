/*
 * Robolectric tests of the agent screens: invitations and their approval, upgrade requests, the
 * lower-level price table and the sales charts. Each test logs in through AppTestBase, opens a
 * screen, and compares what its views show with the seeded data or with the stub server's own
 * answers read through api(). Levels are chosen in a popup RecyclerView, and the row position
 * picked decides the level that gets sent. Requests that go to a superior are checked by reading
 * the chat service as that superior on another device. Many screens fill asynchronously, so row
 * counts are waited for with waitUntil rather than read once.
 */
package com.quaveno.lzl.mgoldenbird;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.contacts.MessageActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.AgentInviteRecordActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.AgentJoinActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.AgentPriceActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.AgentUpActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.ChartActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.InviteRecordDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.ShareLinkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentsTest extends AppTestBase {
    /** Logs in and opens the Mine tab once, which keeps the user's info for the agent screens. */
    private static MainActivity loginWithUserInfo(String account) {
        MainActivity main = login(account);
        main.setTab(4);
        idle();
        // The grade label on the Mine tab is filled only after the user's info arrives. A
        // non-empty label is therefore the sign that this info is in place.
        waitUntil(() -> !text(main, R.id.mine_my_grade).isEmpty());
        return main;
    }

    /**
     * Takes the grade list from the latest popup, then idles one frame so its rows are laid out
     * before callers read the adapter or the rows.
     */
    private static RecyclerView gradePopup() {
        RecyclerView grades = popup().findViewById(R.id.pop_up_grade_select_recyclerview);
        idle();
        return grades;
    }

    @Test
    public void joinSharesInviteLinkOfChosenLevelAsQrCode() throws Exception {
        loginWithUserInfo("13800000003");
        AgentJoinActivity join = start(AgentJoinActivity.class);
        // Name and authorization code come from account 3's stored user info.
        assertEquals("王芳", text(join, R.id.invite_agent_name_tv));
        assertEquals("MN20180003", text(join, R.id.invite_agent_authorization_code_tv));
        click(join, R.id.invite_agent_share_link_button);
        // Sharing before a grade is chosen only shows a toast and starts nothing.
        assertEquals(join.getString(R.string.share_grade_not_null), ShadowToast.getTextOfLatestToast());
        // The grade list may still be loading when the popup opens. Each try therefore clicks the
        // grade field again and reads the newest popup, until that popup lists 5 grades.
        waitUntil(() -> {
            click(join, R.id.invite_agent_share_grade_root);
            return gradePopup().getAdapter().getItemCount() == 5;
        });
        RecyclerView grades = gradePopup();
        // Row position 4 shows VIP and later sends share_grade 5, so the grade sent is the row
        // position plus one.
        row(grades, 4).findViewById(R.id.pop_up_grade_select_tv_item_tv).performClick();
        assertEquals("VIP", text(join, R.id.invite_agent_share_grade_tv));
        click(join, R.id.invite_agent_share_link_button);
        Intent share = shadowOf(join).getNextStartedActivity();
        assertEquals(5, share.getIntExtra("share_grade", -1));

        ShareLinkActivity link = start(ShareLinkActivity.class, share);
        ImageView qr = link.findViewById(R.id.share_link_qr_code_image);
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The pixels are copied as ARGB ints, which RGBLuminanceSource turns into grey levels.
        // HybridBinarizer and QRCodeReader then read the text of the code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded link must carry inviter 3, the user id of this account, and the chosen level
        // 5.
        assertEquals("https://shop.example/register?inviter=3&level=5", decoded);

        // Both share targets are tapped. The next started intent must carry a title built from the
        // inviter's name and grade, the logo image, and text that ends with the same link.
        click(link, R.id.share_link_wechat_share_root);
        click(link, R.id.share_link_qq_share_root);
        Intent qq = shadowOf(link).getNextStartedActivity();
        assertEquals("王芳邀请您成为米鸟金枝VIP", qq.getStringExtra("title"));
        assertEquals("https://shop.example/images/logo.png", qq.getStringExtra("imageUrl"));
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith(decoded));
    }

    @Test
    public void inviteRecordsShowStatesAndApproveWaitingOne() throws Exception {
        loginWithUserInfo("13800000003");
        AgentJoinActivity join = start(AgentJoinActivity.class);
        // The bar button of the join screen opens the invite records.
        click(join, R.id.white_bar_button);
        Intent open = shadowOf(join).getNextStartedActivity();
        AgentInviteRecordActivity records = start(AgentInviteRecordActivity.class, open);
        RecyclerView rv = records.findViewById(R.id.invite_record_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        // Account 3's seed data gives four invitations in this order: two approved, one waiting,
        // one refused.
        String[] states = {"审核通过", "审核通过", "待审核", "拒绝通过"};
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], ((android.widget.TextView) row(rv, i).findViewById(R.id.invite_agent_state_tv)).getText().toString());
        }
        clickRow(rv, 2);
        Intent waiting = shadowOf(records).getNextStartedActivity();
        // Only the waiting record opens its detail with shenhe_state 0.
        assertEquals(0, waiting.getIntExtra("shenhe_state", -1));
        InviteRecordDetailActivity detail = start(InviteRecordDetailActivity.class, waiting);
        assertEquals("周杰茶行", text(detail, R.id.invite_record_detail_taobao_store_tv));
        click(detail, R.id.invite_record_detail_approved_button);
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitForToast(detail.getString(R.string.approved));
        // The two screens were built separately, so the detail's result intent is handed to the
        // records screen by hand. Row 2 must then read approved, and the server must report
        // is_shenhe 1 for the third list entry.
        shadowOf(records).receiveResult(waiting, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        assertEquals("审核通过", ((android.widget.TextView) row(rv, 2).findViewById(R.id.invite_agent_state_tv)).getText().toString());
        assertEquals(1, api("api/user/getProxyInviteLog", null).getAsJsonObject("data").getAsJsonArray("list")
                .get(2).getAsJsonObject().get("is_shenhe").getAsInt());

        clickRow(rv, 0);
        InviteRecordDetailActivity decided = start(InviteRecordDetailActivity.class, shadowOf(records).getNextStartedActivity());
        // A record that is already decided opens with the approve button disabled.
        assertFalse(decided.findViewById(R.id.invite_record_detail_approved_button).isEnabled());

        loginWithUserInfo("13800000006");
        AgentInviteRecordActivity none = start(AgentInviteRecordActivity.class);
        RecyclerView empty = none.findViewById(R.id.invite_record_recyclerview);
        // Account 6 has no invitations. The adapter then holds one row, the empty-state view with
        // its no-data text.
        waitUntil(() -> empty.getAdapter().getItemCount() == 1);
        assertEquals(none.getString(R.string.no_invite_record_data), text(none, R.id.no_data_tv));
    }

    @Test
    public void upgradeOffersHigherLevelsAndAsksTheSuperior() throws Exception {
        loginWithUserInfo("13800000006");
        AgentUpActivity up = start(AgentUpActivity.class);
        RecyclerView table = up.findViewById(R.id.agent_up_recyclerview);
        // Account 6's level table has 6 rows, and row 1 lists a level priced 100000.00.
        waitUntil(() -> table.getAdapter().getItemCount() == 6);
        assertTrue(texts(row(table, 1)).containsAll(java.util.Arrays.asList("董事", "100000.00")));
        click(up, R.id.agent_up_confirm_button);
        // Confirming without a target level only shows a toast.
        assertEquals(up.getString(R.string.please_select_up_grade), ShadowToast.getTextOfLatestToast());
        click(up, R.id.agent_up_upgrade_rl);
        RecyclerView grades = gradePopup();
        // Only four levels are offered to this account. Position 3 shows one level and is sent as
        // new_level 4, again the position plus one.
        assertEquals(4, grades.getAdapter().getItemCount());
        row(grades, 3).findViewById(R.id.pop_up_grade_select_tv_item_tv).performClick();
        assertEquals("特约", text(up, R.id.agent_up_upgrade_tv));
        click(up, R.id.agent_up_confirm_button);
        waitForToast("提交成功，等待审核！");
        // The request is read from the chat service as account 3 on another device. It must carry
        // the upgrade message type, the applicant's name and level 4.
        String poll = waitingChat("13800000003");
        assertTrue(poll.contains("\"MbirdMessageType\":\"Member_UpLevel\"") && poll.contains("\"name\":\"孙磊\"") && poll.contains("\"new_level\":\"4\""));

        // Account 1 gets the max-grade toast as soon as it opens the picker.
        loginWithUserInfo("13800000001");
        AgentUpActivity top = start(AgentUpActivity.class);
        click(top, R.id.agent_up_upgrade_rl);
        assertEquals(top.getString(R.string.max_grade), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationForTopLevelsShowsWithoutApprovalButtons() throws Exception {
        loginWithUserInfo("13800000003");
        AgentUpActivity up = start(AgentUpActivity.class);
        RecyclerView table = up.findViewById(R.id.agent_up_recyclerview);
        waitUntil(() -> table.getAdapter().getItemCount() == 6);
        click(up, R.id.agent_up_upgrade_rl);
        // Account 3 asks for the level at row position 1. The superior's detail must title the
        // request with that level.
        row(gradePopup(), 1).findViewById(R.id.pop_up_grade_select_tv_item_tv).performClick();
        click(up, R.id.agent_up_confirm_button);
        waitForToast("提交成功，等待审核！");

        MainActivity superior = login("13800000002");
        // The superior's messages arrive in a chat conversation with the id admin. Waiting for
        // that conversation keeps the message list from being read while still empty.
        waitUntil(() -> adminConversation() != null);
        superior.setTab(1);
        idle();
        // The message head in tab 1's list opens MessageActivity, which must show just this one
        // request.
        superior.findViewById(R.id.expandable_listview_head_message_root).performClick();
        MessageActivity messages = start(MessageActivity.class, shadowOf(superior).getNextStartedActivity());
        RecyclerView rv = messages.findViewById(R.id.message_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        clickRow(rv, 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        // A detail opened from a message gets shenhe_state -1, and for this request both decision
        // buttons are disabled.
        assertEquals(-1, open.getIntExtra("shenhe_state", 0));
        InviteRecordDetailActivity detail = start(InviteRecordDetailActivity.class, open);
        assertEquals("升级为-合伙人", text(detail, R.id.invite_record_detail_title_tv));
        assertFalse(detail.findViewById(R.id.invite_record_detail_approved_button).isEnabled());
        assertFalse(detail.findViewById(R.id.invite_record_detail_refuse_button).isEnabled());
    }

    /**
     * Looks up the local chat conversation with the id admin. The waiting test polls until this is
     * non-null.
     */
    private static Object adminConversation() {
        return com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("admin");
    }

    @Test
    public void priceTableListsLowerLevelsPerGoods() {
        login("13800000003");
        AgentPriceActivity prices = start(AgentPriceActivity.class);
        ExpandableListView list = prices.findViewById(R.id.lower_agent_price_expandablelistview);
        // The table holds 12 goods groups. The first group has two children, one per lower level,
        // priced 80.00 and 90.00.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 12);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Group and child views are built straight from the adapter with no recycled view, so
        // their texts can be read without the list laying them out.
        assertTrue(texts(list.getExpandableListAdapter().getGroupView(0, true, null, list)).contains("有机绿茶"));
        assertTrue(texts(list.getExpandableListAdapter().getChildView(0, 0, false, null, list)).containsAll(java.util.Arrays.asList("特约", "80.00")));
        assertTrue(texts(list.getExpandableListAdapter().getChildView(0, 1, false, null, list)).containsAll(java.util.Arrays.asList("VIP", "90.00")));
    }

    @Test
    public void chartsShowMonthGoodsAndYearLineFromServerSums() throws Exception {
        login("13800000003");
        ChartActivity chart = start(ChartActivity.class);
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added: month index 2 becomes "-03".
        String month = String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        assertEquals(month, text(chart, R.id.chart_month_show));
        JsonArray monthGoods = api("api/user/getMonthlySalesByGoods", "month=" + month).getAsJsonObject("data").getAsJsonArray("list");
        RecyclerView months = chart.findViewById(R.id.chart_month_forms_recyclerview);
        // The month table has one row more than the server's goods list, or 4 rows when the list
        // is empty. For example, 5 goods give 6 rows and none gives 4.
        int rows = (monthGoods.size() == 0 ? 3 : monthGoods.size()) + 1;
        waitUntil(() -> months.getAdapter().getItemCount() == rows);

        click(chart, R.id.chart_month_select);
        View picker = popup();
        ((NumberPicker) picker.findViewById(R.id.month_select_year_numberpicker)).setValue(2018);
        ((NumberPicker) picker.findViewById(R.id.month_select_month_numberpicker)).setValue(1);
        clickInPopup(R.id.month_select_confirm_button);
        assertEquals("2018-01", text(chart, R.id.chart_month_show));
        // For the month picked here, the table must show the empty form: 4 rows with a dash in row
        // 1.
        waitUntil(() -> months.getAdapter().getItemCount() == 4 && texts(row(months, 1)).contains("—"));

        ((RadioButton) chart.findViewById(R.id.chart_radiobutton_2)).setChecked(true);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.chart_year_forms_root).getVisibility());
        LineChart line = chart.findViewById(R.id.chart_linechart);
        // The year line has one entry per month so far this year, which is the month index plus
        // one.
        waitUntil(() -> line.getData().getDataSetByIndex(0).getEntryCount() == now.get(Calendar.MONTH) + 1);
        RecyclerView years = chart.findViewById(R.id.chart_year_forms_recyclerview);
        // The year table's rows grow by one per year since 2018, plus one more. Three years later,
        // that gives 5 rows.
        waitUntil(() -> years.getAdapter().getItemCount() == now.get(Calendar.YEAR) - 2018 + 2);

        int thisYear = now.get(Calendar.YEAR);
        for (int year : new int[]{2018, thisYear}) {
            click(chart, R.id.chart_year_select);
            RecyclerView yearList = popup().findViewById(R.id.year_select_recyclerview);
            // The year picker lists thisYear - 2000 entries, with the current year in row 0.
            assertEquals(thisYear - 2000, yearList.getAdapter().getItemCount());
            assertEquals(String.valueOf(thisYear), texts(row(yearList, 0)).get(0));
            // The old LineData is kept, so the wait can tell when the chart has been given new
            // data.
            LineData shown = line.getData();
            // Row thisYear - year holds that year only if the rows count down one year each from
            // row 0. When the current year is six later than 2018, 2018 sits at row 6.
            row(yearList, thisYear - year).findViewById(R.id.year_select_item_tv).performClick();
            assertEquals(String.valueOf(year), text(chart, R.id.chart_year_show));
            waitUntil(() -> line.getData() != shown);
            // A past year shows all 12 months; the current year shows only the months so far.
            assertEquals(year < thisYear ? 12 : now.get(Calendar.MONTH) + 1, line.getData().getDataSetByIndex(0).getEntryCount());
        }
        // Each point's Y must equal the server's total_amount for that month, within 0.001.
        JsonArray yearTotals = api("api/user/getYearSalesAmount", "year=" + thisYear).getAsJsonObject("data").getAsJsonArray("list");
        for (int m = 0; m <= now.get(Calendar.MONTH); m++) {
            assertEquals(yearTotals.get(m).getAsJsonObject().get("total_amount").getAsFloat(),
                    line.getData().getDataSetByIndex(0).getEntryForIndex(m).getY(), 0.001f);
        }
    }

    @Test
    public void inviteRecordsPageThroughEveryApplicant() throws Exception {
        login("13800000003");
        // Eight applicants register under inviter 3, with mobiles 13900000000 to 13900000007. This
        // brings account 3's invitations from 4 to 12.
        for (int i = 0; i < 8; i++) {
            register(3, "1390000000" + i, "申请人" + i);
        }
        AgentInviteRecordActivity records = start(AgentInviteRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.invite_record_recyclerview);
        // The first page shows 10 of the 12 invitations. One failed load-more and a retry must
        // bring in the last 2, with the newest applicant at row 11.
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        loadMoreAfterAFailure(records.findViewById(R.id.invite_record_refresh), rv, 12);
        assertEquals("申请人7", ((android.widget.TextView) row(rv, 11).findViewById(R.id.invite_agent_name_tv)).getText().toString());
    }
}
