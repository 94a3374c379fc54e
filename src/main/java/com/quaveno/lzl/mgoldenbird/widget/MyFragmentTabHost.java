/*
 * A FragmentTabHost subclass that only adds the constructor used when inflating from XML and has
 * no behavior of its own.
 */
package com.quaveno.lzl.mgoldenbird.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 主界面底部标签：每个标签的页面以标签名("0".."4")作为 Fragment 的 tag
 */
public class MyFragmentTabHost extends FragmentTabHost {
    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
