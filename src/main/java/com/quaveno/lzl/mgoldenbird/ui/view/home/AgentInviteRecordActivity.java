/*
 * Shows the invite records as a paged list in a RecyclerView inside a SmartRefreshLayout. loadData
 * fetches the page held in page. A state 0 response stores last_page in totalPage and either
 * replaces the rows (page 1) or appends them. A state 1 response installs a wrapper adapter whose
 * footer is an empty-state view. Pull-to-refresh resets page to 1, load-more advances it until
 * totalPage, and each response or failure closes both refresh indicators. Tapping a row opens
 * InviteRecordDetailActivity for a result, and the review state it returns is written back into
 * that row.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.InviteRecordBean;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邀请记录(伙伴申请记录)
 */

public class AgentInviteRecordActivity extends WhiteStatusBarActivity implements View.OnClickListener {

    /**
     * title
     */
    private RelativeLayout back_rl;

    /**
     * recyclerview
     */
    private RecyclerView rv;
    // 底部布局
    private View footerView;
    // 刷新
    private SmartRefreshLayout refresh;
    // 适配器
    private CommonAdapter adapter;
    // 表头
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * 请求参数
     */
    private List<InviteRecordBean.DataBean.ListBean> data = new ArrayList<>();
    /**
     * page is the page asked for, and decides whether a response replaces the list and whether
     * load-more may fire again. totalPage is overwritten by last_page on every state-0 response.
     */
    private int page = 1;       // 当前页
    private int totalPage = 1;  // 总页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_record_layout);
        initView();
        initRv();
        loadData();
        setListener();
    }

    /**
     * page is read when the response arrives, not captured at request time. The page==1 test
     * therefore uses whatever page holds at that moment.
     */
    private void loadData() {
        RetrofitUtils.getIMGoldBird()
                .getAgentInviteRecord(page)
                .enqueue(new Callback<InviteRecordBean>() {
                    @Override
                    public void onResponse(Call<InviteRecordBean> call, Response<InviteRecordBean> response) {
                        InviteRecordBean body = response.body();
                        if (body!=null){
                            if (body.getState() == 0){
                                // For state 0, getData() is dereferenced without a null check.
                                totalPage = body.getData().getLast_page();
                                // Clearing only for page 1 makes a refresh replace the list while
                                // later pages append to it.
                                if (page == 1){
                                    data.clear();
                                }
                                // Once an empty-state footer exists, later rows hide it, but the
                                // wrapper stays as rv's adapter around the same inner adapter.
                                if (mHeaderAndFooterWrapper !=null && footerView!=null){
                                    footerView.setVisibility(View.GONE);
                                }
                                data.addAll(body.getData().getList());
                            }
                            // Each state 1 response builds a new wrapper and footer around the
                            // same adapter and data list, and makes that wrapper rv's adapter.
                            // data is not cleared on this path.
                            if (body.getState() == 1){
                                // 设置footerview
                                mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                                // 底部布局
                                footerView = LayoutInflater.from(AgentInviteRecordActivity.this).inflate(R.layout.no_data_layout,null);
                                // MATCH_PARENT in both directions lets the footer take the full
                                // list area.
                                footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
                                ImageView image = footerView.findViewById(R.id.no_data_image);
                                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(AgentInviteRecordActivity.this,R.anim.rotate_back_anim);
                                image.startAnimation(animationSet);
                                ((TextView)footerView.findViewById(R.id.no_data_tv)).setText(R.string.no_invite_record_data);
                                mHeaderAndFooterWrapper.addFootView(footerView);
                                rv.setAdapter(mHeaderAndFooterWrapper);
                            }
                            // rv.getAdapter() is either the plain adapter or the latest wrapper,
                            // so one notify covers both. It also runs for states other than 0 and
                            // 1, and those still finish the indicators as successful.
                            rv.getAdapter().notifyDataSetChanged();
                            // Both indicators are finished whichever gesture started the load, and
                            // finishing one that is not active is harmless to the user.
                            refresh.finishRefresh(true);
                            refresh.finishLoadMore(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<InviteRecordBean> call, Throwable t) {
                        // Marks both indicators as failed. data keeps its rows, and the page
                        // that failed is asked for again by the next load-more.
                        if (page > 1) {
                            // Page 1 is never decremented. For example, a failed page 3 leaves
                            // page at 2.
                            page--;
                        }
                        refresh.finishRefresh(false);
                        refresh.finishLoadMore(false);
                    }
                });
    }

    private void initView() {
        back_rl = findViewById(R.id.white_bar_back);
        ((TextView)findViewById(R.id.white_bar_title)).setText(R.string.invite_record);
        rv = findViewById(R.id.invite_record_recyclerview);
        refresh = findViewById(R.id.invite_record_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(AgentInviteRecordActivity.this));
        rv.addItemDecoration(new CommonItemDecoration(0,0,40,0));
        // The adapter keeps a reference to the data field. Rows added or changed in data appear
        // after the next notify on whichever adapter rv holds.
        adapter = new CommonAdapter<InviteRecordBean.DataBean.ListBean>(this,R.layout.invite_record_rv_item_layout,data) {
            @Override
            protected void convert(ViewHolder holder, InviteRecordBean.DataBean.ListBean listBean, final int position) {

                holder.setText(R.id.invite_agent_grade_tv,MBirdUtils.getGradeNameByCode(listBean.getUser_level_id()));
                holder.setText(R.id.invite_agent_name_tv,listBean.getName());
                holder.setText(R.id.invite_agent_authorization_code_tv,listBean.getMobile());
                holder.setText(R.id.invite_agent_state_tv,MBirdUtils.getInviteStateByCode(listBean.getIs_shenhe()));

                // A fresh listener is set on every bind, so it captures the bean and position of
                // the row currently shown.
                holder.getConvertView().setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // 跳转详情页
                        Intent intent = new Intent(AgentInviteRecordActivity.this,InviteRecordDetailActivity.class);
                        // 申请等级 > 2 才能审核 其他只能查看
                        intent.putExtra("shenhe_state",(Integer.parseInt(listBean.getUser_level_id())>2)?listBean.getIs_shenhe():-1);
                        intent.putExtra("invite_record_info",listBean);
                        // The row's index in data travels out with the intent and comes back under
                        // the same key, so onActivityResult can find the row.
                        intent.putExtra("message_click_index",position);
                        // 1016 is the request code matched in onActivityResult.
                        startActivityForResult(intent,1016);
                    }
                });

            }
        };
        rv.setAdapter(adapter);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        // 刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Setting page back to 1 makes the next response clear data before adding rows.
                page = 1;
                refresh.finishLoadMore(true);
                // Re-enables load-more after an earlier setNoMoreData(true) from reaching the last
                // page.
                refresh.setNoMoreData(false);
                loadData();
            }
        });
        // 加载
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with page 2 and totalPage 3, page 3 is requested; at page 3,
                // no-more-data is shown. totalPage starts at 1, so a load-more before the first
                // response also shows no-more-data.
                if (page < totalPage){
                    page++;
                    loadData();
                }else {
                    refresh.finishLoadMore();
                    refresh.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.white_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen's request code are handled, and only when it returns
        // RESULT_OK.
        if (requestCode == 1016 && resultCode==RESULT_OK){
            // 更新数据
            int pos = data.getIntExtra("message_click_index",-1);
            int is_shenhe = data.getIntExtra("message_shenhe_state",0);
            // -1 means the extra was missing, and then no row is changed.
            if (pos != -1){
                // 需要修改数据模型
                this.data.get(pos).setIs_shenhe(is_shenhe);
                // The wrapper only adds a footer after the rows, so pos addresses the same item
                // whether rv holds the adapter or a wrapper.
                rv.getAdapter().notifyItemChanged(pos);
            }
        }
    }

}
