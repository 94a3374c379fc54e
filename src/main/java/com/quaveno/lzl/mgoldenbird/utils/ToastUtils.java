/*
 * Shows short or long toasts through one shared Toast built on the application context, so a new
 * message replaces the current text instead of queuing another toast.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司工具：复用同一个Toast，连续提示时只更新文字
 */
public class ToastUtils {
    public static Toast toast;

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String message, int duration) {
        if (toast == null) {
            // Uses the application context so that the static toast holds no activity.
            toast = Toast.makeText(context.getApplicationContext(), message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
