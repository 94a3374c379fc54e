/*
 * Shows centered confirmation and input dialogs in popup windows over a given parent view, with
 * the activity window dimmed behind them. Each method inflates a layout, fills its texts, shows
 * the window, then wires the buttons. Results go back only through the small callback interfaces
 * declared at the end. In every method the context is cast to Activity for the dimming call, so a
 * non-Activity context fails with ClassCastException.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;

/**
 * 弹窗工具
 */

public class PopupUtils {
    /**
     * The left button only closes the popup; the right button runs the listener and then closes,
     * so the listener must be non-null before the right button is tapped.
     */
    public static void popupDialog(final Context context, View parent, String title, String content, final OnConfirmClickListener listener){
        // 用于PopupWindow的View
        View contentView = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog_layout, null);
        TextView title_tv = (TextView) contentView.findViewById(R.id.my_alert_dialog_title);
        // A null or empty title hides the title view rather than leaving a blank line; the content
        // text is always set.
        if (null==title||title.isEmpty()){
            title_tv.setVisibility(View.GONE);
        }else {
            title_tv.setText(title);
        }
        TextView content_tv = (TextView) contentView.findViewById(R.id.my_alert_dialog_text);
        content_tv.setText(content);
        Button left_btn = (Button) contentView.findViewById(R.id.my_alert_dialog_left_button);
        Button right_btn = (Button) contentView.findViewById(R.id.my_alert_dialog_right_button);
        // Wrapped in the project's CommonPopupWindow together with the layout root id; the width
        // then follows the content.
        final CommonPopupWindow popupWindow = new CommonPopupWindow(context,contentView,R.id.my_alert_dialog_root);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_alertdialog_anim_style);
        // 居中显示
         popupWindow.showAtLocation(parent,Gravity.CENTER,0,0);
        SystemUtils.setWindowBgToDim((Activity) context, popupWindow);
        left_btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                popupWindow.dismiss();
            }
        });
        right_btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                listener.onConfirmClickListener();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Unlike the first overload, the title is set even when empty, both button captions come from
     * the caller, and each button has its own callback; both listeners must be non-null before
     * their button is tapped.
     */
    public static void popupDialog(final Context context, View parent, String title, String content, String leftText, String rightText, final OnConfirmClickListener rightListenner, final OnCancleClickListener leftListener){
        // 用于PopupWindow的View
        View contentView = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog_layout, null);
        TextView title_tv = (TextView) contentView.findViewById(R.id.my_alert_dialog_title);
        title_tv.setText(title);
        TextView content_tv = (TextView) contentView.findViewById(R.id.my_alert_dialog_text);
        content_tv.setText(content);
        Button left_btn = (Button) contentView.findViewById(R.id.my_alert_dialog_left_button);
        left_btn.setText(leftText);
        Button right_btn = (Button) contentView.findViewById(R.id.my_alert_dialog_right_button);
        right_btn.setText(rightText);
        // A plain PopupWindow sized to its content; the final true makes it focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //点击外部消失
        popupWindow.setOutsideTouchable(true);
        //设置可以点击
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_alertdialog_anim_style);
        // 居中显示
        popupWindow.showAtLocation(parent,Gravity.CENTER,0,0);
        SystemUtils.setWindowBgToDim((Activity) context, popupWindow);
        // Here the popup is dismissed before each callback runs, the reverse of the first
        // overload. A touch outside also closes the popup but runs neither callback, since no
        // dismiss listener is set.
        left_btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                popupWindow.dismiss();
                leftListener.onCancleClickListener();
            }
        });
        right_btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                rightListenner.onConfirmClickListener();
            }
        });
    }

    /**
     * describe 有输入框的dialog弹窗封装
     * **/
    public static void inputPopupDialog(final Context context, View parent, String title, String hint, final OnInputConfirmClickListener listener){
        // 用于PopupWindow的View
        View contentView = LayoutInflater.from(context).inflate(R.layout.my_input_alert_dialog_layout, null);
        TextView title_tv = (TextView) contentView.findViewById(R.id.my_input_alert_dialog_title);
        title_tv.setText(title);
        // The field is final so the right button's click handler can read it later; its hint comes
        // from the caller.
        final EditText editText = (EditText) contentView.findViewById(R.id.my_input_alert_dialog_edit);
        editText.setHint(hint);
        Button left_btn = (Button) contentView.findViewById(R.id.my_input_alert_dialog_left_button);
        Button right_btn = (Button) contentView.findViewById(R.id.my_input_alert_dialog_right_button);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(context,contentView,R.id.my_input_alert_dialog_root);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_alertdialog_anim_style);
        // 居中显示
        popupWindow.showAtLocation(parent,Gravity.CENTER,0,0);
        SystemUtils.setWindowBgToDim((Activity) context, popupWindow);
        left_btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                popupWindow.dismiss();
            }
        });
        // The right button passes the field's current text, which may be empty, and then closes;
        // the left button discards the input.
        right_btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                listener.onInputConfirmClickListener(editText.getText().toString());
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Callback for the confirm button, taking no arguments.
     */
    public interface OnConfirmClickListener{
        void onConfirmClickListener();
    }
    /**
     * Callback for the left button of the two-callback overload.
     */
    public interface OnCancleClickListener{
        void onCancleClickListener();
    }
    /**
     * Receives the raw input text as typed, without checks or trimming.
     */
    public interface OnInputConfirmClickListener{
        void onInputConfirmClickListener(String content);
    }
}
