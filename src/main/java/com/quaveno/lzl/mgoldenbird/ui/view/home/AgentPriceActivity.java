/*
 * Shows agent goods prices as an expandable list. onCreate builds the adapter over two empty
 * lists, attaches it to the list view, then asks the server for prices at the stored user level.
 * When the reply has state 0, each returned entry becomes a group and its proxy_price list becomes
 * that group's children at the same index, and the adapter is told to redraw. The back bar closes
 * the screen.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.LowerPriceExpandableAdapter;
import com.quaveno.lzl.mgoldenbird.bean.entity.LowerPriceBean;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentPriceActivity extends WhiteStatusBarActivity implements View.OnClickListener {
    private LowerPriceExpandableAdapter adapter;
    private TextView title_tv;

    private ExpandableListView mExpandLv;
    private RelativeLayout back_rl;
    /**
     * The adapter is built over this list and childList in onCreate; both are later only appended
     * to, never reassigned.
     */
    private List<LowerPriceBean.DataBean.ListBean> groupList = new ArrayList<>();
    /**
     * childList.get(i) holds the children of groupList.get(i), so the two lists must grow
     * together.
     */
    private List<List<LowerPriceBean.DataBean.ListBean.ProxyPriceBean>> childList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lower_agent_price);
        // Created before initExpandLv, which attaches it, and before loadData, whose callback
        // calls notifyDataSetChanged on it.
        adapter = new LowerPriceExpandableAdapter(AgentPriceActivity.this, groupList, childList);
        initView();
        initExpandLv();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.white_bar_back);
        title_tv = findViewById(R.id.white_bar_title);
        title_tv.setText(R.string.agent_price);
        mExpandLv = findViewById(R.id.lower_agent_price_expandablelistview);
    }

    private void initExpandLv() {
        //去掉系统自带箭头
        mExpandLv.setGroupIndicator(null);
        mExpandLv.setAdapter(adapter);
    }

    private void loadData() {
        // The call is asynchronous, so the list stays empty until onResponse runs; a null body or
        // a state other than 0 leaves it unchanged.
        RetrofitUtils.getIMGoldBird().getAgentGoodsPrice(SharedUtils.getUserLevel()).enqueue(new Callback<LowerPriceBean>() {
            @Override
            public void onResponse(Call<LowerPriceBean> call, Response<LowerPriceBean> response) {
                LowerPriceBean priceBean = response.body();
                if (priceBean != null) {
                    if (priceBean.getState() == 0) {
                        groupList.addAll(priceBean.getData().getList());
                        // Assumes groupList was empty before the addAll above, so index i walks
                        // groupList and the response list together; for example, 3 groups give 3
                        // child lists.
                        for (int i = 0; i < groupList.size(); i++) {
                            childList.add(priceBean.getData().getList().get(i).getProxy_price());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<LowerPriceBean> call, Throwable t) {

            }
        });
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.white_bar_back:
                finish();
                break;
        }
    }
}
