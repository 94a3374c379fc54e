/*
 * Shows the detail of one order whose id arrives as the "order_id" intent extra: the shipping
 * track as list rows, and the consignee, amounts, order and courier numbers and goods in one
 * header view above them. onCreate builds the views and the header-wrapped adapter before the
 * request is sent, so the reply finds the wrapper and header ready. The reply appends track
 * entries to the list the adapter reads, fills the header in place, then notifies the wrapper. Two
 * buttons in the header copy the order number or the courier number to the clipboard.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.ClipData;
import android.content.ClipboardManager;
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

public class LowerOneselfShipmentDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private TextView title_tv;
    private RecyclerView rv;

    // 定义adapter
    private CommonAdapter adapter;

    // 数据源
    private List<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean> data = new ArrayList<>();

    /**
     * Wraps adapter so headView sits in the first row ahead of the track rows; this wrapper, not
     * adapter, is what the RecyclerView holds and what gets notified.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Inflated once in initView and reused; setHeaderAndFooter writes the order fields straight
     * into its child views.
     */
    private View headView;


    /**
     * The order matters: initView inflates headView, initRv needs it for the wrapper, and the
     * reply from loadData uses both the wrapper and headView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        initView();
        initRv();
        loadData();
        setListener();
    }

    /**
     * 加载详情数据
     */
    private void loadData() {
        // One request per onCreate; a failed call, or a reply with a nonzero state, leaves the
        // list empty and the header unfilled.
        RetrofitUtils.getIMGoldBird()
                .getOrderDetailInfo(getIntent().getStringExtra("order_id"))
                .enqueue(new Callback<OrderDetail>() {
                    @Override
                    public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                        OrderDetail orderDetail = response.body();
                        // A state of 0 is the only reply taken as success; a null body, as
                        // Retrofit gives for an error HTTP status, is skipped the same way.
                        if (orderDetail != null && orderDetail.getState() == 0) {
                            // 填充物流信息数据
                            data.addAll(orderDetail.getData().getDelivery_info().getShipping_info().getData());
                            // 填充收货人信息
                            setHeaderAndFooter(orderDetail.getData());
                            // The header views were filled directly; the wrapper the list shows is
                            // notified for the track rows.
                            mHeaderAndFooterWrapper.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderDetail> call, Throwable t) {

                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        title_tv = findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.order_detail);
        rv = findViewById(R.id.order_detail_recyclerview);
        // Inflated without a parent because the wrapper, not a layout, hosts it; its fields stay
        // empty until setHeaderAndFooter runs after the reply.
        headView = LayoutInflater.from(this).inflate(R.layout.order_receive_goods_detail_rv_head_layout, null);
    }

    /**
     * 初始化rv
     */
    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the data field itself, so data.addAll in the reply is enough for it
        // to see the new track entries once notified.
        adapter = new CommonAdapter<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean>(this, R.layout.logistics_information_layout, data) {
            @Override
            public void convert(ViewHolder holder, OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean dataBean, int position) {
                TextView contentTv = holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());
                TextView timeTv = holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());
                // Only the row the adapter reports as position 1 gets the first icon and the
                // darker text colour; every other row gets the second icon and the lighter colour.
                // Both branches set the icon and both colours, so a recycled row never keeps the
                // look of the row it showed before.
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
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    /**
     * 填充收货人信息
     */
    private void setHeaderAndFooter(final OrderDetail.DataBeanX dataBean) {
        // Runs once per successful reply and writes into the existing children of headView; the go
        // arrow is hidden but keeps its space, since it is INVISIBLE rather than GONE.
        ImageView goImage = headView.findViewById(R.id.confirm_order_rv_head_go);
        goImage.setVisibility(View.INVISIBLE);
        TextView consignee = headView.findViewById(R.id.confirm_order_rv_head_name);
        consignee.setText(dataBean.getConsignee());
        TextView tel = headView.findViewById(R.id.confirm_order_rv_head_tellphone);
        tel.setText(dataBean.getMobile());
        TextView address = headView.findViewById(R.id.confirm_order_rv_head_address);
        // The four address parts are joined with no separator, e.g. "P" + "C" + "D" + "12 Road"
        // gives "PCD12 Road".
        address.setText(dataBean.getProvince() + dataBean.getCity() + dataBean.getDistrict() + dataBean.getAddress());
        TextView postage = headView.findViewById(R.id.order_detail_rv_head_postage_tv);
        postage.setText(dataBean.getShipping_price());
        TextView total_amount = headView.findViewById(R.id.order_summation_left_paymoney);
        total_amount.setText(dataBean.getTotal_amount());
        TextView order_sn = headView.findViewById(R.id.order_serial_number_serial_number_tv);
        order_sn.setText(dataBean.getOrder_sn());
        TextView order_time = headView.findViewById(R.id.order_serial_number_time_tv);
        order_time.setText(dataBean.getCreate_time());
        TextView payment = headView.findViewById(R.id.order_summation_left_payment);
        payment.setText(dataBean.getPay_name());
        TextView payment2 = headView.findViewById(R.id.order_serial_number_pay_way_tv);
        payment2.setText(dataBean.getPay_name());
        Button copyBtn1 = headView.findViewById(R.id.order_serial_number_copy_button);
        TextView express_num = headView.findViewById(R.id.order_detail_rv_head_expressage_number_tv);
        express_num.setText(dataBean.getDelivery_info().getInvoice_no());
        // Both copy listeners read from the final dataBean captured here, so they copy the values
        // of the order that was shown.
        Button copyBtn2 = headView.findViewById(R.id.oorder_detail_rv_head_copy_button);
        // 复制订单编号
        copyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 建立剪切板
                ClipboardManager cm = (ClipboardManager) LowerOneselfShipmentDetailActivity.this.getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(LowerOneselfShipmentDetailActivity.this, "复制订单编号成功~");
            }
        });
        // 复制快递单号
        copyBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 建立剪切板
                ClipboardManager cm = (ClipboardManager) LowerOneselfShipmentDetailActivity.this.getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getDelivery_info().getInvoice_no());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(LowerOneselfShipmentDetailActivity.this, "复制快递单号成功~");
            }
        });
        // 添加商品列表
        LinearLayout content_ll = headView.findViewById(R.id.order_detail_rv_head_content_ll);
        // One inflated row per goods entry is appended to content_ll and the layout is never
        // cleared, which holds because this runs only once, from the single loadData reply.
        for (int i = 0; i < dataBean.getGoods_list().size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.order_product_layout, null);
            RatioImageView image = view.findViewById(R.id.order_product_image);
            ImageUtils.loadImage(image, dataBean.getGoods_list().get(i).getGoods_thumb());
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
    }

    /**
     * 添加监听
     */
    private void setListener() {
        back_rl.setOnClickListener(this);
    }

    /**
     * Only the back bar registered in setListener is handled; any other id falls to default and
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            default:
                break;
        }
    }


}
