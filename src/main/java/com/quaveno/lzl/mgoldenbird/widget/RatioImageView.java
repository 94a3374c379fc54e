/*
 * An image view with no behaviour of its own: both constructors only pass their arguments to
 * AppCompatImageView.
 */
package com.quaveno.lzl.mgoldenbird.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 图片控件(头像、商品图、二维码等)
 */
public class RatioImageView extends AppCompatImageView {
    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
