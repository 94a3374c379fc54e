/*
 * Switches a text input between the soft keyboard and an emoji panel without the page jumping.
 * bind wires the toggle button and the EditText. Each toggle first pins the content view to its
 * current pixel height, then swaps panel and keyboard, then restores the saved height 200 ms
 * later. Each time the panel opens, the keyboard height is measured and stored in
 * SharedPreferences, and it is reused as the panel height when the keyboard isn't open. Call with
 * and then bind before any other method, because they all use the bound views.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * 表情面板与软键盘的切换：打开表情面板时收起键盘、面板高度与键盘一致，
 * 切换期间锁住内容区高度，避免页面跳动
 */
public class EmojiKeyboardSwitchHelper {
    private static final String SHARE_NAME = "emoji_keyboard";
    private static final String KEY_HEIGHT = "soft_input_height";
    private final Activity activity;
    private final InputMethodManager inputManager;
    private final SharedPreferences sp;
    private View contentView;
    private EditText editText;
    private View emotionLayout;
    /**
     * locked is true between lockContentHeight and the delayed unlock; freeHeight holds the layout
     * height to restore then.
     */
    private boolean locked;
    private int freeHeight;

    private EmojiKeyboardSwitchHelper(Activity activity) {
        this.activity = activity;
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        sp = activity.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
    }

    public static EmojiKeyboardSwitchHelper with(Activity activity) {
        return new EmojiKeyboardSwitchHelper(activity);
    }

    /**
     * contentView 为切换时锁定高度的内容区，emotionButton 选中显示表情面板、取消选中收起
     */
    public EmojiKeyboardSwitchHelper bind(View contentView, EditText editText, final CompoundButton emotionButton, View emotionLayout) {
        this.contentView = contentView;
        this.editText = editText;
        this.emotionLayout = emotionLayout;
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which lets the keyboard height
        // be read from the visible frame; STATE_HIDDEN keeps the keyboard closed when the page
        // opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        emotionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lockContentHeight();
                if (isChecked) {
                    showEmotionLayout();
                } else {
                    hideEmotionLayout();
                    showSoftInput();
                }
                unlockContentHeightDelayed();
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the field while the panel shows unchecks the button, and the listener
                // above then hides the panel and shows the keyboard. Returning false lets the
                // EditText handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP && emotionButton.isChecked()) {
                    emotionButton.setChecked(false);
                }
                return false;
            }
        });
        return this;
    }

    /**
     * 键盘高度：弹出过键盘时记住的高度，否则按设计稿的 787px
     */
    public int getKeyBoardHeight() {
        return sp.getInt(KEY_HEIGHT, SystemUtils.getSmartScaleHeightPx(787));
    }

    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The root view height minus the bottom of the visible frame, e.g. 1920 - 1133 = 787 while
        // the keyboard is up; only positive heights are saved.
        int height = activity.getWindow().getDecorView().getRootView().getHeight() - r.bottom;
        if (height > 0) {
            sp.edit().putInt(KEY_HEIGHT, height).apply();
        }
        return height;
    }

    public void showEmotionLayout() {
        int height = getSupportSoftInputHeight();
        // Zero or less means no keyboard is showing, so the last saved height or the scaled
        // default is used instead.
        if (height <= 0) {
            height = getKeyBoardHeight();
        }
        // The height is read before the keyboard is hidden, because afterwards the visible frame
        // no longer covers it.
        hideSoftInput();
        emotionLayout.getLayoutParams().height = height;
        emotionLayout.setVisibility(View.VISIBLE);
    }

    public void hideEmotionLayout() {
        emotionLayout.setVisibility(View.GONE);
    }

    /**
     * 锁定内容区为当前高度
     */
    public void lockContentHeight() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Only the first lock before an unlock saves the original height, so quick repeated
        // toggles still restore the original value and not a pinned pixel height.
        if (!locked) {
            freeHeight = params.height;
            locked = true;
        }
        params.height = contentView.getHeight();
        contentView.setLayoutParams(params);
    }

    /**
     * 键盘或面板切换完成后恢复内容区原来的高度
     */
    public void unlockContentHeightDelayed() {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms later so that keyboard and panel have already resized; when no lock
                // is pending, nothing is restored.
                if (locked) {
                    ViewGroup.LayoutParams params = contentView.getLayoutParams();
                    params.height = freeHeight;
                    contentView.setLayoutParams(params);
                    locked = false;
                }
            }
        }, 200L);
    }

    private void showSoftInput() {
        editText.requestFocus();
        inputManager.showSoftInput(editText, 0);
    }

    private void hideSoftInput() {
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
