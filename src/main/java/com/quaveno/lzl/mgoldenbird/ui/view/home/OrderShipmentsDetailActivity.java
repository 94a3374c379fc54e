/*
 * Shows one order's detail and shipping tracking, loaded once by the "order_id" intent extra.
 * initView inflates the header and footer views, and initRv wraps the tracking adapter with them,
 * so both must run before loadData's reply fills them. That reply fills the shared data list with
 * tracking entries and calls setHeaderAndFooter to fill the header with consignee, order and goods
 * details. order_sn and last_remind_time, both set from the reply, drive the footer's
 * remind-shipment button. The button sends a reminder only when a previous reminder time is known
 * and is more than 24 hours old.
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
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.OrderDetail;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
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
 * 运单详情页
 */
public class OrderShipmentsDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private TextView title_tv;
    private RecyclerView rv;
    private CommonAdapter adapter;
    /**
     * Header inflated once in initView and filled by setHeaderAndFooter after the detail arrives.
     */
    private View headView;
    /**
     * Footer holding the remind-shipment button; its text and listener are set only after the
     * detail arrives.
     */
    private View footView;
    /**
     * Tracking entries bound by adapter. It is filled once by loadData, and the wrapper is then
     * notified.
     */
    private List<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean> data = new ArrayList<>();
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Empty until the detail arrives; remindShipments sends nothing while it is empty.
     */
    private String order_sn = "";
    /**
     * Time of the last reminder in seconds, kept as a string. It comes from the server and is
     * replaced locally after a successful reminder.
     */
    private String last_remind_time = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);

        initView();
        initRv();
        loadData();
        setListener();
    }

    private void loadData() {
        // A failed call or a nonzero state leaves the page with its empty header and no tracking
        // rows, and no message is shown.
        RetrofitUtils.getIMGoldBird().getOrderDetailInfo(getIntent().getStringExtra("order_id")).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail orderDetail = response.body();
                if(orderDetail != null){
                    if(orderDetail.getState() == 0){
                        order_sn = orderDetail.getData().getOrder_sn();
                        last_remind_time = orderDetail.getData().getLast_remind_time();
                        // 填充物流信息数据
                        if (orderDetail.getData().getDelivery_info().getShipping_info() != null) {
                            data.addAll(orderDetail.getData().getDelivery_info().getShipping_info().getData());
                        }
                        // Filling the header needs the full detail, so it runs after the tracking
                        // rows are added; both changes reach the screen through the wrapper's
                        // notify.
                        setHeaderAndFooter(orderDetail.getData());
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {
            }
        });
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        title_tv = findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.order_detail);
        rv = findViewById(R.id.order_detail_recyclerview);
        headView = LayoutInflater.from(this).inflate(R.layout.order_shipments_detail_rv_head_layout,null);
        footView = LayoutInflater.from(this).inflate(R.layout.order_foot_button_layout,null);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean>(this, R.layout.logistics_information_layout, data) {
            @Override
            public void convert(ViewHolder holder, OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean dataBean, int position) {
                TextView contentTv = (TextView) holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());
                TextView timeTv = (TextView) holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());
                // The entry at position 1 gets the location icon and darker text colour. Every
                // other position, including 0, gets the lighter icon and colour.
                if(position == 1){
                    holder.setImageResource(R.id.logistics_information_image,R.drawable.home_icon_wuliu_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext,R.color.color_333333));
                    timeTv.setTextColor(ContextCompat.getColor(mContext,R.color.color_333333));
                }else{
                    holder.setImageResource(R.id.logistics_information_image,R.drawable.mall_querendingan_icon_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext,R.color.color_666666));
                    timeTv.setTextColor(ContextCompat.getColor(mContext,R.color.color_666666));
                }
            }
        };
        // Rows run header, tracking entries, a grey spacer, then the button footer, in the order
        // the footers are added.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        mHeaderAndFooterWrapper.addFootView(LayoutInflater.from(this).inflate(R.layout.view_f8f8f8_30px_layout,null));
        mHeaderAndFooterWrapper.addFootView(footView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    /**
     * dataBean is final so the copy listener can read the order number when clicked.
     */
    private void setHeaderAndFooter(final OrderDetail.DataBeanX dataBean) {

        ImageView goImage = headView.findViewById(R.id.confirm_order_rv_head_go);//收货地址点击图标
        // INVISIBLE hides the arrow but keeps its space, so the address layout does not shift.
        goImage.setVisibility(View.INVISIBLE);
        TextView consignee = headView.findViewById(R.id.confirm_order_rv_head_name);
        consignee.setText(dataBean.getConsignee());
        TextView tel = headView.findViewById(R.id.confirm_order_rv_head_tellphone);
        tel.setText(dataBean.getMobile());
        TextView address = headView.findViewById(R.id.confirm_order_rv_head_address);
        // Province, city, district and street are joined with no separator.
        address.setText(dataBean.getProvince() + dataBean.getCity() + dataBean.getDistrict() + dataBean.getAddress());
        TextView total_amount = headView.findViewById(R.id.order_summation_paymoney);
        total_amount.setText(dataBean.getTotal_amount());
        TextView order_sn = headView.findViewById(R.id.order_serial_number_serial_number_tv);//订单编号
        order_sn.setText(dataBean.getOrder_sn());
        TextView order_time = headView.findViewById(R.id.order_serial_number_time_tv);//下单时间
        order_time.setText(dataBean.getCreate_time());
        TextView payment = headView.findViewById(R.id.order_summation_payment);//支付方式
        payment.setText(dataBean.getPay_name());
        TextView payment2 = headView.findViewById(R.id.order_serial_number_pay_way_tv);//支付方式
        payment2.setText(dataBean.getPay_name());
        Button copyBtn1 = headView.findViewById(R.id.order_serial_number_copy_button);
        Button remindBtn = footView.findViewById(R.id.order_footer_button);
        remindBtn.setText(R.string.remind_shipments);
        remindBtn.setOnClickListener(new View.OnClickListener() {//提醒发货
            @Override
            public void onClick(View v) {
                // A null or empty reminder time makes the click do nothing.
                if(last_remind_time != null && !last_remind_time.isEmpty()){
                    long currentTime = System.currentTimeMillis();
                    long last_time = Long.parseLong(last_remind_time);
                    // The stored time is in seconds, so it is scaled to milliseconds before
                    // comparing with 86,400,000 ms. For example, a reminder 90,000 s ago gives
                    // 90,000,000 ms, which is over the limit, so a new reminder is sent. One 3,600
                    // s ago gives 3,600,000 ms, so a toast shows the last reminder time instead.
                    if(currentTime - last_time * 1000 > 24 * 60 * 60 * 1000){
                        remindShipments();
                    }else{
                        ToastUtils.showLong(OrderShipmentsDetailActivity.this,"距离上次提醒尚未超过一天，上次提醒时间:" + SystemUtils.getSimpleDateTime("" + last_time));
                    }
                }
            }
        });
        copyBtn1.setOnClickListener(new View.OnClickListener() {//复制订单编号
            @Override
            public void onClick(View v) {
                // The order number is copied as plain text labelled "text", replacing the
                // clipboard's current content.
                ClipboardManager cm = (ClipboardManager) OrderShipmentsDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(OrderShipmentsDetailActivity.this,"复制订单编号成功~");
            }
        });

        LinearLayout content_ll = headView.findViewById(R.id.order_detail_rv_head_content_ll);//订单商品列表
        // Inflates one goods row per item and appends it to the header's goods area. Each call
        // adds rows, and loadData calls this once per screen.
        for(int i=0;i<dataBean.getGoods_list().size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.order_product_layout, null);//商品信息
            RatioImageView image = (RatioImageView) view.findViewById(R.id.order_product_image);
            ImageUtils.loadImage(image,dataBean.getGoods_list().get(i).getGoods_thumb());
            TextView nameTv = view.findViewById(R.id.order_product_name);
            nameTv.setText(dataBean.getGoods_list().get(i).getGoods_name());
            TextView specTv = view.findViewById(R.id.order_product_specification);
            specTv.setText(dataBean.getGoods_list().get(i).getSpec_key_name());
            TextView priceTv = view.findViewById(R.id.order_product_price);
            priceTv.setText(dataBean.getGoods_list().get(i).getGoods_price());
            TextView numTv = view.findViewById(R.id.order_product_num);
            numTv.setText(dataBean.getGoods_list().get(i).getGoods_num());
            content_ll.addView(view);
        }

        // Makes the filled header show; loadData notifies the wrapper again right after this
        // returns.
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    private void remindShipments(){
        // Does nothing until loadData has set order_sn.
        if(!order_sn.isEmpty()){
            RetrofitUtils.getIMGoldBird().remindShipments(order_sn).enqueue(new Callback<CommonBackCode>() {
                @Override
                public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                    CommonBackCode body = response.body();
                    if(body != null){
                        // Only state 0 counts as sent; any other reply, and a network failure,
                        // show nothing and keep the old reminder time.
                        if(body.getState() == 0){
                            ToastUtils.showShort(OrderShipmentsDetailActivity.this,"已提醒卖家发货");
                            // Stored in seconds, the same unit the 24-hour check scales by 1000,
                            // so a second click within a day shows the toast.
                            last_remind_time = "" + System.currentTimeMillis() / 1000;
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonBackCode> call, Throwable t) {

                }
            });
        }
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back bar is registered with this listener; it closes the screen.
        switch (view.getId()){
            case R.id.common_bar_back://返回按钮
                finish();
                break;
        }
    }
}
