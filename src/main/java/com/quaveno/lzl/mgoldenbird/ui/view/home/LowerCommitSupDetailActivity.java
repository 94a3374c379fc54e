/*
 * Shows one order's details for a subordinate order under review. It fetches the order by the
 * "order_id" Intent extra, fills a header view with consignee, amounts, order number, payment,
 * express number and goods rows, and lists the shipping track entries below that header. onCreate
 * builds the views and the header-wrapped list first, so the reply only has to add data and
 * notify. The shared data list backs the adapter, and it is filled in the reply before the header
 * is filled, because the header reads its size to choose between the express number and the
 * unshipped text.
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

/**
 * 审核下级订单查看详情
 */
public class LowerCommitSupDetailActivity extends NoActionBarActivity implements View.OnClickListener{

    private RelativeLayout back_rl;
    private TextView title_tv;
    private RecyclerView rv;
    /**
     * Backing list of the track adapter; it starts empty and receives the reply's shipping
     * entries, so until then the list shows only the header.
     */
    private List<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean> data = new ArrayList<>();
    private CommonAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Header row inflated once in initView, added to the wrapper in initRv while still blank, and
     * filled by setHeaderAndFooter when the reply arrives.
     */
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        // initView must come before initRv, which adds headView to the wrapper; loadData comes
        // after both because its reply notifies the wrapper.
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void loadData(){
        // Asynchronous request; the callback runs later, after onCreate has returned.
        RetrofitUtils.getIMGoldBird().getOrderDetailInfo(getIntent().getStringExtra("order_id")).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail orderDetail = response.body();
                // Only a body with state 0 is used; any other reply, or a null body, leaves the
                // header blank and the list empty.
                if (orderDetail != null && orderDetail.getState() == 0){
                    if (orderDetail.getData().getDelivery_info().getShipping_info() != null) {
                        // The entries are added before setHeaderAndFooter runs, since it checks
                        // data.size() to decide what the express number field and the logistics
                        // section show.
                        data.addAll(orderDetail.getData().getDelivery_info().getShipping_info().getData());
                    }
                    setHeaderAndFooter(orderDetail.getData());
                    // The wrapper, not the inner adapter, is the RecyclerView's adapter, so it is
                    // the one notified; it puts the header at position 0 and the entries after it.
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {

            }
        });
    }

    private void initView(){
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.order_detail);
        rv = (RecyclerView) findViewById(R.id.order_detail_recyclerview);
        // Inflated with no parent, so it stays detached until the wrapper places it as the header
        // row.
        headView = LayoutInflater.from(this).inflate(R.layout.order_receive_goods_detail_rv_head_layout, null);
    }

    private void initRv(){
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean>(LowerCommitSupDetailActivity.this, R.layout.logistics_information_layout, data) {
            @Override
            public void convert(ViewHolder holder, OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean dataBean, int position) {
                TextView contentTv = holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());
                TextView timeTv = holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());

                // Only the entry at inner position 1 gets the location icon and the darker color;
                // every other entry, position 0 included, gets the other icon and the lighter
                // color. Both branches set the colors so a reused row does not keep the previous
                // entry's style.
                if (position == 1){
                    holder.setImageResource(R.id.logistics_information_image, R.drawable.home_icon_wuliu_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                }else {
                    holder.setImageResource(R.id.logistics_information_image, R.drawable.mall_querendingan_icon_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                }
            }
        };
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void setHeaderAndFooter(final OrderDetail.DataBeanX dataBean){
        ImageView goImage = (ImageView) headView.findViewById(R.id.confirm_order_rv_head_go);
        goImage.setVisibility(View.INVISIBLE);

        TextView consignee = (TextView) headView.findViewById(R.id.confirm_order_rv_head_name);
        consignee.setText(dataBean.getConsignee());
        TextView tel = (TextView) headView.findViewById(R.id.confirm_order_rv_head_tellphone);
        tel.setText(dataBean.getMobile());
        TextView address = (TextView) headView.findViewById(R.id.confirm_order_rv_head_address);
        // The address parts are joined with no separator, so province, city, district and street
        // run together as one string.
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
        // The payment name is shown in two places in the header.
        payment2.setText(dataBean.getPay_name());
        Button copyBtn1 = (Button) headView.findViewById(R.id.order_serial_number_copy_button);

        TextView express_num = (TextView) headView.findViewById(R.id.order_detail_rv_head_expressage_number_tv);
        // With no track entries the express number is replaced by the unshipped text, even if the
        // reply carries an invoice number.
        if (data.size() > 0) {
            express_num.setText(dataBean.getDelivery_info().getInvoice_no());
        }else {
            express_num.setText(R.string.unshipped);
        }
        Button copyBtn2 = (Button) headView.findViewById(R.id.oorder_detail_rv_head_copy_button);

        LinearLayout express_root = (LinearLayout) headView.findViewById(R.id.order_detail_rv_head_logistics_information_root);
        // Without track entries the whole logistics section is hidden.
        if (data.size() == 0){
            express_root.setVisibility(View.GONE);
        }

        // Both copy buttons put plain text on the system clipboard and then show a toast; dataBean
        // is captured, so the values copied are those of the reply that filled the header.
        copyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(LowerCommitSupDetailActivity.this, "复制订单编号成功~");
            }
        });
        copyBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getDelivery_info().getInvoice_no());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(LowerCommitSupDetailActivity.this, getString(R.string.unshipped));
            }
        });

        //添加商品列表
        LinearLayout content_ll = (LinearLayout) headView.findViewById(R.id.order_detail_rv_head_content_ll);
        // Each goods entry is inflated as its own row and appended to the header's container;
        // loadData is only called from onCreate, so this runs at most once.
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
    }

    private void setListener(){
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back area is registered with this listener, so any other id falls through.
        switch (view.getId()){
            case R.id.common_bar_back:
                finish();
                break;
        }
    }
}
