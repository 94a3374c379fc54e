/*
 * Shows a profile screen for the user whose id comes in the "user_id" intent extra. onCreate binds
 * the views, requests that user's info over the network, then wires up the back row and the
 * articles row. When the response has state 0, its data fills the avatar, the background image,
 * name, grade, sex, address, team count, mobile and wechat fields. A transport or parse failure
 * shows a toast instead. Tapping the articles row opens UserIssueActivity for the same id.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.base.LucencyNoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.UserIssueActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户详细信息
 */

public class UserMsgActivity extends LucencyNoActionBarActivity implements View.OnClickListener {

    /**
     * 基本信息
     */
    private RelativeLayout back_rl;
    private ImageView headview;
    private ImageView bg_image;
    private TextView ninkname;
    private TextView grade_tv;
    private TextView sex_tv;
    private TextView address_tv;
    private RelativeLayout issue_root;

    /**
     * 详细信息
     */
    private TextView team_number_tv;
    private TextView wechat_tv;
    private TextView mobile_tv;

    /**
     * 参数
     */
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg_layout);
        // The id is -1 when no extra is supplied. It is still sent to getUserInfo and passed on to
        // UserIssueActivity unchanged.
        user_id = getIntent().getIntExtra("user_id",-1);
        // initView has to run first, because setListener uses back_rl and issue_root and the
        // response callback writes into the other views.
        initView();
        loadData();
        setListener();
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        issue_root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_msg_back:
                finish();
                break;
            case R.id.user_msg_issue_rl:
                // 用户所有的文章
                Intent intent = new Intent(UserMsgActivity.this,UserIssueActivity.class);
                // Forwards the id exactly as received, including -1.
                intent.putExtra("user_id",user_id);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initView() {
        back_rl = findViewById(R.id.user_msg_back);
        headview = findViewById(R.id.user_msg_headview);
        bg_image = findViewById(R.id.user_msg_bg);
        ninkname = findViewById(R.id.user_msg_nickname);
        sex_tv = findViewById(R.id.user_msg_sex);
        address_tv = findViewById(R.id.user_msg_address);
        issue_root = findViewById(R.id.user_msg_issue_rl);
        team_number_tv = findViewById(R.id.user_msg_number);
        wechat_tv = findViewById(R.id.user_msg_wechat);
        mobile_tv = findViewById(R.id.user_msg_phonenumber);
        grade_tv = findViewById(R.id.user_msg_grade);
    }

    private void loadData() {
        // The call is asynchronous. On Android, Retrofit delivers onResponse and onFailure on the
        // main thread, so setData can touch views directly.
        RetrofitUtils.getIMGoldBird()
                .getUserInfo(user_id)
                .enqueue(new Callback<UserInfo>() {
                    @Override
                    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                        UserInfo body = response.body();
                        // A null body (for example an HTTP error status) or a non-zero state is
                        // ignored silently and leaves the views as laid out. Only failures routed
                        // to onFailure produce the toast.
                        if (body!=null){
                            if (body.getState() == 0){
                                setData(body.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserInfo> call, Throwable t) {
                        // The same no-internet text appears for any Throwable, including a
                        // response that cannot be converted.
                        ToastUtils.showShort(UserMsgActivity.this,getString(R.string.no_internet_toast));
                    }
                });
    }

    private void setData(UserInfo.DataBean body) {
        // 头像
        ImageUtils.setCircleImage(headview,body.getAvatar());
        // 高斯背景
        ImageUtils.setGaoSiImage(bg_image,body.getAvatar());
        ninkname.setText(body.getName());
        // 等级
        grade_tv.setText(MBirdUtils.getGradeNameByCode(body.getUser_level_id()));
        sex_tv.setText(body.getSex());
        // Province, city and district are joined with no separator. A null part is rendered as the
        // text "null" by Java string concatenation.
        address_tv.setText(body.getProvince()+ body.getCity()+body.getDistrict());
        // The count is 0 when level_list is null, otherwise its size plus one, because the +1 sits
        // inside the false branch. Three entries show "团队总人数:4人", and an empty list shows 1.
        team_number_tv.setText("团队总人数:"+(body.getLevel_list() == null?0:body.getLevel_list().size()+1)+"人");
        mobile_tv.setText(body.getMobile());
        wechat_tv.setText(body.getWechat());
    }

}
