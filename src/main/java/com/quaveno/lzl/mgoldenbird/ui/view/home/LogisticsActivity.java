/*
 * Loads the tracking steps for the order number in the "order_sn" extra and shows them in a list
 * topped by a courier header. initRv builds the item adapter over the shared data list but does
 * not attach it to the RecyclerView. The success callback in LoadData appends the steps to that
 * list, then addHeader wraps the adapter with a header view and sets the wrapper on the
 * RecyclerView. The list therefore stays empty until a response arrives with state 0, and any
 * other outcome leaves it blank with no message.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.LogisticsBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description:物流信息
 */
public class LogisticsActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private RecyclerView rv;
    /**
     * Inner item adapter; it is never set on the RecyclerView directly, only through the header
     * wrapper.
     */
    private CommonAdapter adapter;

    /**
     * List shared by reference with the adapter; the network callback appends to it, and the
     * adapter reads it.
     */
    private List<LogisticsBean.DataBeanX.DataBean> data = new ArrayList<>();
    /**
     * Created anew in addHeader on each successful load, wrapping the item adapter.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);

        initView();
        initRv();
        LoadData();
        setListener();

    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        TextView title = (TextView) findViewById(R.id.common_bar_title);
        title.setText(R.string.logistics_information);

        rv = (RecyclerView) findViewById(R.id.order_detail_recyclerview);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Binds one tracking step, its description and time, into each row of
        // logistics_information_layout.
        adapter = new CommonAdapter<LogisticsBean.DataBeanX.DataBean>(this, R.layout.logistics_information_layout, data) {
            @Override
            protected void convert(ViewHolder holder, LogisticsBean.DataBeanX.DataBean dataBean, int position) {

                TextView contentTv = holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());
                TextView timeTv = holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());

                // Only the item at position 1 gets the location icon and darker text; every other
                // item, a recycled one too, gets the lighter icon and colour.
                ImageView imageView = holder.getView(R.id.logistics_information_image);
                if (position == 1) {
                    imageView.setImageResource(R.drawable.home_icon_wuliu_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                } else {
                    imageView.setImageResource(R.drawable.mall_querendingan_icon_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                }

            }
        };
    }

    private void LoadData() {
        // The order number comes from the intent, so the caller must supply "order_sn"; the
        // request runs asynchronously.
        RetrofitUtils.getIMGoldBird().getOrderLogisticsInfo(getIntent().getStringExtra("order_sn")).enqueue(new retrofit2.Callback<LogisticsBean>() {
            @Override
            public void onResponse(Call<LogisticsBean> call, Response<LogisticsBean> response) {
                LogisticsBean logisticsBean = response.body();
                if (logisticsBean != null) {
                    // Only state 0 fills the list; any other state, or a null body, shows nothing.
                    if (logisticsBean.getState() == 0) {
                        // Steps are appended in the order the server returns them.
                        data.addAll(logisticsBean.getData().getData());
                        //头部
                        addHeader(logisticsBean.getData());
                        // Refreshes the inner adapter after the data list changes.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // A network failure is ignored, leaving the screen empty with no message.
            @Override
            public void onFailure(Call<LogisticsBean> call, Throwable t) {

            }
        });
    }

    private void addHeader(LogisticsBean.DataBeanX dataBeanX) {
        // The wrapper shows the header view as the first row, ahead of the adapter's items.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);

        // Inflated with no parent, then handed to the wrapper to place in the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.logistics_information_head_layout, null);

        RatioImageView headImage = (RatioImageView) headerView.findViewById(R.id.logistics_information_head_logo);
        ImageUtils.loadImage(headImage,dataBeanX.getLogo());
        TextView companyTv = (TextView) headerView.findViewById(R.id.logistics_information_head_express_company);
        companyTv.setText(dataBeanX.getPost_ch_name());
        TextView numTv = (TextView) headerView.findViewById(R.id.logistics_information_head_express_number);
        numTv.setText(dataBeanX.getNu());

        TextView telTv = (TextView) headerView.findViewById(R.id.logistics_information_head_official_mobile);
        telTv.setText(dataBeanX.getTel());


        mHeaderAndFooterWrapper.addHeaderView(headerView);
        // Attaching the wrapper here is what makes the list appear; before this call the
        // RecyclerView has no adapter.
        rv.setAdapter(mHeaderAndFooterWrapper);

    }


    private void setListener() {
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {

            case R.id.common_bar_back:
                finish();
                break;
        }
    }
}
