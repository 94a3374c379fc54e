/*
 * Robolectric tests of the account screens: login, remembered password, password reset, settings,
 * logout, expired sessions and the agreement link. Each test drives the real activities against
 * the stub shop server that AppTestBase starts, then checks toasts, started intents, stored login
 * state and the chat client. A typical path types into fields, clicks, and then waits on the
 * paused main looper with waitUntil or waitForToast until a server answer has reached the UI. Some
 * tests also call the server directly through serverLogin or server to see its side of a change,
 * or call outage() to make API calls slow or fail. login() leaves mainController set, so a test
 * can drive the main screen's lifecycle afterwards.
 */
package com.quaveno.lzl.mgoldenbird;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.quaveno.lzl.mgoldenbird.ui.activity.AgreementActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.ResetPasswordActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.mine.AboutUsActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.mine.SetActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.EncryUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
    @Test
    public void loginOpensStoreTabAndSignsInToChat() {
        // Account 13800000003 gets user id 3, level "3", a 32-character login key, and a chat
        // sign-in under its own phone number.
        MainActivity main = login("13800000003");
        assertEquals(3, SharedUtils.getUserId());
        assertEquals("3", SharedUtils.getUserLevel());
        assertEquals(32, SharedUtils.getLoginKey().length());
        assertEquals("13800000003", EMClient.getInstance().getCurrentUser());
        RecyclerView goods = main.findViewById(R.id.store_rv);
        // The store list fills asynchronously, so its 11 rows are polled for. The frame's fragment
        // tagged "0" shows which tab the main screen opens first.
        waitUntil(() -> goods.getAdapter().getItemCount() == 11);
        assertEquals("0", main.getSupportFragmentManager().findFragmentById(R.id.activity_framlayout).getTag());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_accont_edit, "13800000003");
        type(login, R.id.login_password_edit, "000000");
        click(login, R.id.login_login_button);
        // A wrong password brings the server's own message as a toast. No activity starts, and the
        // button is enabled again for another try.
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.login_login_button).isEnabled());

        // outage(0, 503) makes each API call answer HTTP 503 at once. With the right password, the
        // app then shows its own no-internet string instead of a server message.
        outage(0, 503);
        type(login, R.id.login_password_edit, PASSWORD);
        click(login, R.id.login_login_button);
        waitForToast(login.getString(R.string.no_internet_toast));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.login_login_button).isEnabled());
    }

    @Test
    public void rememberedPasswordFillsTheNextStart() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_accont_edit, "13800000004");
        type(login, R.id.login_password_edit, PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkbox_remember_password)).setChecked(true);
        click(login, R.id.login_login_button);
        waitForStart(login);
        LoginActivity again = start(LoginActivity.class);
        assertEquals("13800000004", text(again, R.id.login_accont_edit));
        // The next start fills both fields, but the saved preferences must not hold the plain
        // password in any of their values.
        assertFalse(text(again, R.id.login_password_edit).isEmpty());
        assertFalse(again.getSharedPreferences("isRemeberPassword", 0).getAll().toString().contains(PASSWORD));
        // Signing the chat client out first means the later wait can only pass if logging in with
        // the remembered password signs in to chat again.
        EMClient.getInstance().logout(true);
        click(again, R.id.login_login_button);
        assertEquals(MainActivity.class.getName(), waitForStart(again).getComponent().getClassName());
        waitUntil(() -> "13800000004".equals(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void leavingTheMainScreenWhileTabRequestsAreOnTheirWayShowsNothing() throws Exception {
        MainActivity main = login("13800000003");
        idle();
        // From here each API call is held for two seconds and then loses its connection. The store
        // refresh and the three tab switches each start a request that will fail this way.
        outage(2000, 0);
        ((SmartRefreshLayout) main.findViewById(R.id.store_refresh)).autoRefresh();
        for (int tab : new int[]{1, 3, 4}) {
            main.setTab(tab);
            idle();
        }
        // The main screen is destroyed while those requests are still held. Toasts are reset only
        // now, so earlier ones don't count.
        mainController.pause().stop().destroy();
        ShadowToast.reset();
        // Sleeping 2.5 s outlasts the 2 s hold, so every request has failed. idle() then runs any
        // callbacks they posted, and none may show a toast.
        Thread.sleep(2500);
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_forget_password_tv);
        // The forgot-password link only queues an intent, so the reset screen is built from that
        // intent.
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals(reset.getString(R.string.forget_password_text), text(reset, R.id.common_bar_title));
        type(reset, R.id.forget_accont_edit, "13800000004");
        type(reset, R.id.identity_card_edit, "110101199001010004");
        type(reset, R.id.forget_password_edit, "654321");
        type(reset, R.id.forget_repeat_password_edit, "654321");
        click(reset, R.id.forget_button);
        waitForToast("修改密码成功");
        // After success the app goes back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), waitForStart(reset).getComponent().getClassName());
        // Direct server logins now get state 1 with the old password and state 0 with the new one.
        assertTrue(serverLogin("13800000004", PASSWORD).contains("\"state\":1"));
        assertTrue(serverLogin("13800000004", "654321").contains("\"state\":0"));
    }

    @Test
    public void resetPasswordShowsEmptyFieldToastsAndServerMessages() {
        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        // Each row holds the account, ID card, password, repeated password and the toast expected.
        // Each row gets past one more check than the row before: first the empty fields in field
        // order, then an unregistered number, a wrong ID card, mismatched passwords, and a new
        // password equal to the old one.
        String[][] steps = {
                {"", "", "", "", "用户名不能为空"},
                {"13800000004", "", "", "", "身份证号码不能为空"},
                {"13800000004", "1", "", "", "密码不能为空"},
                {"13800000004", "1", "a", "", "重复密码不能为空"},
                {"13899999999", "1", "a", "a", "该手机号未注册"},
                {"13800000004", "1", "a", "a", "身份证号码不正确"},
                {"13800000004", "110101199001010004", "a", "b", "两次输入的密码不一致"},
                {"13800000004", "110101199001010004", PASSWORD, PASSWORD, "新密码不能与原密码相同"}};
        for (String[] step : steps) {
            // All four fields are set on every row, so no text left from the row before carries
            // over.
            type(reset, R.id.forget_accont_edit, step[0]);
            type(reset, R.id.identity_card_edit, step[1]);
            type(reset, R.id.forget_password_edit, step[2]);
            type(reset, R.id.forget_repeat_password_edit, step[3]);
            click(reset, R.id.forget_button);
            waitForToast(step[4]);
        }
        // No row, the last included, may start another screen.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void settingsClearCacheAboutAndLogOut() throws Exception {
        MainActivity main = login("13800000003");
        // Tab 4 is the one that holds the settings button.
        main.setTab(4);
        idle();
        click(main, R.id.mine_set_ib);
        Intent setIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), setIntent.getComponent().getClassName());
        SetActivity set = start(SetActivity.class, setIntent);
        assertEquals("米鸟金枝1.0", text(set, R.id.set_version_name_tv));

        // A cache entry is planted so that clearing has something to remove. After the confirm,
        // the entry must be gone and the size label must read 0.00KB.
        ACache.get(set).put("store_good_list", "cached");
        click(set, R.id.set_clear_cache_rl);
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitUntil(() -> ACache.get(set).getAsString("store_good_list") == null);
        waitUntil(() -> "0.00KB".equals(text(set, R.id.set_clear_cache_size_tv)));

        click(set, R.id.set_about_us_rl);
        AboutUsActivity about = start(AboutUsActivity.class, shadowOf(set).getNextStartedActivity());
        assertEquals("版本号：1.0", text(about, R.id.about_us_version));

        // The login key is kept here because logging out clears it to the empty string.
        String key = SharedUtils.getLoginKey();
        click(set, R.id.set_exit_login_button);
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitForToast("退出成功");
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedUtils.getLoginKey());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        // Putting the old key back lets EncryUtils.keyEncry() build a request header from it, and
        // the server must answer that key with state 10.
        SharedUtils.saveLoginKey(key);
        assertTrue(server("api/user/logout", EncryUtils.keyEncry(), null).contains("\"state\":10"));
    }

    @Test
    public void loginElsewhereShowsExpiredPopupOnStoreTab() throws Exception {
        MainActivity main = login("13800000003");
        RecyclerView goods = main.findViewById(R.id.store_rv);
        waitUntil(() -> goods.getAdapter().getItemCount() == 11);
        // A direct server login on the same account starts a second session. The next store
        // refresh, still sent with the app's key, must bring up the expired-login popup.
        serverLogin("13800000003", PASSWORD);
        ((SmartRefreshLayout) main.findViewById(R.id.store_refresh)).autoRefresh();
        waitForPopup("登录过期");
        assertEquals("重新登录", ((TextView) popup().findViewById(R.id.my_alert_dialog_right_button)).getText().toString());
        // The chat client is already signed out while the popup shows. The right button then opens
        // LoginActivity and finishes the main screen.
        assertNull(EMClient.getInstance().getCurrentUser());
        clickInPopup(R.id.my_alert_dialog_right_button);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void agreementLinkOpensItsPage() {
        LoginActivity login = start(LoginActivity.class);
        TextView agreement = login.findViewById(R.id.login_agree_agreement_tv);
        // The first clickable span must cover exactly the agreement title in book-title marks.
        // Calling its onClick acts as a tap on the link.
        ClickableSpan[] spans = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals("《米鸟金枝服务隐私协议》", agreement.getText().subSequence(
                ((Spanned) agreement.getText()).getSpanStart(spans[0]), ((Spanned) agreement.getText()).getSpanEnd(spans[0])).toString());
        spans[0].onClick(agreement);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        // The agreement screen must load the agreement page's address into its WebView.
        AgreementActivity page = start(AgreementActivity.class, next);
        assertEquals("http://app.service-host.example/appweb/agree/index",
                shadowOf((WebView) page.findViewById(R.id.agreement_webview)).getLastLoadedUrl());
    }
}
