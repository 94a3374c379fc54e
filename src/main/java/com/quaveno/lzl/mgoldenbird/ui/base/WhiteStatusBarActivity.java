/*
 * After the base no-action-bar, portrait setup, sets the status bar background to the color_32323
 * resource through StatusBarUtils.
 */
package com.quaveno.lzl.mgoldenbird.ui.base;

import android.os.Bundle;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.utils.StatusBarUtils;

/**
 * 无标题栏白色背景 activity
 */

public class WhiteStatusBarActivity extends NoActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.changeStatusBarBgColor(getWindow(), R.color.color_32323);
    }
}
