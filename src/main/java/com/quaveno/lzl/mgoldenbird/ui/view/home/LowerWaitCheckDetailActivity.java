/*
 * Shows one pending subordinate order and lets the user refuse it, submit it to the superior, or
 * ship it themselves. The order id comes from the launching intent and drives the detail request
 * and each action request. `loadData` fetches the order asynchronously, and `setData` fills the
 * header fields and adds one row per product. Each action that completes sets `RESULT_OK` and
 * closes the screen, so the launching screen can tell that the order was handled.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描  述:下级待审核的订单详情界面
 */

public class LowerWaitCheckDetailActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TextView title_tv;
    private Button commitBtn;
    private Button refuseBtn;
    private ImageView goImage;
    private TextView consignee;
    private TextView tel;
    private TextView address;
    private TextView total_amount;
    private TextView order_sn;
    private TextView order_time;
    private TextView payment;
    private TextView payment2;
    private TextView remindTv;
    private LinearLayout content_ll;
    private Button copyBtn1;
    private Button oneselfBtn;
    private LinearLayout root;
    /**
     * Read from the intent's `order_id` extra, and null if the extra is absent. It is passed
     * unchanged to every request and to the shipment screen.
     */
    private String order_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_wait_check_detail_layout);
        // Read before `loadData` runs, since that request is built from this id.
        order_id = getIntent().getStringExtra("order_id");
        initView();
        loadData();
        setListener();
    }
    private void initView(){
        root = (LinearLayout) this.findViewById(R.id.order_wait_check_detail_root);
        back_rl = (RelativeLayout) this.findViewById(R.id.common_bar_back);
        title_tv = (TextView) this.findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.order_detail);
        goImage = (ImageView) this.findViewById(R.id.confirm_order_rv_head_go);
        consignee = (TextView) this.findViewById(R.id.confirm_order_rv_head_name);
        tel = (TextView) this.findViewById(R.id.confirm_order_rv_head_tellphone);
        address = (TextView) this.findViewById(R.id.confirm_order_rv_head_address);
        total_amount = (TextView) this.findViewById(R.id.order_summation_paymoney);
        order_sn = (TextView) this.findViewById(R.id.order_serial_number_serial_number_tv);
        order_time = (TextView) this.findViewById(R.id.order_serial_number_time_tv);
        payment = (TextView) this.findViewById(R.id.order_summation_payment);
        payment2 = (TextView) this.findViewById(R.id.order_serial_number_pay_way_tv);
        copyBtn1 = (Button) this.findViewById(R.id.order_serial_number_copy_button);
        remindTv = (TextView) this.findViewById(R.id.order_refuse_detail_rv_foot_explain);
        content_ll = (LinearLayout) this.findViewById(R.id.order_detail_rv_head_content_ll);
        refuseBtn = (Button) this.findViewById(R.id.order_wait_check_detail_refuse_button);
        commitBtn = (Button) this.findViewById(R.id.order_wait_check_detail_commit_sup_button);
        oneselfBtn = (Button) this.findViewById(R.id.order_wait_check_detail_oneself_shipment_button);
    }

    /**
     * Fills the screen only when a body arrives with state 0. Any other state, a null body or a
     * network failure leaves the views empty, with no message shown.
     */
    private void loadData(){
        RetrofitUtils.getIMGoldBird().getOrderDetailInfo(order_id).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                OrderDetail data = response.body();
                if (data!=null && data.getState()==0){
                    setData(data.getData());
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {

            }
        });
    }

    /**
     * Called once per successful load. A second call would add the product rows again below the
     * existing ones.
     */
    private void setData(OrderDetail.DataBeanX dataBean){
        goImage.setVisibility(View.INVISIBLE);
        consignee.setText(dataBean.getConsignee());
        tel.setText(dataBean.getMobile());
        // Province, city, district and street are joined with no separator between them.
        address.setText(dataBean.getProvince()+dataBean.getCity()+dataBean.getDistrict()+dataBean.getAddress());
        total_amount.setText(dataBean.getTotal_amount());
        order_sn.setText(dataBean.getOrder_sn());
        order_time.setText(dataBean.getCreate_time());
        payment.setText(dataBean.getPay_name());
        payment2.setText(dataBean.getPay_name());
        remindTv.setText("说明:"+dataBean.getRefuse_desc());
        // The copy handler is attached only here, so the copy button does nothing until the detail
        // has loaded. It copies this order's serial number.
        copyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager cm = (ClipboardManager) LowerWaitCheckDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData myClip = ClipData.newPlainText("text", dataBean.getOrder_sn());
                cm.setPrimaryClip(myClip);
                ToastUtils.showShort(LowerWaitCheckDetailActivity.this,"复制订单编号成功~");

            }
        });

        // Inflates one product row per goods entry and appends it to `content_ll`. An empty goods
        // list adds no rows.
        for (int i=0;i<dataBean.getGoods_list().size();i++){
            View mRootView = LayoutInflater.from(this).inflate(R.layout.order_product_layout, null);
            RatioImageView image = mRootView.findViewById(R.id.order_product_image);
            ImageUtils.loadImage(image,dataBean.getGoods_list().get(i).getGoods_thumb());
            TextView nameTv = mRootView.findViewById(R.id.order_product_name);
            nameTv.setText(dataBean.getGoods_list().get(i).getGoods_name());
            TextView specTv = mRootView.findViewById(R.id.order_product_specification);
            specTv.setText(dataBean.getGoods_list().get(i).getSpec_key_name());
            TextView priceTv = mRootView.findViewById(R.id.order_product_price);
            priceTv.setText((dataBean.getGoods_list().get(i).getGoods_price()));
            TextView numTv = mRootView.findViewById(R.id.order_product_num);
            numTv.setText(dataBean.getGoods_list().get(i).getGoods_num());
            content_ll.addView(mRootView);
        }
    }

    /**
     * Shows a confirmation dialog and sends the submit request only after the user confirms. On
     * state 0 it shows a toast, returns `RESULT_OK` and finishes. Any other outcome leaves the
     * screen open silently.
     */
    private void commitSup(String order_id){
        PopupUtils.popupDialog(this, root, "提交上级", "确认将该订单提交上级发货吗?", new PopupUtils.OnConfirmClickListener() {
            @Override
            public void onConfirmClickListener() {
                RetrofitUtils.getIMGoldBird().orderAuditCommitSup(order_id).enqueue(new Callback<CommonBackCode>() {
                    @Override
                    public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                        CommonBackCode back = response.body();
                        if (back!=null && back.getState()==0){
                            ToastUtils.showShort(LowerWaitCheckDetailActivity.this,"提交成功!");
                            LowerWaitCheckDetailActivity.this.setResult(RESULT_OK);
                            LowerWaitCheckDetailActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonBackCode> call, Throwable t) {

                    }
                });
            }
        });
    }

    private void refuse(String order_id){
        // The text typed into the input dialog is sent as the refusal reason together with the
        // order id. A successful reply closes the screen with `RESULT_OK`, the same way as
        // submitting does.
        PopupUtils.inputPopupDialog(this, root, "拒绝留言", "拒绝原因", new PopupUtils.OnInputConfirmClickListener() {
            @Override
            public void onInputConfirmClickListener(String text) {
                RetrofitUtils.getIMGoldBird().orderAuditRefuse(order_id,text).enqueue(new Callback<CommonBackCode>() {
                    @Override
                    public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                        CommonBackCode backCode = response.body();
                        if (backCode!=null && backCode.getState()==0){
                            ToastUtils.showShort(LowerWaitCheckDetailActivity.this,"处理成功!");
                            LowerWaitCheckDetailActivity.this.setResult(RESULT_OK);
                            LowerWaitCheckDetailActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonBackCode> call, Throwable t) {

                    }
                });
            }
        });

    }

    private void setListener(){
        back_rl.setOnClickListener(this);
        refuseBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        oneselfBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.order_wait_check_detail_refuse_button:
                refuse(order_id);
                break;
            case R.id.order_wait_check_detail_commit_sup_button:
                commitSup(order_id);
                break;
            // Opens the shipment screen for this order and then immediately finishes with
            // `RESULT_OK`. The caller therefore sees success before the shipment itself is done.
            case R.id.order_wait_check_detail_oneself_shipment_button:
                Intent intent = new Intent(LowerWaitCheckDetailActivity.this,OneselfShipmentsActivity.class);
                intent.putExtra("order_id",order_id);
                startActivity(intent);
                LowerWaitCheckDetailActivity.this.setResult(RESULT_OK);
                LowerWaitCheckDetailActivity.this.finish();
                break;
            // Finishing here sets no result, so the caller receives the default `RESULT_CANCELED`.
            case R.id.common_bar_back:
                this.finish();
                break;
        }
    }
}
