/*
 * Lets the current agent pick a level to share and then opens the share-link screen for it.
 * onCreate reads the stored user level and the cached user info to fill the header, and fetches
 * the agent level list into data. The grade popup copies that list into its own rows; tapping a
 * row sets share_grade_tv and shareLevel. The share button is refused while share_grade_tv is
 * empty, otherwise it passes shareLevel to ShareLinkActivity. The title-bar button opens
 * AgentInviteRecordActivity.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.AgentGradeInfo;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 代理人加盟(邀请自己的下级)
 */

public class AgentJoinActivity extends WhiteStatusBarActivity implements View.OnClickListener {

    /**
     * title
     */
    private RelativeLayout back_rl;
    private Button invite_record_btn;

    private Button share_link_btn;

    private TextView share_grade_tv;
    private RelativeLayout share_root;
    private ImageView down_arrows_image;

    private TextView gradeTv;           // 用户等级
    private TextView nameTv;            // 用户名
    private TextView authTv;            // 授权码
    private TextView stateTv;           // 用户状态

    // 缓存用户信息
    private ACache aCache;
    // 当前用户等级
    private int userLevel = -1;
    // 代理等级列表
    private List<AgentGradeInfo.DataBean.ListBean> data = new ArrayList<>();

    // 分享等级id
    private int shareLevel = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_join_layout);
        // aCache must be set here, before initUserInfo reads from it.
        aCache = ACache.get(AgentJoinActivity.this);
        // The stored level must parse as an int, or onCreate throws. Its parsed value only
        // decides, in showUpgradePop, whether the popup lists any rows.
        userLevel = Integer.parseInt(SharedUtils.getUserLevel());
        initView();
        initUserInfo();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.white_bar_back);
        ((TextView)findViewById(R.id.white_bar_title)).setText(R.string.dailijiameng);
        invite_record_btn = findViewById(R.id.white_bar_button);
        // The shared title-bar button is relabelled and shown here, and onClick treats it as the
        // record entry.
        invite_record_btn.setText(R.string.record);
        invite_record_btn.setTextColor(ContextCompat.getColor(AgentJoinActivity.this,R.color.color_128181));
        invite_record_btn.setVisibility(View.VISIBLE);

        share_link_btn = findViewById(R.id.invite_agent_share_link_button);

        share_grade_tv = findViewById(R.id.invite_agent_share_grade_tv);
        share_root = findViewById(R.id.invite_agent_share_grade_root);
        down_arrows_image = findViewById(R.id.invite_agent_share_grade_arrows_image);

        gradeTv = findViewById(R.id.invite_agent_grade_tv);
        nameTv = findViewById(R.id.invite_agent_name_tv);
        authTv = findViewById(R.id.invite_agent_authorization_code_tv);
        stateTv = findViewById(R.id.invite_agent_state_tv);
    }

    private void initUserInfo() {
        // The cached "user_info" object may be absent. When it is absent or its state is not 0,
        // the header views keep their layout text.
        UserInfo userInfo = (UserInfo ) aCache.getAsObject("user_info");
        if (userInfo!=null && userInfo.getState() == 0){
            // 用户等级
            gradeTv.setText(MBirdUtils.getGradeNameByCode(SharedUtils.getUserLevel()));
            nameTv.setText(userInfo.getData().getName());
            authTv.setText(userInfo.getData().getAuth_code());
        }
    }

    /**
     * Runs once, from onCreate. A popup opened before the response arrives has no rows, and
     * reopening it later picks up the list.
     */
    private void loadData() {
        RetrofitUtils.getIMGoldBird()
                .getAgentGradeInfo()
                .enqueue(new Callback<AgentGradeInfo>() {
                    @Override
                    public void onResponse(Call<AgentGradeInfo> call, Response<AgentGradeInfo> response) {
                        AgentGradeInfo info = response.body();
                        if (info!=null){
                            if (info.getState() == 0){
                                // Rows are appended without clearing, which is safe only because
                                // loadData runs once per activity.
                                data.addAll(info.getData().getList());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AgentGradeInfo> call, Throwable t) {

                    }
                });
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        invite_record_btn.setOnClickListener(this);
        share_link_btn.setOnClickListener(this);
        share_root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_agent_share_grade_root:
                // 选择等级
                showUpgradePop();
                break;
            case R.id.invite_agent_share_link_button:
                // 创建分享链接
                if (share_grade_tv.getText().toString().isEmpty()){
                    ToastUtils.showShort(AgentJoinActivity.this,getString(R.string.share_grade_not_null));
                    return;
                }
                Intent intent = new Intent(AgentJoinActivity.this,ShareLinkActivity.class);
                // shareLevel is the int parsed from the chosen row's level.
                intent.putExtra("share_grade",shareLevel);
                startActivity(intent);
                break;
            case R.id.white_bar_back:
                finish();
                break;
            case R.id.white_bar_button:
                // 邀请记录
                Intent recordIntent = new Intent(AgentJoinActivity.this,AgentInviteRecordActivity.class);
                startActivity(recordIntent);
                break;
            default:
                break;
        }
    }

    /**
     * A new popup, list copy and adapter are built on every tap, so each opening reflects the
     * current contents of data.
     */
    private void showUpgradePop() {
        List<AgentGradeInfo.DataBean.ListBean> gradeList = new ArrayList<>();
        // If userLevel is -1 the popup gets no rows. Any other value copies every fetched level,
        // whatever its number.
        if (userLevel != -1){
            for (int i=0;i<data.size();i++){
                gradeList.add(data.get(i));
            }
        }
        // 显示等级选择列表
        View optionsView = LayoutInflater.from(AgentJoinActivity.this).inflate(R.layout.pop_up_grade_select_layout,null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(AgentJoinActivity.this,optionsView,R.id.pop_up_grade_select_root);
        popupWindow.setWidth(SystemUtils.getSmartScaleWidthPx(243));
        popupWindow.setAnimationStyle(R.style.community_add_scale_style);
        // The popup drops below the arrow image, offset by scaled amounts of -189 horizontally and
        // 24 vertically.
        popupWindow.showAsDropDown(down_arrows_image,SystemUtils.getSmartScaleWidthPx(-189),SystemUtils.getSmartScaleHeightPx(24));
        // 更改yy的高度
        ImageView yyImage = optionsView.findViewById(R.id.pop_up_grade_select_yy);
        ViewGroup.LayoutParams params = yyImage.getLayoutParams();
        // The image's height follows the row count: scaled 111 per row plus scaled 12. For
        // example, 3 levels give 3 × scale(111) + scale(12).
        params.height = gradeList.size() * SystemUtils.getSmartScaleHeightPx(111) + SystemUtils.getSmartScaleHeightPx(12);
        yyImage.setLayoutParams(params);

        RecyclerView gradeRv = optionsView.findViewById(R.id.pop_up_grade_select_recyclerview);
        gradeRv.setLayoutManager(new LinearLayoutManager(AgentJoinActivity.this));
        CommonAdapter<AgentGradeInfo.DataBean.ListBean> adapter = new CommonAdapter<AgentGradeInfo.DataBean.ListBean>(AgentJoinActivity.this,R.layout.pop_up_grade_select_rv_item,gradeList) {
            @Override
            protected void convert(ViewHolder holder, final AgentGradeInfo.DataBean.ListBean listBean, int position) {
                // 点击事件
                TextView tv = holder.getView(R.id.pop_up_grade_select_tv_item_tv);
                ViewGroup.LayoutParams params1 = tv.getLayoutParams();
                // Row height uses the same scaled 111 as the per-row term in the image height, so
                // the image and the list line up.
                params1.height = SystemUtils.getSmartScaleHeightPx(111);
                tv.setLayoutParams(params1);
                tv.setText(listBean.getLevel_name());
                tv.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // 选择该等级
                        share_grade_tv.setText(listBean.getLevel_name());
                        // level must parse as an int, or the tap throws before the popup is
                        // dismissed.
                        shareLevel = Integer.parseInt(listBean.getLevel());
                        popupWindow.dismiss();
                    }
                });
            }
        };

        gradeRv.setAdapter(adapter);

    }

}
