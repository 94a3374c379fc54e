/*
 * Stand-in for AutoLayout 1.4.5 (com.zhy.autolayout), which no registry serves: the base
 * activity of every screen. The layouts give their sizes directly, so it adds nothing to
 * AppCompatActivity.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
