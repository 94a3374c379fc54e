/*
 * Lets an agent ask for a higher grade. onCreate fetches every grade into data and shows them in a
 * list under a fixed header row. Tapping the grade row opens a popup that lists only grades whose
 * level number is below the user's stored level, since level 1 is treated as the top. Picking one
 * stores its level in upGrade and shows its name. The confirm button sends upGrade to the server;
 * on success it lowers the cached user level id by one and closes the screen.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.AgentGradeInfo;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentUpActivity extends WhiteStatusBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TextView grade_tv;
    private Button confirmBtn;

    private RecyclerView rv;
    private RelativeLayout grade_root;
    /**
     * All grades from the server; the main list shows all of them, and the popup shows a filtered
     * copy.
     */
    private List<AgentGradeInfo.DataBean.ListBean> data = new ArrayList<>();
    private ImageView down_arrows_image;

    private CommonAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * Set from the stored user level each time the popup opens; a value of -1 selects the branch
     * that lists every grade.
     */
    private int userLevel = -1;


    //申请的等级
    private int upGrade = -1;

    /**
     * Cache that holds the UserInfo object under the key user_info; confirmUpGrade reads it and
     * writes it back.
     */
    private ACache aCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(AgentUpActivity.this);
        setContentView(R.layout.activity_agent_up);
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.white_bar_back);
        TextView white_title_tv = findViewById(R.id.white_bar_title);
        white_title_tv.setText(R.string.agent_upgrade);
        rv = findViewById(R.id.agent_up_recyclerview);
        grade_root = findViewById(R.id.agent_up_upgrade_rl);
        down_arrows_image = findViewById(R.id.agent_up_arrows_image);
        grade_tv = findViewById(R.id.agent_up_upgrade_tv);
        confirmBtn = findViewById(R.id.agent_up_confirm_button);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(AgentUpActivity.this));
        // Each row shows a grade's level name and amount in the same item layout the header row
        // uses.
        adapter = new CommonAdapter<AgentGradeInfo.DataBean.ListBean>(AgentUpActivity.this, R.layout.lower_price_expandable_child_layout, data) {
            @Override
            protected void convert(ViewHolder holder, AgentGradeInfo.DataBean.ListBean listBean, int position) {
                holder.setText(R.id.lower_price_expandable_child_grade, listBean.getLevel_name());
                holder.setText(R.id.lower_price_expandable_child_price, listBean.getAmount());
            }
        };
        // The wrapper puts the header ahead of the adapter's rows, so the wrapper, not the inner
        // adapter, is what the RecyclerView gets.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        // The header is inflated from the same item layout so its two columns line up with the
        // data rows, and it is filled with the column titles.
        View headerView = LayoutInflater.from(AgentUpActivity.this).inflate(R.layout.lower_price_expandable_child_layout, null);
        ((TextView) headerView.findViewById(R.id.lower_price_expandable_child_grade)).setText(R.string.grade);
        ((TextView) headerView.findViewById(R.id.lower_price_expandable_child_price)).setText(R.string.price_sum);

        mHeaderAndFooterWrapper.addHeaderView(headerView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void loadData() {
        RetrofitUtils.getIMGoldBird().getAgentGradeInfo().enqueue(new Callback<AgentGradeInfo>() {
            @Override
            public void onResponse(Call<AgentGradeInfo> call, Response<AgentGradeInfo> response) {
                AgentGradeInfo info = response.body();
                if (info != null) {
                    if (info.getState() == 0) {
                        data.addAll(info.getData().getList());
                        // rv.getAdapter() returns the header wrapper set in initRv, so the wrapper
                        // is the one notified.
                        rv.getAdapter().notifyDataSetChanged();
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
        grade_root.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.white_bar_back:
                finish();
                break;
            case R.id.agent_up_upgrade_rl:
                showUpgradePop();
                break;
            case R.id.agent_up_confirm_button:
                // upGrade stays -1 until a grade is picked in the popup, so confirming without a
                // choice only shows a toast.
                if (upGrade == -1) {
                    Toast.makeText(this, R.string.please_select_up_grade, Toast.LENGTH_SHORT).show();
                } else {
                    confirmUpGrade();
                }
                break;
        }
    }

    private void confirmUpGrade() {
        // Sends the chosen level number. A null body is ignored, a non-zero state shows the
        // server's message, and a network failure shows the no-internet toast.
        RetrofitUtils.getIMGoldBird().agentUpGrade(upGrade).enqueue(new Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode backCode = response.body();
                if (backCode != null) {
                    if (backCode.getState() == 0) {
                        // On state 0, the cached UserInfo is rewritten before the screen closes;
                        // each nested check skips the update if the cache entry, its state or its
                        // level id is missing.
                        UserInfo userInfo = (UserInfo) aCache.getAsObject("user_info");
                        if (userInfo != null) {
                            if (userInfo.getState() == 0) {
                                if (!userInfo.getData().getUser_level_id().isEmpty()) {
                                    // The level id goes down by one with 1 as the floor: "4"
                                    // becomes "3", and "1" stays "1". It is stored back as a
                                    // string.
                                    int level_id = Integer.parseInt(userInfo.getData().getUser_level_id());
                                    if (level_id > 1) {
                                        level_id = level_id - 1;
                                    }
                                    userInfo.getData().setUser_level_id(level_id + "");
                                    aCache.put("user_info", userInfo);
                                }
                            }
                        }
                        // The success toast and finish run even when the cache update was skipped.
                        ToastUtils.showShort(AgentUpActivity.this, "提交成功，等待审核！");
                        finish();
                    } else {
                        ToastUtils.showShort(AgentUpActivity.this, backCode.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {
                ToastUtils.showShort(AgentUpActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }

    private void showUpgradePop() {
        List<AgentGradeInfo.DataBean.ListBean> gradeList = new ArrayList<>();
        //获取用户 等级
        userLevel = Integer.parseInt(SharedUtils.getUserLevel());
        // Level 1 is treated as the highest grade, so only a toast shows and no popup opens.
        if (userLevel == 1) {
            Toast.makeText(AgentUpActivity.this, R.string.max_grade, Toast.LENGTH_SHORT).show();
        } else {
            //若其他等级，则显示低等级的
            if (userLevel != -1) {
                // Keeps grades with a smaller level number: for user level 3, levels 1 and 2 are
                // listed, and 3 and above are not.
                for (int i = 0; i < data.size(); i++) {
                    if (Integer.parseInt(data.get(i).getLevel()) < userLevel) {
                        gradeList.add(data.get(i));
                    }
                }
            } else {
                //添加全 部 等级,异常时
                gradeList.addAll(data);
            }
            View optionsView = LayoutInflater.from(AgentUpActivity.this).inflate(R.layout.pop_up_grade_select_layout, null);
            // Width and offsets are design sizes scaled through SystemUtils; the negative x offset
            // moves the popup left of the arrow image.
            final CommonPopupWindow popupWindow = new CommonPopupWindow(AgentUpActivity.this, optionsView, R.id.pop_up_grade_select_root);
            popupWindow.setWidth(SystemUtils.getSmartScaleWidthPx(243));
            popupWindow.setAnimationStyle(R.style.community_add_scale_style);
            popupWindow.showAsDropDown(down_arrows_image, SystemUtils.getSmartScaleWidthPx(-189), SystemUtils.getSmartScaleWidthPx(24));

            ImageView yyImage = optionsView.findViewById(R.id.pop_up_grade_select_yy);
            ViewGroup.LayoutParams params = yyImage.getLayoutParams();
            // The image is sized to the rows: 111 scaled units per grade plus 12. For example, 2
            // grades give 2 × 111 + 12 = 234 units.
            params.height = gradeList.size() * SystemUtils.getSmartScaleHeightPx(111) + SystemUtils.getSmartScaleHeightPx(12);
            yyImage.setLayoutParams(params);

            RecyclerView gradeRv = optionsView.findViewById(R.id.pop_up_grade_select_recyclerview);
            gradeRv.setLayoutManager(new LinearLayoutManager(AgentUpActivity.this));

            // This local adapter is separate from the adapter field, which this method leaves
            // unchanged.
            CommonAdapter<AgentGradeInfo.DataBean.ListBean> adapter = new CommonAdapter<AgentGradeInfo.DataBean.ListBean>(AgentUpActivity.this, R.layout.pop_up_grade_select_rv_item, gradeList) {
                @Override
                protected void convert(ViewHolder holder, final AgentGradeInfo.DataBean.ListBean itemBean, int position) {
                    TextView tv = ((TextView) holder.getView(R.id.pop_up_grade_select_tv_item_tv));
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    // Row height uses the same 111 units as the image height above, so the image
                    // and the rows stay the same size.
                    params.height = SystemUtils.getSmartScaleHeightPx(111);
                    tv.setLayoutParams(params);

                    tv.setGravity(Gravity.CENTER);
                    tv.setText(itemBean.getLevel_name());
                    // A tap shows the grade name in grade_tv, saves its level in upGrade for the
                    // confirm button, then closes the popup.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            grade_tv.setText(itemBean.getLevel_name());
                            //获取申请等级的等级码
                            upGrade = Integer.parseInt(itemBean.getLevel());
                            popupWindow.dismiss();
                        }
                    });
                }
            };
            gradeRv.setAdapter(adapter);
        }
    }
}
