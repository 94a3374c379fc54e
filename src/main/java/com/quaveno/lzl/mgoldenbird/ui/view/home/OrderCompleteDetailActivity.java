/*
 * Shows one order's detail: a header holding the consignee, address, amounts, order and express
 * numbers and the ordered products, with the logistics trace below it as list rows. onCreate looks
 * up the views and builds the trace adapter over the data list, wrapped with that header. It then
 * fetches the detail for the "order_id" extra of the launching intent. A successful reply appends
 * the trace entries, fills the header, and notifies the wrapper so that header and rows redraw
 * together. Two copy buttons in the header put the order number or the express number on the
 * clipboard.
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

public class OrderCompleteDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private TextView title_tv;
    private RecyclerView rv;
    /**
     * Trace entries shown below the header. The adapter reads this same list, so it is filled in
     * place.
     */
    private List<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean> data = new ArrayList<>();
    private CommonAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Inflated once with no parent and added as the wrapper's single header, so setHeaderAndFooter
     * writes into the view the list already shows.
     */
    private View headView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initRv must create the
        // wrapper before loadData's callback can notify it.
        setContentView(R.layout.activity_order_detail_layout);
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void loadData() {
        // The id comes from the "order_id" extra, which OrderAllFragment puts on the intent before
        // opening this screen.
        RetrofitUtils.getIMGoldBird().getOrderDetailInfo(getIntent().getStringExtra("order_id")).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail orderDetail = response.body();
                // A null body or a non-zero state leaves the header unfilled and the trace list
                // empty.
                if (orderDetail != null && orderDetail.getState() == 0) {
                    // The chain assumes delivery_info, shipping_info and its data are all present
                    // whenever state is 0.
                    data.addAll(orderDetail.getData().getDelivery_info().getShipping_info().getData());
                    setHeaderAndFooter(orderDetail.getData());
                    // The wrapper is notified because it is the adapter the RecyclerView holds.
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
        headView = LayoutInflater.from(this).inflate(R.layout.order_receive_goods_detail_rv_head_layout, null);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean>(this, R.layout.logistics_information_layout, data) {
            @Override
            public void convert(ViewHolder holder, OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean dataBean, int position) {
                TextView contentTv = holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());
                TextView timeTv = holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());
                // The inner position excludes the header. The row at inner position 1 gets the
                // location icon and the darker colour, and every other row gets the other icon and
                // the lighter colour. Both branches set the icon and both colours, so a recycled
                // row never keeps an earlier style.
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
        // Wrapping puts headView as the first row, above all trace rows.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    /**
     * Writes the order fields into headView and adds one product row per item. It runs once for
     * each successful load. The address line joins province, city, district and street with no
     * separators between them.
     */
    private void setHeaderAndFooter(final OrderDetail.DataBeanX dataBean) {
        ImageView goImage = (ImageView) headView.findViewById(R.id.confirm_order_rv_head_go);
        goImage.setVisibility(View.INVISIBLE);
        TextView consignee = (TextView) headView.findViewById(R.id.confirm_order_rv_head_name);
        consignee.setText(dataBean.getConsignee());
        TextView tel = (TextView) headView.findViewById(R.id.confirm_order_rv_head_tellphone);
        tel.setText(dataBean.getMobile());
        TextView address = (TextView) headView.findViewById(R.id.confirm_order_rv_head_address);
        address.setText(dataBean.getProvince() + dataBean.getCity() + dataBean.getDistrict() + dataBean.getAddress());
        TextView postage = (TextView) headView.findViewById(R.id.order_detail_rv_head_postage_tv);
        postage.setText(dataBean.getShipping_price());
        TextView total_amount = (TextView) headView.findViewById(R.id.order_summation_left_paymoney);
        total_amount.setText(dataBean.getTotal_amount());
        TextView order_sn = (TextView) headView.findViewById(R.id.order_serial_number_serial_number_tv);
        order_sn.setText(dataBean.getOrder_sn());
        TextView order_time = (TextView) headView.findViewById(R.id.order_serial_number_time_tv);
        order_time.setText(dataBean.getCreate_time());
        TextView payment = (TextView) headView.findViewById(R.id.order_summation_left_payment);
        payment.setText(dataBean.getPay_name());
        TextView payment2 = (TextView) headView.findViewById(R.id.order_serial_number_pay_way_tv);
        payment2.setText(dataBean.getPay_name());
        Button copyBtn1 = (Button) headView.findViewById(R.id.order_serial_number_copy_button);
        TextView express_num = (TextView) headView.findViewById(R.id.order_detail_rv_head_expressage_number_tv);
        express_num.setText(dataBean.getDelivery_info().getInvoice_no());
        Button copyBtn2 = (Button) headView.findViewById(R.id.oorder_detail_rv_head_copy_button);
        TextView view = (TextView) headView.findViewById(R.id.order_detail_rv_head_phone_number_tv);
        // Each copy button puts its text on the clipboard under the label "text" and shows a short
        // toast.
        copyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(OrderCompleteDetailActivity.this, "复制订单编号成功~");
            }
        });
        copyBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getDelivery_info().getInvoice_no());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(OrderCompleteDetailActivity.this, "复制快递单号成功~");
            }
        });
        // One product row per ordered item inside the header
        LinearLayout content_ll = (LinearLayout) headView.findViewById(R.id.order_detail_rv_head_content_ll);
        // Each product is inflated from order_product_layout with no parent and appended to
        // content_ll in goods_list order; an empty goods list adds no rows.
        for (int i = 0; i < dataBean.getGoods_list().size(); i++) {
            View view1 = LayoutInflater.from(this).inflate(R.layout.order_product_layout, null);
            RatioImageView image = (RatioImageView) view1.findViewById(R.id.order_product_image);
            ImageUtils.loadImage(image, dataBean.getGoods_list().get(i).getGoods_thumb());
            TextView nameTv = (TextView) view1.findViewById(R.id.order_product_name);
            nameTv.setText(dataBean.getGoods_list().get(i).getGoods_name());
            TextView specTv = (TextView) view1.findViewById(R.id.order_product_specification);
            specTv.setText(dataBean.getGoods_list().get(i).getSpec_key_name());
            TextView priceTv = (TextView) view1.findViewById(R.id.order_product_price);
            priceTv.setText(dataBean.getGoods_list().get(i).getGoods_price());
            TextView numTv = (TextView) view1.findViewById(R.id.order_product_num);
            numTv.setText(dataBean.getGoods_list().get(i).getGoods_num());
            content_ll.addView(view1);
        }
    }

    private void setListener() {
        // Only the back bar is routed through this activity's onClick.
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back bar is handled, and it finishes the activity; any other id does nothing.
        switch (view.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
