/*
 * Shows one refused order. A header holds the consignee, address, amount, order number, time,
 * payment name and one row per goods item, and a footer holds the refusal reason. Between them is
 * a list of shipping entries bound from the data list. onCreate sets the layout, inflates the
 * header and footer views, wraps the adapter with them and then requests the details by the
 * "order_id" intent extra. A state-0 reply writes its fields into the header and footer views
 * already in the wrapper and notifies it.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.OrderDetail;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 已拒绝页面
 */
public class OrderRefuseDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    private TextView title_tv;
    private RelativeLayout back_rl;
    private RecyclerView rv;
    private CommonAdapter adapter;
    /**
     * Backing list of the inner adapter, whose rows the wrapper places after the header and before
     * the two footers.
     */
    private List<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean> data = new ArrayList<>();

    /**
     * Inflated once in initView and kept. setHeaderAndFooter writes into these same views rather
     * than inflating new ones.
     */
    private View headView, footView;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        initView();
        initRv();
        // Must follow initView and initRv, because the reply writes into headView and footView and
        // notifies mHeaderAndFooterWrapper.
        loadData();
        setListener();
    }

    private void loadData() {
        // The order id is read from the launching intent each time this runs.
        RetrofitUtils.getIMGoldBird().getOrderDetailInfo(getIntent().getStringExtra("order_id")).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail orderDetail = response.body();
                // A null body, a non-zero state or a failed call changes nothing, so the header
                // and footer keep their inflated contents.
                if (orderDetail != null && orderDetail.getState() == 0) {
                    setHeaderAndFooter(orderDetail.getData());
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {

            }
        });
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.order_detail);
        rv = (RecyclerView) findViewById(R.id.order_detail_recyclerview);
        // Both views are inflated with no parent. footView is then given explicit full-width,
        // wrap-height parameters for the list.
        headView = LayoutInflater.from(this).inflate(R.layout.order_shipments_detail_rv_head_layout, null);
        footView = LayoutInflater.from(this).inflate(R.layout.order_refuse_detail_rv_foot_layout, null);
        footView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 初始化rv
     */
    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean>(this, R.layout.logistics_information_layout, data) {
            @Override
            public void convert(ViewHolder holder, OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean dataBean, int position) {
                TextView contentTv = (TextView) holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());
                TextView timeTv = (TextView) holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());
                // The wrapper passes positions that count from the first data row, so only the
                // second shipping entry gets the location icon and the darker text colour, and
                // every other entry gets the lighter style.
                if (position == 1) {
                    holder.setImageResource(R.id.logistics_information_image, R.drawable.home_icon_wuliu_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                } else {
                    holder.setImageResource(R.id.logistics_information_image, R.drawable.mall_querendingan_icon_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                }
            }
        };
        // Footers show in the order they are added: the spacer view first, then footView with the
        // refusal reason.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        mHeaderAndFooterWrapper.addFootView(LayoutInflater.from(this).inflate(R.layout.view_f8f8f8_30px_layout, null));
        mHeaderAndFooterWrapper.addFootView(footView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void setHeaderAndFooter(final OrderDetail.DataBeanX dataBean) {
        ImageView goImage = (ImageView) headView.findViewById(R.id.confirm_order_rv_head_go);
        // INVISIBLE hides the arrow but keeps its space in the header layout.
        goImage.setVisibility(View.INVISIBLE);

        TextView consignee = (TextView) headView.findViewById(R.id.confirm_order_rv_head_name);
        consignee.setText(dataBean.getConsignee());
        TextView tel = (TextView) headView.findViewById(R.id.confirm_order_rv_head_tellphone);
        tel.setText(dataBean.getMobile());
        TextView address = (TextView) headView.findViewById(R.id.confirm_order_rv_head_address);
        // The four parts are joined with no separator, in province, city, district, street order.
        address.setText(dataBean.getProvince() + dataBean.getCity() + dataBean.getDistrict() + dataBean.getAddress());

        TextView total_amount = (TextView) headView.findViewById(R.id.order_summation_paymoney);
        total_amount.setText(dataBean.getTotal_amount());

        TextView order_sn = (TextView) headView.findViewById(R.id.order_serial_number_serial_number_tv);
        order_sn.setText(dataBean.getOrder_sn());
        TextView order_time = (TextView) headView.findViewById(R.id.order_serial_number_time_tv);
        order_time.setText(dataBean.getCreate_time());
        TextView payment = (TextView) headView.findViewById(R.id.order_summation_payment);
        payment.setText(dataBean.getPay_name());
        TextView payment2 = (TextView) headView.findViewById(R.id.order_serial_number_pay_way_tv);
        payment2.setText(dataBean.getPay_name());

        Button copyBtn1 = (Button) headView.findViewById(R.id.order_serial_number_copy_button);
        TextView remindTv = (TextView) footView.findViewById(R.id.order_refuse_detail_rv_foot_explain);
        // The reason is prefixed with a label. A null refuse_desc would show as the text "null"
        // after it.
        remindTv.setText("拒绝原因：" + dataBean.getRefuse_desc());

        /**
         * 监听订单编号复制按钮
         */
        copyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw order_sn under the clip label "text", then confirms with a toast.
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(OrderRefuseDetailActivity.this, "复制订单编号成功~");
            }
        });

        /**
         * 填充商品信息
         */
        LinearLayout content_ll = (LinearLayout) headView.findViewById(R.id.order_detail_rv_head_content_ll);
        View view = null;
        // Rows are added to content_ll without clearing it, so each call appends its goods after
        // any rows already there. It is called once per onCreate through loadData.
        for (int i = 0; i < dataBean.getGoods_list().size(); i++) {
            view = LayoutInflater.from(this).inflate(R.layout.order_product_layout, null);

            RatioImageView image = (RatioImageView) view.findViewById(R.id.order_product_image);
            ImageUtils.loadImage(image, dataBean.getGoods_list().get(i).getGoods_thumb());

            TextView nameTv = (TextView) view.findViewById(R.id.order_product_name);
            nameTv.setText(dataBean.getGoods_list().get(i).getGoods_name());
            TextView specTv = (TextView) view.findViewById(R.id.order_product_specification);
            specTv.setText(dataBean.getGoods_list().get(i).getSpec_key_name());
            TextView priceTv = (TextView) view.findViewById(R.id.order_product_price);
            priceTv.setText(dataBean.getGoods_list().get(i).getGoods_price());
            TextView numTv = (TextView) view.findViewById(R.id.order_product_num);
            numTv.setText(dataBean.getGoods_list().get(i).getGoods_num());
            content_ll.addView(view);
        }
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back bar is registered with this listener, and tapping it closes the screen.
        switch (view.getId()) {
            case R.id.common_bar_back:
                finish();
                break;

        }
    }

}
