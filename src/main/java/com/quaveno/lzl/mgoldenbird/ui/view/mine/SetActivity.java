/*
 * A settings screen that shows the app version and the image cache size, and lets the user open
 * the about page, clear local caches or log out. Every tap goes through one onClick switch keyed
 * on view id. Clearing and logging out first ask for confirmation through PopupUtils.popupDialog,
 * and the work runs only in the confirm callback. Logging out calls the server. On an accepted
 * reply it signs out the chat client, blanks the stored login key, opens LoginActivity and
 * finishes both this screen and MainActivity.instance.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.quaveno.lzl.mgoldenbird.App;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.Constant;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetActivity extends NoActionBarActivity implements View.OnClickListener {
    private ACache aCache;
    private LinearLayout root;
    private RelativeLayout back_rl;
    private TextView title_tv;
    private RelativeLayout about_us_rl;
    private RelativeLayout detect_version_rl;
    private TextView version_name;
    private RelativeLayout clear_cache_rl;
    private TextView cache_size;
    private Button exit_btn;
    /**
     * Message bodies of the two confirmation dialogs; the dialog titles come from string resources
     * instead.
     */
    private String CLEAR_CACHE = "确定清除本地缓存？";
    private String EXIT_LOGIN = "确定退出本次登录？";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_layout);
        aCache = ACache.get(this);
        // initView must run before setListener, because setListener dereferences the views it
        // looks up; the other order would throw a NullPointerException.
        initView();
        setListener();
    }

    private void initView() {
        root = findViewById(R.id.set_root);
        back_rl = findViewById(R.id.common_bar_back);
        title_tv = findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.set);
        about_us_rl = findViewById(R.id.set_about_us_rl);
        detect_version_rl = findViewById(R.id.set_detect_new_version_rl);
        version_name = findViewById(R.id.set_version_name_tv);
        // The version name is appended straight after the app name, with no separator in between.
        version_name.setText(getString(R.string.app_name) + SystemUtils.getVersionName());
        clear_cache_rl = findViewById(R.id.set_clear_cache_rl);
        cache_size = findViewById(R.id.set_clear_cache_size_tv);
        // The size label is filled once here, and afterwards changes only when clearImageDiskCache
        // takes its background path.
        cache_size.setText(SystemUtils.getGlideCacheSize());
        exit_btn = findViewById(R.id.set_exit_login_button);
    }

    /**
     * Only these four views get the listener, so only their ids can reach the onClick switch.
     */
    private void setListener() {
        back_rl.setOnClickListener(this);
        about_us_rl.setOnClickListener(this);
        clear_cache_rl.setOnClickListener(this);
        exit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.set_about_us_rl:
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.set_clear_cache_rl:
                // root is handed to the popup, and cancelling the dialog leaves the caches as they
                // are.
                PopupUtils.popupDialog(this, root, getString(R.string.clear_cache), CLEAR_CACHE,
                        new PopupUtils.OnConfirmClickListener() {
                            @Override
                            public void onConfirmClickListener() {
                                clearImageDiskCache();
                            }
                        });
                break;
            case R.id.set_exit_login_button:
                PopupUtils.popupDialog(this, root, getString(R.string.exit_login), EXIT_LOGIN,
                        new PopupUtils.OnConfirmClickListener() {
                            @Override
                            public void onConfirmClickListener() {
                                logout();
                            }
                        });
                break;
            case R.id.common_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void logout() {
        // Retrofit on Android delivers enqueue callbacks on the main thread, so the callback below
        // can touch views and start activities directly.
        Call<CommonBackCode> call = RetrofitUtils.getIMGoldBird().exitLogin();
        call.enqueue(new Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call,
                                   Response<CommonBackCode> response) {
                CommonBackCode backCode = response.body();
                if (backCode != null) {
                    // The user counts as logged out only for state 0 or Constant.LOGIN_DATE_CODE;
                    // any other state, or a null body, leaves the user on this screen.
                    if (backCode.getState() == 0
                            || backCode.getState() == Constant.LOGIN_DATE_CODE) {
                        // Signs out the Hyphenate chat client before the local login key is
                        // blanked.
                        EMClient.getInstance().logout(true);
                        ToastUtils.showShort(SetActivity.this, backCode.getMessage());
                        SharedUtils.saveLoginKey("");
                        Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // Finishing MainActivity.instance as well means pressing back from the
                        // login screen does not return to the main screen.
                        MainActivity.instance.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {
                // A network failure only shows a toast, and the login state is left unchanged.
                ToastUtils.showShort(SetActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }

    /**
     * Glide's clearDiskCache must not run on the main thread. On the main thread, a worker thread
     * is started that clears both Glide's disk cache and ACache, then resets the size label.
     * Called from any other thread, only the Glide disk cache is cleared, directly, and the label
     * is not touched.
     */
    public void clearImageDiskCache() {
        try {
            // 判断是否在主线程
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(App.getInstance()).clearDiskCache();
                        ACache.get(App.getInstance()).clear();
                        // TimerTask serves here only as a Runnable; the label has to be changed on
                        // the UI thread, hence runOnUiThread.
                        SetActivity.this.runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                cache_size.setText("0.00KB");
                            }
                        });
                    }
                }).start();
            } else {
                Glide.get(App.getInstance()).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
