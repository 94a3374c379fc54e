/*
 * Runs StatusBarUtils.useTransSteepState after the base onCreate has already hidden the action bar
 * and locked the screen to portrait.
 */
package com.quaveno.lzl.mgoldenbird.ui.base;

import android.os.Bundle;

import com.quaveno.lzl.mgoldenbird.utils.StatusBarUtils;

/**
 * 无标题栏的 activity
 */

public class LucencyNoActionBarActivity extends NoActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.useTransSteepState(this);
    }
}
