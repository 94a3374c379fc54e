/*
 * Tests the contacts tab under Robolectric: the team tree grouped by level and its cache, a
 * member's profile, the message list backed by the chat client's "admin" conversation, approving
 * and refusing applications, tab badges, and forced logout. The helpers are steps the tests share.
 * contacts opens tab 1 and returns its adapter, badge reads a tab's unread label, waitForChat
 * waits for an exact unread count, and messages opens MessageActivity from the list header.
 */
package com.quaveno.lzl.mgoldenbird;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.quaveno.lzl.mgoldenbird.adapter.MyExpandableAdapter;
import com.quaveno.lzl.mgoldenbird.bean.entity.ContactBean;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.UserIssueActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.contacts.MessageActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.contacts.UserMsgActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.InviteRecordDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.LowerOrderActivity;
import com.quaveno.lzl.mgoldenbird.utils.EncryUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTestBase {
    private static MyExpandableAdapter contacts(MainActivity main) {
        main.setTab(1);
        // Pending fragment transactions must run so the contacts fragment's view exists before
        // findViewById. The cast assumes the list's adapter is a MyExpandableAdapter.
        main.getSupportFragmentManager().executePendingTransactions();
        return (MyExpandableAdapter) ((ExpandableListView) main.findViewById(R.id.contacts_expandablelistview)).getExpandableListAdapter();
    }

    private static int members(MyExpandableAdapter adapter) {
        int count = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            count += adapter.getChildrenCount(g);
        }
        return count;
    }

    /** The unread count on a tab's label (Robolectric's TabHost keeps the labels with their tab specs). */
    private static String badge(MainActivity main, int tab) {
        // Tab specs are looked up by their index as a string. An invisible badge returns "", so ""
        // means no badge rather than a zero count.
        ShadowTabHost host = Shadow.extract(main.findViewById(R.id.tabhost));
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(String.valueOf(tab)));
        View number = spec.getIndicatorAsView().findViewById(R.id.laybel_message_number);
        return number.getVisibility() == View.VISIBLE ? ((TextView) number).getText().toString() : "";
    }

    private static void waitForChat(int messages) {
        waitUntil(() -> {
            // The conversation is null until a message arrives, and the count must match exactly.
            EMConversation admin = EMClient.getInstance().chatManager().getConversation("admin");
            return admin != null && admin.getUnreadMsgCount() == messages;
        });
    }

    /**
     * Group 0 holds one member and group 1 two. After upgrade 1 is approved, a fresh login shows
     * the cached level first, then replaces it with the server's once loaded. Logging the same
     * account in on another device ends this session, so a refresh shows the login-expired popup.
     */
    @Test
    public void treeGroupsTeamByLevelIsCachedAndRefreshes() throws Exception {
        MainActivity main = login("13800000003");
        ExpandableListView list = main.findViewById(R.id.contacts_expandablelistview);
        MyExpandableAdapter adapter = contacts(main);
        waitUntil(() -> adapter.getGroupCount() == 2);
        assertTrue(texts(adapter.getGroupView(0, false, null, list)).containsAll(java.util.Arrays.asList("特约", "1人")));
        assertTrue(texts(adapter.getGroupView(1, false, null, list)).containsAll(java.util.Arrays.asList("VIP", "2人")));
        assertTrue(texts(adapter.getChildView(1, 1, false, null, list)).containsAll(java.util.Arrays.asList("孙磊", "VIP")));

        api("api/user/checkUpgrade", "upgrade_id=1&is_shenhe=1");
        MainActivity again = login("13800000003");
        MyExpandableAdapter cached = contacts(again);
        assertEquals("特约", cached.getGroup(0).getLevel_name());
        waitUntil(() -> "大区".equals(cached.getGroup(0).getLevel_name()));

        otherDevice("13800000003");
        ((SmartRefreshLayout) again.findViewById(R.id.contacts_refresh)).autoRefresh();
        waitForPopup("登录过期");
    }

    @Test
    public void memberOpensProfileAndPosts() {
        MainActivity main = login("13800000003");
        ExpandableListView list = main.findViewById(R.id.contacts_expandablelistview);
        MyExpandableAdapter adapter = contacts(main);
        waitUntil(() -> adapter.getGroupCount() == 2);
        // Child (0,0) is user 4. Its profile shows that user's fields, and its posts row opens
        // user 4's posts.
        adapter.getChildView(0, 0, false, null, list).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserMsgActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(4, profile.getIntExtra("user_id", -1));
        UserMsgActivity msg = start(UserMsgActivity.class, profile);
        waitUntil(() -> "赵强".equals(text(msg, R.id.user_msg_nickname)));
        assertEquals("特约", text(msg, R.id.user_msg_grade));
        assertEquals("男", text(msg, R.id.user_msg_sex));
        assertEquals("浙江省杭州市西湖区", text(msg, R.id.user_msg_address));
        assertEquals("团队总人数:2人", text(msg, R.id.user_msg_number));
        assertEquals("wx_user4", text(msg, R.id.user_msg_wechat));
        assertEquals("13800000004", text(msg, R.id.user_msg_phonenumber));
        click(msg, R.id.user_msg_issue_rl);
        Intent posts = shadowOf(msg).getNextStartedActivity();
        assertEquals(UserIssueActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(4, posts.getIntExtra("user_id", -1));
    }

    private static MessageActivity messages(MainActivity main) {
        // All three admin messages must have arrived first, or the list would show fewer rows. The
        // list header view opens MessageActivity, which is started from the recorded intent.
        waitForChat(3);
        contacts(main);
        idle();
        main.findViewById(R.id.expandable_listview_head_message_root).performClick();
        return start(MessageActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Rows are newest first: an upgrade, a join, then a system message. Once the list is shown,
     * two of the three messages remain unread.
     */
    @Test
    public void messagesListNewestFirstAndMarkReadAsShownOrTapped() {
        MainActivity main = login("13800000003");
        MessageActivity messages = messages(main);
        RecyclerView rv = messages.findViewById(R.id.message_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("代理升级", ((TextView) row(rv, 0).findViewById(R.id.message_rv_item_message_type)).getText().toString());
        assertEquals("申请人：赵强", ((TextView) row(rv, 0).findViewById(R.id.message_rv_item_tv_1)).getText().toString());
        assertEquals("新等级：大区", ((TextView) row(rv, 0).findViewById(R.id.message_rv_item_tv_3)).getText().toString());
        assertEquals("代理加盟", ((TextView) row(rv, 1).findViewById(R.id.message_rv_item_message_type)).getText().toString());
        assertEquals("申请等级：特约", ((TextView) row(rv, 1).findViewById(R.id.message_rv_item_tv_3)).getText().toString());
        assertEquals("欢迎使用米鸟金枝，新品上架请留意商城", ((TextView) row(rv, 2).findViewById(R.id.message_rv_item_system_message)).getText().toString());
        EMConversation admin = EMClient.getInstance().chatManager().getConversation("admin");
        assertEquals(2, admin.getUnreadMsgCount());
        // Tapping the join row marks it read, so unread drops from 2 to 1 and its dot is hidden.
        clickRow(rv, 1);
        assertEquals(1, admin.getUnreadMsgCount());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.message_rv_item_unread_message_point).getVisibility());
        assertEquals(InviteRecordDetailActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        RecyclerView.ViewHolder recycled = rv.findContainingViewHolder(row(rv, 1));
        // Binding row 1's holder to position 2 (the system message) makes a click start nothing,
        // so the click follows the item bound last.
        rv.getAdapter().bindViewHolder(recycled, 2);
        recycled.itemView.performClick();
        assertNull(shadowOf(messages).getNextStartedActivity());
        // Pausing and resuming makes MainActivity count again, leaving one unread on tab 1.
        mainController.pause().resume();
        idle();
        assertEquals("1", badge(main, 1));
    }

    /**
     * An upgrade row opens its detail with shenhe_state 0. Approving needs confirmation, and the
     * result is fed back to the list. The same row then passes shenhe_state 1 and disables both
     * buttons, user 4's level id becomes 3, and user 4 receives a MineUpLevelSuccess chat message.
     * Refusing the join sets that record's is_shenhe to -1.
     */
    @Test
    public void approveUpgradeAndRefuseJoinFromMessages() throws Exception {
        MainActivity main = login("13800000003");
        MessageActivity messages = messages(main);
        RecyclerView rv = messages.findViewById(R.id.message_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);

        clickRow(rv, 0);
        Intent upgrade = shadowOf(messages).getNextStartedActivity();
        assertEquals(0, upgrade.getIntExtra("shenhe_state", -1));
        InviteRecordDetailActivity detail = start(InviteRecordDetailActivity.class, upgrade);
        assertEquals("升级为-大区", text(detail, R.id.invite_record_detail_title_tv));
        assertEquals("特约", text(detail, R.id.invite_record_detail_original_level_tv));
        click(detail, R.id.invite_record_detail_approved_button);
        assertEquals("请确认收到款项再通过下级申请", ((TextView) popup().findViewById(R.id.my_alert_dialog_text)).getText().toString());
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitForToast(detail.getString(R.string.approved));
        shadowOf(messages).receiveResult(upgrade, android.app.Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        clickRow(rv, 0);
        Intent again = shadowOf(messages).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("shenhe_state", -1));
        InviteRecordDetailActivity decided = start(InviteRecordDetailActivity.class, again);
        assertFalse(decided.findViewById(R.id.invite_record_detail_approved_button).isEnabled());
        assertFalse(decided.findViewById(R.id.invite_record_detail_refuse_button).isEnabled());
        assertEquals("3", api("api/user/getUserInfo?user_id=4", null).getAsJsonObject("data").get("user_level_id").getAsString());
        String poll = waitingChat("13800000004");
        assertTrue(poll.contains("MineUpLevelSuccess"));

        clickRow(rv, 1);
        InviteRecordDetailActivity join = start(InviteRecordDetailActivity.class, shadowOf(messages).getNextStartedActivity());
        assertEquals("绿知了-特约", text(join, R.id.invite_record_detail_title_tv));
        click(join, R.id.invite_record_detail_refuse_button);
        waitForToast(join.getString(R.string.refuse_to_pass));
        assertEquals(-1, api("api/user/getProxyInviteLog", null).getAsJsonObject("data").getAsJsonArray("list")
                .get(2).getAsJsonObject().get("is_shenhe").getAsInt());
    }

    @Test
    public void badgesFollowMessagesAndCountAndBalanceEventsUpdateTabs() throws Exception {
        MainActivity main = login("13800000003");
        waitForChat(3);
        // Tab 1 counts three unread messages and tab 2 one. Visiting tabs 1, 2 and 4 loads their
        // fragments before the events below arrive.
        waitUntil(() -> "3".equals(badge(main, 1)) && "1".equals(badge(main, 2)));
        for (int tab : new int[]{1, 2, 4}) {
            main.setTab(tab);
            idle();
        }
        SharedUtils.saveBalance("5000.00");

        api("api/user/checkReg", "user_id=7&is_shenhe=1");
        // The count comes both with the Mine tab's own reload and with the chat event, which saves it.
        waitUntil(() -> "3".equals(text(main, R.id.mine_lower_number)) && "3".equals(SharedUtils.getLowerProxyNumber()));
        assertEquals("5000.00", SharedUtils.getBalance());
        // Approving registration 7 also refreshes the cached contact tree, whose first group grows
        // to two members.
        waitUntil(() -> {
            ContactBean cached = (ContactBean) ACache.get(main).getAsObject("contact_list");
            return cached.getData().getItems().get(0).getList().size() == 2;
        });

        main.setTab(2);
        idle();
        waitUntil(() -> "5000.00".equals(text(main, R.id.home_balance_tv)));
        // The order body is signed over carts, counts, pay code, amount and timestamp. Paying 476
        // from balance takes the home balance from 5000.00 to 4524.00 while the lower-level count
        // stays 3.
        String amount = "476";
        String time = String.valueOf(System.currentTimeMillis());
        String sign = EncryUtils.getCreateOrderSign("1|2", "1,6|2,2", "balance", amount, time);
        assertEquals(0, api("api/order/create", "cart_ids=1|2&cart_nums=1,6|2,2&address_id=1&pay_code=balance&order_amount=" + amount
                + "&timestamp=" + time + "&sign=" + sign).get("state").getAsInt());
        waitUntil(() -> "4524.00".equals(text(main, R.id.home_balance_tv)));
        assertEquals("3", SharedUtils.getLowerProxyNumber());
        // Another device submitting order 30 for review raises tab 2's badge to 2.
        server("api/order/shenhe/act/submit", keyOf(otherDevice("13800000004")), "order_id=30");
        waitUntil(() -> "2".equals(badge(main, 2)));

        // Opening the lower-order screen from home menu row 1 while main is paused, then resuming,
        // clears tab 2's badge.
        clickRow(main.findViewById(R.id.home_menu_recyclerview), 1);
        mainController.pause();
        start(LowerOrderActivity.class, waitForStart(main)).finish();
        mainController.resume();
        assertEquals("", badge(main, 2));
    }

    /**
     * When a superior approves this user's upgrade, the app shows a user-info-changed popup and
     * logs the chat client out. A chat login from elsewhere shows a login-expired popup; its left
     * button clears the login key and finishes the activity.
     */
    @Test
    public void upgradeApprovedOrLoginElsewhereAsksToLogInAgain() throws Exception {
        MainActivity main = login("13800000004");
        String superior = otherDevice("13800000003");
        assertTrue(server("api/user/checkUpgrade", keyOf(superior), "upgrade_id=1&is_shenhe=1").contains("审核通过"));
        waitForPopup("用户信息更改");
        assertNull(EMClient.getInstance().getCurrentUser());

        MainActivity again = login("13800000004");
        chatLogin("13800000004");
        waitForPopup("用户登陆过期");
        clickInPopup(R.id.my_alert_dialog_left_button);
        assertEquals("", SharedUtils.getLoginKey());
        assertTrue(again.isFinishing());
    }
}
