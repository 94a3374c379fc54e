/*
 * Covers the Mine tab of MainActivity and the screens it opens: the level and subordinate-count
 * summary and its cached value, navigation from each row, editing personal data with an uploaded
 * avatar, the unsaved-changes prompt and service-number dialog, feedback, and the authorization
 * web page. Tests reach the tab through mine() and wait for the level text before acting. Saved
 * data is verified through direct api calls. Two helpers walk a dialog's view tree to set its
 * first wheel and press its confirm button.
 */
package com.quaveno.lzl.mgoldenbird;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.ResetPasswordActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.ImageDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.mine.AuthorizationActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.mine.FeedbackActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.mine.PersonalDataActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.mine.SetActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.store.ManageAddressActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {
    /**
     * Logs in, switches MainActivity to tab index 4, then runs the pending fragment transactions
     * so the tab's views exist when the caller looks them up.
     */
    private static MainActivity mine(String account) {
        MainActivity main = login(account);
        main.setTab(4);
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    @Test
    public void summaryShowsLevelAndCountCachesThemAndOpensEachRow() throws Exception {
        MainActivity main = mine("13800000003");
        waitUntil(() -> "大区".equals(text(main, R.id.mine_my_grade)) && "2".equals(text(main, R.id.mine_lower_number)));

        // The checkReg call for user 7 with is_shenhe=1 raises the server count from 2 to 3. The
        // new MainActivity must first show the cached 2 at once, then 3 after it loads.
        api("api/user/checkReg", "user_id=7&is_shenhe=1");
        MainActivity again = mine("13800000003");
        assertEquals("2", text(again, R.id.mine_lower_number));
        waitUntil(() -> "3".equals(text(again, R.id.mine_lower_number)));

        click(again, R.id.mine_head_iv);
        Intent avatar = shadowOf(again).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), avatar.getComponent().getClassName());
        // Tapping the avatar opens ImageDetailActivity with the avatar URL as the first entry of
        // image_list.
        assertEquals("https://shop.example/images/avatar_3.png", avatar.getStringArrayListExtra("image_list").get(0));

        // Rows and target screens are paired by index. The password row reuses
        // ResetPasswordActivity with mode 0, where the login screen passes 1.
        int[] rows = {R.id.mine_personal_data_rl, R.id.mine_address_manage_rl, R.id.mine_change_password_rl,
                R.id.mine_authorization_certificate_rl, R.id.mine_opinion_feedback_rl, R.id.mine_set_ib};
        Class<?>[] screens = {PersonalDataActivity.class, ManageAddressActivity.class, ResetPasswordActivity.class,
                AuthorizationActivity.class, FeedbackActivity.class, SetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(again, rows[i]);
            Intent next = shadowOf(again).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == ResetPasswordActivity.class) {
                assertEquals(0, next.getIntExtra("修改密码或者忘记密码", -1));
            }
        }
    }

    /**
     * Sets only the first NumberPicker found in the latest dialog to the given index, then clicks
     * every Button labelled 确定.
     */
    private static void pickProvince(int province) {
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setValue(province);
                break;
            }
        }
        for (View v : views) {
            if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
    }

    /**
     * Appends the view and then all its descendants in pre-order to the caller's list.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void personalDataSavesChangedFieldsWithUploadedAvatar() throws Exception {
        MainActivity main = mine("13800000003");
        waitUntil(() -> "大区".equals(text(main, R.id.mine_my_grade)));
        click(main, R.id.mine_personal_data_rl);
        Intent open = shadowOf(main).getNextStartedActivity();
        PersonalDataActivity data = start(PersonalDataActivity.class, open);
        assertEquals("王芳", text(data, R.id.personal_data_nickname_tv));
        assertEquals("女", text(data, R.id.personal_data_sex_tv));
        assertEquals("深圳市", text(data, R.id.personal_data_city_tv));
        assertEquals("李伟", text(data, R.id.personal_data_superior_name));
        assertEquals("wx_user3", text(data, R.id.personal_data_wechat_edit));

        click(data, R.id.personal_data_sex_rl);
        // The first popup option sets the sex asserted next; the back-button test uses the second
        // option to make a change.
        clickInPopup(R.id.picture_selector_popup_first);
        assertEquals("男", text(data, R.id.personal_data_sex_tv));
        // The address row is clicked repeatedly until a dialog is showing.
        waitUntil(() -> {
            data.findViewById(R.id.personal_data_address_rl).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // Index 1 on the first wheel sets the province. The city and district saved below are
        // whatever the other wheels show, since the test never sets them.
        pickProvince(1);
        assertEquals("浙江省", text(data, R.id.personal_data_province_tv));
        type(data, R.id.personal_data_wechat_edit, "wx_new");

        click(data, R.id.personal_data_change_head_rl);
        clickInPopup(R.id.picture_selector_popup_first);
        // The picker request is answered with a file URI to an image downloaded into the cache
        // directory.
        Intent pick = shadowOf(data).getNextStartedActivity();
        File photo = new File(data.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo); InputStream in = new URL("https://shop.example/images/me.png").openStream()) {
            out.write(in.readAllBytes());
        }
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Saving must upload the avatar, so the stored avatar must match the uploads/UserIcon path
        // followed by digits.
        click(data, R.id.common_bar_button);
        waitForToast("保存成功");
        JsonObject me = api("api/user/getUserInfo?user_id=3", null).getAsJsonObject("data");
        assertEquals("男", me.get("sex").getAsString());
        assertEquals("浙江省", me.get("province").getAsString());
        assertEquals("杭州市", me.get("city").getAsString());
        assertEquals("西湖区", me.get("district").getAsString());
        assertEquals("wx_new", me.get("wechat").getAsString());
        assertTrue(me.get("avatar").getAsString().matches("https://shop.example/uploads/UserIcon\\d+"));

        // Returning RESULT_OK to MainActivity must bring the cached user_info avatar in line with
        // the server's value.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil(() -> me.get("avatar").getAsString().equals(
                ((UserInfo) ACache.get(main).getAsObject("user_info")).getData().getAvatar()));
    }

    @Test
    public void leavingWithChangesAsksAndPhoneRowDialsService() {
        // CALL_PHONE is granted before the service-number row is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = mine("13800000003");
        waitUntil(() -> "大区".equals(text(main, R.id.mine_my_grade)));
        PersonalDataActivity data = start(PersonalDataActivity.class);
        click(data, R.id.personal_data_phone_number_rl);
        assertEquals("4008001234", ((TextView) popup().findViewById(R.id.my_alert_dialog_text)).getText().toString());
        clickInPopup(R.id.my_alert_dialog_right_button);
        Intent dial = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // Back with no edits finishes the screen at once. After a sex change, back instead shows
        // the save prompt, and its left button finishes the screen.
        click(data, R.id.common_bar_back);
        assertTrue(data.isFinishing());
        PersonalDataActivity changed = start(PersonalDataActivity.class);
        click(changed, R.id.personal_data_sex_rl);
        clickInPopup(R.id.picture_selector_popup_second);
        click(changed, R.id.common_bar_back);
        assertEquals("保存修改信息？", ((TextView) popup().findViewById(R.id.my_alert_dialog_title)).getText().toString());
        clickInPopup(R.id.my_alert_dialog_left_button);
        assertTrue(changed.isFinishing());
    }

    @Test
    public void feedbackNeedsTextAndIsSent() {
        login("13800000003");
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // Submitting empty text must only show the toast. After text is typed, a successful submit
        // shows its toast and finishes the screen.
        click(feedback, R.id.feedback_submit_button);
        assertEquals("请输入反馈问题", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_edit, "希望增加夜间模式");
        click(feedback, R.id.feedback_submit_button);
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void authorizationLoadsTheUsersCertificatePage() throws Exception {
        MainActivity main = mine("13800000003");
        waitUntil(() -> "大区".equals(text(main, R.id.mine_my_grade)));
        click(main, R.id.mine_authorization_certificate_rl);
        AuthorizationActivity auth = start(AuthorizationActivity.class, shadowOf(main).getNextStartedActivity());
        // The WebView's last loaded URL must carry user_id 3. The page is then fetched directly
        // and must contain the user's name, the level and the certificate number.
        String url = shadowOf((WebView) auth.findViewById(R.id.authorization_webview)).getLastLoadedUrl();
        assertEquals("https://shop.example/auth/certificate?user_id=3", url);
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("王芳") && page.contains("大区") && page.contains("MN20180003"));
    }
}
