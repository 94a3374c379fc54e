/*
 * Shows one order's detail with an action to confirm receipt. The screen has a header with
 * consignee, address, amounts, order and express numbers and the ordered goods, then a list of
 * logistics entries, then a spacer and a confirm button as footers. onCreate inflates the header
 * and button views once and wraps the logistics adapter around them. loadData then fetches the
 * order by the "order_id" intent extra, appends its logistics entries to the shared list, fills
 * the header and notifies the wrapper. Confirming asks first in a dialog, posts the confirmation,
 * reloads the home fragment when one is open, and finishes with RESULT_OK.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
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

public class OrderReceiveGoodsDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    private RecyclerView rv;
    private RelativeLayout back_rl;
    private TextView title_tv;
    /**
     * Inflated once in initView. The wrapper shows it above the logistics entries, and
     * setHeaderAndFooter fills it once the detail arrives.
     */
    private View headView;
    /**
     * Holds the confirm button. It is the second footer, after a spacer.
     */
    private View footView;
    private CommonAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Logistics entries backing adapter. loadData fills the list in place and then notifies the
     * wrapper, so it must stay the same instance.
     */
    private List<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initRv, which puts the inflated header and footer into the
        // wrapper. initRv must run before loadData, whose reply notifies that wrapper.
        setContentView(R.layout.activity_order_detail_layout);
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void loadData() {
        String order_id = getIntent().getStringExtra("order_id");
        // Only a state-0 reply changes the screen. A failure or any other state leaves the header
        // unfilled and the list empty, with no message.
        RetrofitUtils.getIMGoldBird().getOrderDetailInfo(order_id).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail orderDetail = response.body();
                if (orderDetail != null && orderDetail.getState() == 0){
                    // Shipping entries may be absent. The header and footer are still filled
                    // without them.
                    if (orderDetail.getData().getDelivery_info().getShipping_info().getData() != null){
                        data.addAll(orderDetail.getData().getDelivery_info().getShipping_info().getData());
                    }

                    // loadData runs only from onCreate, so setHeaderAndFooter, which appends goods
                    // rows, runs at most once per screen.
                    setHeaderAndFooter(orderDetail.getData());

                    // The wrapper is notified rather than adapter because the list shows the
                    // wrapper, which counts the header and footers around the entries.
                    mHeaderAndFooterWrapper.notifyDataSetChanged();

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
        headView = LayoutInflater.from(this).inflate(R.layout.order_receive_goods_detail_rv_head_layout, null);
        footView = LayoutInflater.from(this).inflate(R.layout.order_foot_button_layout, null);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Each logistics row shows the entry's text and time. Icon and both colours are set on
        // every branch, so a rebound holder never keeps the previous row's styling.
        adapter = new CommonAdapter<OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean>(this, R.layout.logistics_information_layout, data) {
            @Override
            public void convert(ViewHolder holder, OrderDetail.DataBeanX.DeliveryInfoBean.ShippingInfoBean.DataBean dataBean, int position) {
                TextView contentTv = holder.getView(R.id.logistics_information_address);
                contentTv.setText(dataBean.getContext());

                TextView timeTv = holder.getView(R.id.logistics_information_time);
                timeTv.setText(dataBean.getTime());

                // position 1 is the first logistics entry, right after the header
                if (position == 1){
                    holder.setImageResource(R.id.logistics_information_image,R.drawable.home_icon_wuliu_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                }else {
                    holder.setImageResource(R.id.logistics_information_image,R.drawable.mall_querendingan_icon_location);
                    contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                    timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                }
            }
        };



        // The wrapper gets the header first, then the spacer footer before the button footer.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);

        mHeaderAndFooterWrapper.addFootView(LayoutInflater.from(this).inflate(R.layout.view_f8f8f8_30px_layout,null));
        mHeaderAndFooterWrapper.addFootView(footView);

        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void setHeaderAndFooter(final OrderDetail.DataBeanX dataBean) {
        ImageView goImage = (ImageView) headView.findViewById(R.id.confirm_order_rv_head_go);
        // INVISIBLE hides the arrow but keeps its space, so the header text stays where the layout
        // puts it.
        goImage.setVisibility(View.INVISIBLE);

        TextView consignee = (TextView) headView.findViewById(R.id.confirm_order_rv_head_name);
        consignee.setText(dataBean.getConsignee());

        TextView tel = (TextView) headView.findViewById(R.id.confirm_order_rv_head_tellphone);
        tel.setText(dataBean.getMobile());

        TextView address = (TextView) headView.findViewById(R.id.confirm_order_rv_head_address);
        // Province, city, district and street are joined with no separator into one address
        // string.
        address.setText(dataBean.getProvince()+dataBean.getCity()+dataBean.getDistrict()+dataBean.getAddress());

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

        // The listener captures dataBean, so it confirms the order id from this reply, not the
        // intent extra.
        Button confirmBtn = (Button) footView.findViewById(R.id.order_footer_button);
        confirmBtn.setText(R.string.confirm_receive_goods);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceiveGoods(dataBean.getOrder_id());
            }
        });

        // The two copy buttons put the order number or the express number on the clipboard as
        // plain text and show a short toast.
        copyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);

                ToastUtils.showShort(OrderReceiveGoodsDetailActivity.this,"复制订单编号成功~");
            }
        });

        copyBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", dataBean.getDelivery_info().getInvoice_no());
                cm.setPrimaryClip(myClip);

                ToastUtils.showShort(OrderReceiveGoodsDetailActivity.this,"复制快递单号成功~");
            }
        });

        // One product row per goods entry is added to the header's content layout. Rows are
        // appended to whatever the layout already holds.
        LinearLayout content_ll = (LinearLayout) headView.findViewById(R.id.order_detail_rv_head_content_ll);
        for (int i = 0; i < dataBean.getGoods_list().size(); i ++) {

            View view1 = LayoutInflater.from(this).inflate(R.layout.order_product_layout, null);

            RatioImageView image = (RatioImageView) view1.findViewById(R.id.order_product_image);
            ImageUtils.loadImage(image,dataBean.getGoods_list().get(i).getGoods_thumb());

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

    private void confirmReceiveGoods(final String order_id){
        // Nothing is sent until the user confirms in the dialog, which is anchored to rv.
        PopupUtils.popupDialog(OrderReceiveGoodsDetailActivity.this, rv, "确认收货", "未收到货时确认订单可能会钱货两空哦~", new PopupUtils.OnConfirmClickListener() {
            @Override
            public void onConfirmClickListener() {
                RetrofitUtils.getIMGoldBird().confirmReceiveGoods(order_id).enqueue(new Callback<CommonBackCode>() {
                    @Override
                    public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                        CommonBackCode backCode = response.body();
                        // Only a state-0 reply acts. Any other reply, and onFailure, leave the
                        // screen open with no message.
                        if (backCode != null && backCode.getState() == 0){
                            // MainActivity.instance is a static reference. When it is set and
                            // holds a fragment under tag "2", that fragment is cast to
                            // HomeFragment and its loadData runs on the UI thread.
                            if (MainActivity.instance != null){
                                Fragment fragment = MainActivity.instance.getSupportFragmentManager().findFragmentByTag("2");
                                if (fragment != null){
                                    HomeFragment homeFragment = (HomeFragment) fragment;
                                    MainActivity.instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            homeFragment.loadData();
                                        }
                                    });
                                }
                            }

                            // RESULT_OK tells a caller that started this screen for a result that
                            // the order was confirmed; the screen then closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonBackCode> call, Throwable t) {

                    }
                });
            }
        });
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the bar's back button is registered. It closes the screen without setting a result.
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
        }
    }
}
