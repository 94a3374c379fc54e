/*
 * Screen sizes, status bar height, time formatting, version name, Glide cache size and popup
 * dimming. Scaling takes a pixel value from a 1080x1920 design and multiplies it by the ratio of
 * the real screen size to that design. Display metrics come from the App instance, so no Context
 * is needed.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.quaveno.lzl.mgoldenbird.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 系统工具：屏幕适配(设计稿 1080x1920 px)、时间、版本、缓存大小、弹窗背景
 */
public class SystemUtils {
    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;

    private static DisplayMetrics metrics() {
        return App.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * 设计稿宽度上的px换算成本机px
     */
    public static int getSmartScaleWidthPx(int designPx) {
        // E.g. 540 design px on a 720 px wide screen: 540 * 720 / 1080 = 360. The float cast
        // applies before the multiply, so the result is rounded and not truncated.
        return Math.round((float) designPx * getScreenWidth() / DESIGN_WIDTH);
    }

    /**
     * 设计稿高度上的px换算成本机px
     */
    public static int getSmartScaleHeightPx(int designPx) {
        // E.g. 787 on a 1280 px tall screen: 787 * 1280 / 1920 = 524.67, which rounds to 525.
        return Math.round((float) designPx * getScreenHeight() / DESIGN_HEIGHT);
    }

    /**
     * 状态栏高度
     */
    public static int getStatusHeight(Context context) {
        // Looks up the platform dimen by name and returns 0 when it isn't found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 秒级时间戳转 yyyy-MM-dd HH:mm
     */
    public static String getSimpleDateTime(String seconds) {
        try {
            // Seconds times 1000 gives milliseconds; spaces around the input are trimmed, and null
            // or non-numeric input returns "".
            long time = Long.parseLong(seconds.trim()) * 1000;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static String getVersionName() {
        try {
            App app = App.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Glide 磁盘缓存大小，如 "12.30KB"
     */
    public static String getGlideCacheSize() {
        long size = folderSize(Glide.getPhotoCacheDir(App.getInstance()));
        // Below 1 MB the size is shown in KB; otherwise in MB, e.g. 2621440 bytes gives "2.50MB".
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    private static long folderSize(File file) {
        // Recursively sums file lengths; a missing path, or a directory that can't be listed,
        // counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * 弹窗显示时页面背景变暗，弹窗消失时恢复
     */
    public static void setWindowBgToDim(final Activity activity, PopupWindow popupWindow) {
        // Dims the whole activity window to half opacity. This dismiss listener replaces any
        // listener set on the popup earlier.
        setWindowAlpha(activity, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
            }
        });
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The window only picks up the change once the attributes are set back.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
