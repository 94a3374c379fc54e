/*
 * Screen for composing a community post: a text editor with an emoji panel, plus a three-column
 * grid of picked images. The send button is enabled only while the text is non-empty. Pressing it
 * either posts the text directly or, when images were picked, first fetches an upload token,
 * uploads each image to Qiniu storage under a generated key, and posts once every upload has
 * succeeded, sending the keys joined with "|". Picked images come back through onActivityResult
 * and are appended to imageList, which the adapter shows. A global-layout listener guesses whether
 * the soft keyboard is open and shows, hides or pads the emoji area to match.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.community;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.adapter.IssueAdapter;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.QiNiuToken;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.EmojiKeyboardSwitchHelper;
import com.quaveno.lzl.mgoldenbird.utils.PictureSelectorUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ShowEmotionDialogUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发表界面
 */

public class IssueActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TextView title_tv;
    private Button send_btn;
    private EditText text_content_edit;       //文本编辑框
    private RecyclerView rv;          //图片选择框
    private RelativeLayout emojiRoot;
    private RelativeLayout issueRoot;
    private CheckBox emojiBtn;       //表情按钮
    private ViewPager mViewpager;
    private LinearLayout indicator;          //viewpager指示器
    private FrameLayout emojiFl;             //表情包容器

    private IssueAdapter adapter;
    /**
     * Selected media in the order picked. It is shared by the adapter through setList, the send
     * branch in onClick, the upload loop and the post builder.
     */
    private List<LocalMedia> imageList = new ArrayList<>();
    /**
     * Keys of uploaded images, filled in upload-completion order rather than selection order. A
     * new list is made on each upload run, and issueConAndPic reads it only when imageList is
     * non-empty.
     */
    private List<String> picNameList;    //上传图片后返回的图片名称

    private EmojiKeyboardSwitchHelper mEmojiKeyboardSwitchHelper;
    /**
     * Request code for the runtime camera permission request made from the popup.
     */
    private int CAMERA_REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_layout);

        // The helper is created before initView because initView reads its keyboard height to size
        // emojiFl.
        mEmojiKeyboardSwitchHelper = EmojiKeyboardSwitchHelper.with(this);
        // The adapter is built here so initRv can attach it; its add-picture callback opens the
        // camera/album chooser popup.
        adapter = new IssueAdapter(this, new IssueAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {       //添加图片,弹出popupwindow
                showSelectorPopup();
            }
        });

        // initView must run first because the later steps use the views it looks up;
        // showInputManager also registers the keyboard layout listener on issueRoot.
        initView();
        bindHelper();
        showInputManager(text_content_edit);
        initRv();
        setListener();
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.issue);
        send_btn = (Button) findViewById(R.id.common_bar_button);
        send_btn.setText(R.string.send);
        send_btn.setVisibility(View.VISIBLE);
        send_btn.setEnabled(false);
        text_content_edit = (EditText) findViewById(R.id.issue_edit);
        rv = (RecyclerView) findViewById(R.id.issue_recyclerview);
        emojiRoot = (RelativeLayout) findViewById(R.id.issue_emoji_root);
        issueRoot = (RelativeLayout) findViewById(R.id.issue_root);
        emojiBtn = (CheckBox) findViewById(R.id.issue_emoji);
        mViewpager = (ViewPager) findViewById(R.id.issue_emoji_viewpager);
        indicator = (LinearLayout) findViewById(R.id.issue_emoji_indicator);
        emojiFl = (FrameLayout) findViewById(R.id.issue_emoji_framelayout);

        // Gives the emoji container the height the helper reports for the keyboard, so the panel
        // occupies the same space as the keyboard.
        emojiFl.getLayoutParams().height = mEmojiKeyboardSwitchHelper.getKeyBoardHeight();
        ShowEmotionDialogUtils.initViewPager(this,mViewpager,text_content_edit,indicator);
    }

    private void bindHelper() {
        mEmojiKeyboardSwitchHelper.bind(emojiRoot, text_content_edit, emojiBtn, emojiFl);
    }

    private void initRv() {
        // Three columns, so picked images fill the grid three per row.
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.addItemDecoration(new CommonItemDecoration(10, 10, 0, 20));
        rv.setAdapter(adapter);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        text_content_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only length is checked, so text made of spaces still enables sending.
                if (s.length() == 0) {      //如果内容为空则不能点击发送
                    send_btn.setEnabled(false);
                } else {
                    send_btn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:        //返回
                finish();
                break;
            case R.id.common_bar_button:     //发送动态
                // The chosen path depends only on whether any image is picked, not on the text.
                if (imageList.size() > 0) {  //如果选择了图片
                    issueDynamic();    //先获取七牛token
                } else {           //如果没有选择图片
                    issueConAndPic();  //直接发送动态
                }
                break;
        }
    }

    /**
     * 已选择图片,发表动态
     */
    private void issueDynamic() {
        // The post goes ahead only on a body with non-null data and state 0. A null body, another
        // state, or a network failure does nothing and shows no message.
        RetrofitUtils.getIMGoldBird().getQiNiuToken("mbirdshopapp").enqueue(new Callback<QiNiuToken>() {
            @Override
            public void onResponse(Call<QiNiuToken> call, Response<QiNiuToken> response) {
                QiNiuToken body = response.body();
                if (body != null && body.getData() != null && body.getState() == 0) {
                    String qiniuToken = body.getData().getQiniu_token();
                    uploadPicture(qiniuToken);
                }
            }

            @Override
            public void onFailure(Call<QiNiuToken> call, Throwable t) {

            }
        });
    }

    /**
     * 上传图片到七牛
     *
     * @param qiniuToken
     */
    private void uploadPicture(String qiniuToken) {
        // With these settings, files over 1 MB are uploaded in 512 KB chunks, and smaller files go
        // up in a single request.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .responseTimeout(60)          // 服务器响应超时
                .zone(FixedZone.zone2)
                .build();

        // A fresh list per run keeps keys from an earlier attempt from counting toward this one.
        picNameList = new ArrayList<>();
        UploadManager uploadManager = new UploadManager(config);
        for (int i = 0; i < imageList.size(); i++) {
            String filePath;
            // The compressed copy is uploaded when one exists; otherwise the original path is
            // used.
            if (imageList.get(i).isCompressed()) {
                filePath = imageList.get(i).getCompressPath();
            } else {
                filePath = imageList.get(i).getPath();
            }
            //加上序号,避免同一毫秒内生成相同的文件名
            String key = "Community" + System.currentTimeMillis() + i;
            // All uploads are started in this loop without waiting, so they may finish in any
            // order, and each reports through its own handler.
            uploadManager.put(filePath, key, qiniuToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    // Only successes add a key. If any upload fails, the count never reaches
                    // imageList.size() in this run and the post is not sent.
                    if (info.isOK()) {
                        //图片上传成功,添加到集合中
                        picNameList.add(key);
                        // Example: with three images, whichever successful completion brings the
                        // list to three entries triggers the post.
                        if (picNameList.size() == imageList.size()) {
                            //图片全部上传完毕
                            issueConAndPic();
                        }
                    }
                }
            }, null);
        }
    }

    /**
     * 发表动态,有图片时附带上传后的图片名称
     */
    private void issueConAndPic() {
        Map<String, String> map = new HashMap<>();
        // The text is sent exactly as typed, with no trimming.
        map.put("content", text_content_edit.getText().toString());

        if (imageList.size() > 0) {  //如果有图片
            String images = "";
            // Keys are joined with "|" and no trailing separator: ["a","b","c"] becomes "a|b|c",
            // and a single key is sent alone.
            for (int i = 0; i < picNameList.size(); i++) {
                if (i == picNameList.size() - 1) {
                    images += picNameList.get(i);
                } else {
                    images += picNameList.get(i) + "|";
                }
            }
            map.put("images",images);
        }

        RetrofitUtils.getIMGoldBird().issueDynamic(map).enqueue(new Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode body = response.body();
                // On state 0 the user sees a toast, the caller receives result code 1006, and the
                // screen closes. Any other state or a null body leaves the screen open and silent.
                if(body != null && body.getState() == 0){
                    ToastUtils.showShort(IssueActivity.this,"发表成功");
                    setResult(1006);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {
                // Only transport failures reach here, and they show the no-internet message.
                ToastUtils.showShort(IssueActivity.this,getString(R.string.no_internet_toast));
            }
        });
    }

    /**
     * 显示底部拍照或相册对话框popupwindow
     */
    private void showSelectorPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.picture_selector_popup_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.picture_selector_popup_root);
        // The edit text serves only as the anchor that supplies the window; the popup sits at the
        // bottom edge.
        popupWindow.showAtLocation((View) findViewById(R.id.issue_edit), Gravity.BOTTOM, 0, 0);
        // Dims the window behind the popup while it is shown.
        SystemUtils.setWindowBgToDim(this, popupWindow);

            /*
        菜单项点击跳转到相册
         */
        TextView first_tv = (TextView) contentView.findViewById(R.id.picture_selector_popup_first);
        first_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selector is capped at the remaining slots, for example 4 picked leaves room
                // for at most 5 more.
                PictureSelectorUtils.createPictureSelector(IssueActivity.this, 9 - imageList.size(), 0);
                popupWindow.dismiss();
            }
        });

            /*
        菜单项点击跳转到拍照
         */
        TextView second_tv = (TextView) contentView.findViewById(R.id.picture_selector_popup_second);
        second_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android 6.0 the camera permission is granted at install, so the camera
                // opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {     //6.0以前不需要动态获取权限
                    PictureSelectorUtils.createSinglePhoto(IssueActivity.this); //拍照
                } else {        //6.0及以上
                    if (ContextCompat.checkSelfPermission(IssueActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When permission is missing, this tap only asks for it and no photo is
                        // taken.
                        ActivityCompat.requestPermissions(IssueActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                    } else {
                        PictureSelectorUtils.createSinglePhoto(IssueActivity.this);
                    }
                }
                // The popup closes on every branch, including the permission request.
                popupWindow.dismiss();
            }
        });
            /*
        菜单项点击取消按钮
         */
        TextView cancle_tv = (TextView) contentView.findViewById(R.id.picture_selector_popup_cancle);
        cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 使编辑框获取焦点并显示键盘
     *
     * @param editText
     */
    private void showInputManager(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // Registered once here, so keyboard tracking starts with the first layout pass.
        issueRoot.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        //显示键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and imageList is left unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both request codes are handled the same way: new results are appended after
                // existing ones and the whole grid is redrawn.
                case 1001:
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    imageList.addAll(list);
                    adapter.setList(imageList);
                    adapter.notifyDataSetChanged();
                    break;
                case 1002:
                    List<LocalMedia> list1 = PictureSelector.obtainMultipleResult(data);
                    imageList.addAll(list1);
                    adapter.setList(imageList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //判断窗口可见区域大小
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //屏幕高度与可见高度之差大于屏幕高度的五分之一时,视为键盘弹出
            int heightDifference = SystemUtils.getScreenHeight() - (r.bottom - r.top);
            boolean isKeyboardShowing = heightDifference > SystemUtils.getScreenHeight() / 5;
            if (isKeyboardShowing) {
                //键盘弹出
                emojiRoot.setGravity(ViewGroup.GONE);
                emojiRoot.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiRoot.getLayoutParams();
                // Clears the bottom margin that the emoji-panel branch may have set, since the
                // keyboard now takes that space.
                params.setMargins(0, 0, 0, 0);
            } else {
                // With the keyboard closed and no emoji panel showing, the whole area is hidden
                // and the emoji toggle is unchecked so its state matches.
                if (emojiFl.getVisibility() == View.GONE) {   //表情包未显示，去掉底部空白
                    emojiRoot.setVisibility(View.GONE);
                    emojiBtn.setChecked(false);
                } else {      //表情框被选中，保留底部空白
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiRoot.getLayoutParams();
                    // While the emoji panel is open, a bottom margin equal to the panel height
                    // keeps the content above it.
                    params.setMargins(0, 0, 0, emojiFl.getLayoutParams().height);
                    emojiRoot.setLayoutParams(params);
                }
            }
        }
    };


}
