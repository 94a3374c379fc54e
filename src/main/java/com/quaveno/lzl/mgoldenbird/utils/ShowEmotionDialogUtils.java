/*
 * Builds and shows a comment dialog anchored to the bottom of the screen, with a text field, a
 * paged emoji picker and a send button, and posts the typed text through Retrofit.
 * showCommontDialog inflates the layout and wires the emoji pager through initViewPager, so that
 * taps insert or delete text in the field. It then hands the root, field, toggle and face panel to
 * EmojiKeyboardSwitchHelper. The emoji checkbox switches the window between two scaled heights,
 * wrapping each switch in a content-height lock and a delayed unlock. On send the dialog closes,
 * addComment is enqueued with the caller's map, and a response state of 0 shows a toast and calls
 * the optional listener.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.EmojiVpAdapter;
import com.quaveno.lzl.mgoldenbird.bean.entity.AddCommentBackCode;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowEmotionDialogUtils {
    public static void showCommontDialog(final Activity activity, final Map<String, String> map, String replyName, final OnSendSucceedListener listener) {
        // Local to this call, so nothing keeps the dialog or its activity after they are gone;
        // the checkbox listener resizes this dialog.
        final CommentDialog dialog = new CommentDialog(activity);
        // This is the window's attribute object, taken once; the checkbox listener changes it and
        // applies it again with setAttributes, so a size change takes effect only after that call.
        final WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        View view = LayoutInflater.from(activity).inflate(R.layout.post_detail_comment_dialog_layout, null, false);
        final EditText et_comment_content = (EditText) view.findViewById(R.id.post_detail_comment_dialog_input_edit);
        ViewPager viewpager = (ViewPager) view.findViewById(R.id.post_detail_comment_dialog_emoji_viewpager);
        LinearLayout indicator = (LinearLayout) view.findViewById(R.id.post_detail_comment_dialog_emoji_indicator);
        CheckBox ib_face = (CheckBox) view.findViewById(R.id.post_detail_comment_dialog_emoji_cb);
        final TextView btn_release = (TextView) view.findViewById(R.id.post_detail_comment_dialog_send_button);
        final RelativeLayout rl_face = (RelativeLayout) view.findViewById(R.id.post_detail_comment_dialog_rl_face);
        RelativeLayout rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
        // The pager gets its adapter and indicator here, before the helper is bound to the same
        // layout.
        initViewPager(activity, viewpager, et_comment_content, indicator);
        // replyName is used only as hint text, so it never becomes part of the posted comment.
        et_comment_content.setHint(replyName);
        final EmojiKeyboardSwitchHelper mEmojiKeyboardSwitchHelper = EmojiKeyboardSwitchHelper.with(activity);
        mEmojiKeyboardSwitchHelper.bind(rl_comment, et_comment_content, ib_face, rl_face);
        ib_face.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //显示表情框
                if (isChecked) {
                    // When checked, the window grows to the scaled height for 564 at full screen
                    // width so the emoji panel fits.
                    params.height=SystemUtils.getSmartScaleHeightPx(564);
                    params.width = SystemUtils.getScreenWidth();
                    dialog.getWindow().setAttributes(params);
                    // Both branches use the same order: lock the content height, switch the panel,
                    // then unlock after a delay.
                    mEmojiKeyboardSwitchHelper.lockContentHeight();
                    mEmojiKeyboardSwitchHelper.showEmotionLayout();
                    mEmojiKeyboardSwitchHelper.unlockContentHeightDelayed();
                } else {
                    // When unchecked, the window shrinks back to the scaled height for 144, the
                    // same height CommentDialog starts with.
                    params.width = SystemUtils.getScreenWidth();
                    params.height = SystemUtils.getSmartScaleHeightPx(144);
                    dialog.getWindow().setAttributes(params);
                    //收回表情框
                    mEmojiKeyboardSwitchHelper.lockContentHeight();
                    mEmojiKeyboardSwitchHelper.hideEmotionLayout();
                    mEmojiKeyboardSwitchHelper.unlockContentHeightDelayed();
                }
            }
        });
        btn_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request is made, but the text is still read
                // from et_comment_content; an empty field is sent as an empty string, since
                // nothing checks it.
                dialog.dismiss();
                RetrofitUtils.getIMGoldBird().addComment(et_comment_content.getText().toString(),map).enqueue(new Callback<AddCommentBackCode>() {
                    @Override
                    public void onResponse(Call<AddCommentBackCode> call, Response<AddCommentBackCode> response) {
                        AddCommentBackCode body = response.body();
                        // Success needs a non-null body and a state of 0. Retrofit gives a null
                        // body for unsuccessful HTTP responses, so those cases, and any other
                        // state, end with no toast and no callback.
                        if (body != null && body.getState() == 0) {
                            ToastUtils.showShort(activity, "评论成功");
                            if (listener != null) {
                                listener.onSendSucceedListener(body);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddCommentBackCode> call, Throwable t) {
                        // A network failure only shows a toast; the listener is not called.
                        ToastUtils.showShort(activity, "评论");
                    }
                });
            }
        });
        // The content view is set only after every listener is wired, and the dialog is shown
        // last.
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Attaches an EmojiVpAdapter and routes each emoji tap into comEdit. The string "del" becomes
     * a backspace key press, and any other value is turned into a span by EmotionUtiles and
     * appended to the end of the text rather than at the cursor.
     */
    public static void initViewPager(final Activity activity, ViewPager mViewpager, final EditText comEdit, LinearLayout indicator) {
        EmojiVpAdapter adapter = new EmojiVpAdapter(activity);
        mViewpager.setAdapter(adapter);
        adapter.setOnEmojiClickListener(new EmojiVpAdapter.OnEmojiClickListener() {
            @Override
            public void onClick(String emoji) {
                if ("del".equals(emoji)) {
                    //删除字符的事件
                    KeyEvent event = new KeyEvent
                            (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    // Sending KEYCODE_DEL through onKeyDown makes the field delete as if the
                    // backspace key on a keyboard had been pressed.
                    comEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else {
                    SpannableString span = EmotionUtiles.getEmotionContent(EmotionUtiles.EMOTION_CLASSIC_TYPE, activity,comEdit, emoji);
                    comEdit.append(span);
                }
            }
        });

        // The pager opens on the first page before the page indicator is linked to it.
        mViewpager.setCurrentItem(0);
        adapter.setupWithPagerPoint(mViewpager, indicator);
    }

    /**
     * A dialog in the MyDialog style that spans the display width, starts at the scaled height for
     * 144, sits at the bottom of the screen and closes on an outside touch.
     */
    public static class CommentDialog extends Dialog {

        public CommentDialog(@NonNull Context context) {
            super(context, R.style.MyDialog);
            //设置宽高,Gravity...
            ViewGroup.LayoutParams lay =
                    getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            View view = getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
            lay.height = dm.heightPixels / 4;
            lay.height = SystemUtils.getSmartScaleHeightPx(144);
            lay.width = dm.widthPixels;
            // Bottom gravity keeps the window anchored to the screen edge, so the height changes
            // made by the checkbox listener grow or shrink it upward.
            getWindow().setGravity(Gravity.BOTTOM);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Called only after the server reports state 0, with the parsed response body.
     */
    public interface OnSendSucceedListener {
        void onSendSucceedListener(AddCommentBackCode backCode);
    }
}
