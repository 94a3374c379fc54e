/*
 * Shows one order's details with its list of logistics entries. The list's rows are wrapped in a
 * HeaderAndFooterWrapper with a header and two footers. The order is fetched by the "order_id"
 * intent extra. A good reply fills the shared data list the inner adapter reads. It also writes
 * consignee, address, amounts, payment, order number and one row per goods item into the header,
 * and the refuse description into the footer. initView must run before initRv, because the wrapper
 * takes the header and footer views that initView inflates.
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

public class LowerCheckDefeatDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private TextView title_tv;

    private RecyclerView rv;
    private CommonAdapter adapter;
    /**
     * headView and footView are inflated once in initView, and the wrapper holds these same
     * instances; setHeaderAndFooter later fills them in place.
     */
    private View headView;
    private View footView;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * The inner adapter reads this list by reference, so entries appended by loadData show after
     * the wrapper is notified; nothing clears it.
     */
    private List<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calls below keep this order: initRv needs rv, headView and footView from initView,
        // and loadData's reply needs the wrapper that initRv builds.
        setContentView(R.layout.activity_order_detail_layout);
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void loadData() {
        // The order id is the "order_id" extra that LowerCheckDefeatFragment.gotoDetail puts in
        // the intent; the request runs asynchronously and replies on the callback.
        RetrofitUtils.getIMGoldBird().getOrderDetailInfo(getIntent().getStringExtra("order_id")).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail orderDetail = response.body();
                // Only a non-null body with state 0 is used; any other reply, like a failed call,
                // leaves the header and footer unfilled and the list empty.
                if (orderDetail != null && orderDetail.getState() == 0) {
                    // 填充物流信息数据
                    if (orderDetail.getData().getDelivery_info().getShipping_info() != null) {
                        // Shipping info can be absent; then no logistics rows are added, but the
                        // header and footer are still filled below.
                        data.addAll(orderDetail.getData().getDelivery_info().getShipping_info().getData());
                    }
                    setHeaderAndFooter(orderDetail.getData());
                    // Notifying the wrapper, not the inner adapter, redraws the header, the
                    // footers and the logistics rows together.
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

        // Both views are inflated without a parent; only the footer is then given explicit layout
        // params, full width and wrapped height.
        headView = LayoutInflater.from(this).inflate(R.layout.order_shipments_detail_rv_head_layout, null);
        footView = LayoutInflater.from(this).inflate(R.layout.order_refuse_detail_rv_foot_layout, null);
        footView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));

        // Each logistics entry shows its context text and its time, and the row is styled by its
        // position.
        adapter = new CommonAdapter<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean>(this
                , R.layout.logistics_information_layout, data) {
            @Override
            public void convert(ViewHolder holder, OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean dataBean, int position) {
                TextView contentTv = holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());
                TextView timeTv = holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());
                // Only the entry at position 1 gets the location icon and the darker 333333 text;
                // every other position, 0 included, gets the other icon and 666666 text.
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

        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        // Footers show in the order they are added: a spacer layout first, then footView with the
        // refuse note.
        mHeaderAndFooterWrapper.addFootView(LayoutInflater.from(this).inflate(R.layout.view_f8f8f8_30px_layout, null));
        mHeaderAndFooterWrapper.addFootView(footView);

        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void setHeaderAndFooter(final OrderDetail.DataBeanX dataBean) {

        ImageView goImage = (ImageView) headView.findViewById(R.id.confirm_order_rv_head_go);
        // The arrow in the header is hidden but keeps its space, since INVISIBLE is used rather
        // than GONE.
        goImage.setVisibility(View.INVISIBLE);
        TextView consignee = (TextView) headView.findViewById(R.id.confirm_order_rv_head_name);
        consignee.setText(dataBean.getConsignee());
        TextView tel = (TextView) headView.findViewById(R.id.confirm_order_rv_head_tellphone);
        tel.setText(dataBean.getMobile());
        TextView address = (TextView) headView.findViewById(R.id.confirm_order_rv_head_address);
        // The four address parts are joined with no separator; province "A", city "B", district
        // "C" and address "D" give "ABCD".
        address.setText(dataBean.getProvince() + dataBean.getCity() + dataBean.getDistrict() + dataBean.getAddress());

        TextView total_amount = (TextView) headView.findViewById(R.id.order_summation_paymoney);
        total_amount.setText(dataBean.getTotal_amount());
        TextView order_sn = (TextView) headView.findViewById(R.id.order_serial_number_serial_number_tv);
        order_sn.setText(dataBean.getOrder_sn());
        TextView order_time = (TextView) headView.findViewById(R.id.order_serial_number_time_tv);
        order_time.setText(dataBean.getCreate_time());
        TextView payment = (TextView) headView.findViewById(R.id.order_summation_payment);
        // The pay name is written to two places in the header, the summation row and the
        // serial-number row.
        payment.setText(dataBean.getPay_name());
        TextView payment2 = (TextView) headView.findViewById(R.id.order_serial_number_pay_way_tv);
        payment2.setText(dataBean.getPay_name());
        Button copyBtn1 = (Button) headView.findViewById(R.id.order_serial_number_copy_button);

        TextView remindTv = (TextView) footView.findViewById(R.id.order_refuse_detail_rv_foot_explain);
        // The refuse description is shown after a fixed label prefix.
        remindTv.setText("说明:" + dataBean.getRefuse_desc());

        // The listener captures the final dataBean, so it copies the order number of the reply
        // that set it up.
        copyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(LowerCheckDefeatDetailActivity.this, "复制订单编号成功~");
            }
        });

        LinearLayout content_ll = (LinearLayout) headView.findViewById(R.id.order_detail_rv_head_content_ll);
        // One order_product_layout row is inflated and appended to content_ll for each goods item,
        // in list order, showing thumb, name, spec, price and count.
        for (int i = 0; i < dataBean.getGoods_list().size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.order_product_layout, null);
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
        // Only the back bar's id is handled; any other clicked view does nothing.
        switch (view.getId()) {
            case R.id.common_bar_back:
                this.finish();
                break;
        }
    }
}
