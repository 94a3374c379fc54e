/*
 * A text span that, when tapped, starts the target activity from the stored context, optionally
 * with one int extra. It draws its text in the given color with no underline.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文字：点击打开目标页面，extraKey 不为 null 时带上 int 参数
 */
public class CommentClickableSpan extends ClickableSpan {
    private final Context context;
    private final int color;
    private final Class<?> target;
    private final String extraKey;
    private final int extraValue;

    public CommentClickableSpan(Context context, int color, Class<?> target, String extraKey, int extraValue) {
        this.context = context;
        this.color = color;
        this.target = target;
        this.extraKey = extraKey;
        this.extraValue = extraValue;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, target);
        // With a null extraKey the intent carries no extras, and extraValue is ignored.
        if (extraKey != null) {
            intent.putExtra(extraKey, extraValue);
        }
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the default link color and turns off the default link underline.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
