/*
 * Base for screens without an action bar. It hides the support action bar, locks the screen to
 * portrait, and clears the shared ToastUtils.toast field when any subclass is destroyed.
 */
package com.quaveno.lzl.mgoldenbird.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 无标题栏的 activity
 */

public class NoActionBarActivity extends AutoLayoutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 屏幕竖屏
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is static and shared by every screen, so destroying any one activity clears it
        // for all.
        if (ToastUtils.toast != null) {
            ToastUtils.toast = null;
        }
    }
}
