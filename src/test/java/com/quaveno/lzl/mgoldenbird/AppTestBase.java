package com.quaveno.lzl.mgoldenbird;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.utils.EncryUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server (or puts its seed state back) before each test, and drives the app's
 * screens as a user would. Seeded accounts are 1380000000N with password 123456.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static final String PASSWORD = "123456";

    @Before
    public void startServer() throws Exception {
        ShopServer.ensureRunning(80);
    }

    /** Runs the main looper (a frame at a time, so views get laid out) until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The laid-out row of a list at an adapter position. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStart(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The controller of the main screen that login() opened, to drive its lifecycle. */
    protected static ActivityController<MainActivity> mainController;

    /** Logs in on the launcher and opens the main screen it starts; the chat client is signed in too. */
    protected static MainActivity login(String account) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_accont_edit, account);
        type(login, R.id.login_password_edit, PASSWORD);
        click(login, R.id.login_login_button);
        Intent next = waitForStart(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitUntil(() -> EMClient.getInstance().getCurrentUser() != null);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainController.get();
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        return window.getContentView();
    }

    /** Waits for an alert popup (my_alert_dialog_layout) with this title. */
    protected static void waitForPopup(String title) {
        waitUntil(() -> {
            PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TextView titleView = window == null ? null : window.getContentView().findViewById(R.id.my_alert_dialog_title);
            return titleView != null && title.equals(titleView.getText().toString());
        });
    }

    protected static void clickInPopup(int id) {
        popup().findViewById(id).performClick();
        idle();
    }

    /** Calls the stub server directly, as another device would; form is "k=v&k=v" or null for GET. */
    protected static String server(String path, String key, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://shop.example/" + path).openConnection();
        if (key != null) {
            c.setRequestProperty("key", key);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Makes each API call of the stub server wait delay ms, then lose its connection (status 0),
     * get that HTTP status, or (status null) its answer, as a slow or broken network would.
     */
    protected static void outage(int delay, Integer status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/__outage?delay=" + delay
                + (status == null ? "" : "&status=" + status)).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    /** Applies through the inviter's invite link page as a new agent would (password PASSWORD). */
    protected static void register(int inviter, String mobile, String name) throws Exception {
        server("register?inviter=" + inviter + "&level=5", null, "mobile=" + mobile + "&name=" + URLEncoder.encode(name, "UTF-8")
                + "&password=" + EncryUtils.md5UpperEncry(PASSWORD));
    }

    /** Lets one load-more fail on the network, then pulls again: the list gains the page that failed. */
    protected static void loadMoreAfterAFailure(SmartRefreshLayout refresh, RecyclerView list, int rows) throws Exception {
        outage(0, 0);
        assertTrue(refresh.autoLoadMore());
        Thread.sleep(1000);
        idle();
        outage(0, null);
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
    }

    /** Calls the stub server with the app's own login key, as the app's requests do. */
    protected static JsonObject api(String path, String form) throws Exception {
        return new JsonParser().parse(server(path, EncryUtils.keyEncry(), form)).getAsJsonObject();
    }

    /** The key RetrofitUtils would send for another session's login key (see EncryUtils.keyEncry). */
    protected static String keyOf(String loginKey) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String mid = loginKey + time;
        return mid + EncryUtils.md5(mid.substring(4, mid.length() - 4));
    }

    /** Logs in on another device and returns its login key. */
    protected static String otherDevice(String account) throws Exception {
        return new JsonParser().parse(serverLogin(account, PASSWORD)).getAsJsonObject()
                .getAsJsonObject("data").get("session_key").getAsString();
    }

    /** Signs in to the chat service as another device would and returns its session token. */
    protected static String chatLogin(String account) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/chat/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user=" + account + "&password=" + EncryUtils.md5UpperEncry(PASSWORD)).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("token").getAsString();
        }
    }

    /** Signs in to the chat service as the user on another device and returns what is waiting there. */
    protected static String waitingChat(String account) throws Exception {
        try (InputStream in = new URL("http://localhost/chat/poll?token=" + chatLogin(account)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in straight against the server and returns the answer. */
    protected static String serverLogin(String account, String password) throws Exception {
        return server("api/user/login", null, "username=" + account + "&password=" + EncryUtils.md5UpperEncry(password) + "&device_token=");
    }

    /** Every TextView text under a view, depth first. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        TextView tv = activity.findViewById(id);
        assertNotNull(tv);
        return tv.getText().toString();
    }
}
