/*
 * Lets the user ship an order themselves by choosing a courier, entering or scanning a tracking
 * number, entering a price and an optional remark, then posting them to the server. onCreate reads
 * order_id from the launching intent and calls loadData, which fetches the courier list
 * asynchronously into the parallel lists data and nameList and sets isLoad on success. Tapping the
 * courier row opens a picker over nameList, or, before loading succeeds, shows a toast and
 * requests the list again. The picker stores the chosen shipping_code; confirmShipments checks the
 * fields through paramsNoEmptyJudge and, on a state 0 reply, returns RESULT_OK and closes. The
 * scan icon starts CaptureActivity once camera permission is held, and its result fills the
 * tracking-number field.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.ExpressCompanyBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OneselfShipmentsActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private RelativeLayout express_company_root;
    private TextView express_company_tv;
    private EditText express_number_edit;
    private EditText express_price_edit;
    private EditText shipments_explain_edit;
    private ImageView express_number_scan_image;
    private Button confirmBtn;

    /**
     * Empty until a courier is picked, and paramsNoEmptyJudge rejects an empty code, so no
     * shipment can be confirmed before a selection.
     */
    private String shipping_code = "";
    /**
     * Replaced in onCreate by the "order_id" string extra; when the caller omits it,
     * getStringExtra returns null and the isEmpty call in paramsNoEmptyJudge throws
     * NullPointerException.
     */
    private String order_id = "";
    /**
     * Parallel to nameList: index i of both lists describes the same courier, which lets the
     * picker's selected index find the code here.
     */
    private List<ExpressCompanyBean.DataBean.ListBean> data = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    /**
     * Set true only after a response with state 0 and never reset, so once loaded every tap on the
     * courier row opens the picker.
     */
    private boolean isLoad = false;
    /**
     * Used only for the permission request; the scanner itself is started with request code 1014.
     */
    private int CAMERA_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oneself_shipments_layout);

        order_id = getIntent().getStringExtra("order_id");

        initView();
        loadData();
        setListener();
    }

    private void initView(){
        back_rl = (RelativeLayout)findViewById(R.id.common_bar_back);
        TextView title_tv = (TextView)findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.oneself_shipments);

        express_company_root = (RelativeLayout)findViewById(R.id.oneself_shipments_express_company_root);
        express_company_tv = (TextView)findViewById(R.id.oneself_shipments_express_company_tv);
        express_number_scan_image = (ImageView)findViewById(R.id.oneself_shipments_express_number_scan_image);
        express_number_edit = (EditText)findViewById(R.id.oneself_shipments_express_number_edit);
        express_price_edit = (EditText)findViewById(R.id.oneself_shipments_express_price_edit);
        shipments_explain_edit = (EditText)findViewById(R.id.oneself_shipments_shipments_explain_edit);
        confirmBtn = (Button)findViewById(R.id.oneself_shipments_confirm_button);
    }

    private void loadData(){
        // Retrofit's enqueue runs the call in the background and on Android delivers callbacks on
        // the main thread, so the lists and views are touched on the UI thread.
        Call<ExpressCompanyBean> expressCompanyBeanCall = RetrofitUtils.getIMGoldBird().getExpressCompanyList();
        expressCompanyBeanCall.enqueue(new Callback<ExpressCompanyBean>() {
            @Override
            public void onResponse(Call<ExpressCompanyBean> call, Response<ExpressCompanyBean> response) {
                ExpressCompanyBean companyBean = response.body();
                // State 0 counts as success, as in confirmShipments; a null body or any other
                // state leaves the lists and isLoad untouched, so the next tap on the courier row
                // retries.
                if(companyBean != null && companyBean.getState() == 0){
                    // A second load (a tap while the first was on its way) replaces the couriers.
                    data.clear();
                    nameList.clear();
                    data.addAll(companyBean.getData().getList());
                    for(int i = 0; i < companyBean.getData().getList().size(); i++){
                        nameList.add(companyBean.getData().getList().get(i).getShipping_name());
                    }
                    isLoad = true;
                }
            }
            // A network failure leaves isLoad false, so the courier row keeps asking to reload.
            @Override
            public void onFailure(Call<ExpressCompanyBean> call, Throwable t) {

            }
        });
    }

    private void setListener(){
        back_rl.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        express_company_root.setOnClickListener(this);
        express_number_scan_image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.oneself_shipments_express_company_root:// 快递公司点击事件
                if(isLoad){
                    showExpressPickerView();
                }else {
                    ToastUtils.showShort(OneselfShipmentsActivity.this,"数据正在加载...请稍后");
                    loadData();
                }
                break;
            case R.id.oneself_shipments_confirm_button: //确认发货
                confirmShipments();
                break;
            case R.id.oneself_shipments_express_number_scan_image: //扫描快递单号
                // Below API 23 camera permission is granted at install time, so the scanner opens
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(OneselfShipmentsActivity.this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 1014 is the request code matched in onActivityResult.
                    startActivityForResult(intent, 1014);
                } else {
                    // On API 23 and up without the permission, this tap only requests it and does
                    // not start the scanner.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                    } else {
                        Intent intent = new Intent(OneselfShipmentsActivity.this, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 1014);
                    }
                }
                break;
            default:break;
        }
    }

    // 显示选择快递的选择器
    private void showExpressPickerView(){
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(OneselfShipmentsActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the index into nameList given to setPicker; because both lists were
                // filled in the same order, picking the third name (index 2) stores data.get(2)'s
                // code.
                express_company_tv.setText(nameList.get(options1));
                shipping_code = data.get(options1).getShipping_code();
            }
        }).setSubmitColor(ContextCompat.getColor(OneselfShipmentsActivity.this,R.color.color_128181))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(OneselfShipmentsActivity.this,R.color.color_128181))//取消按钮文字颜色
                .setSubCalSize(13)//确定和取消文字大小
                .setLineSpacingMultiplier(2.5f)//设置两横线之间的间隔倍数
                .setTitleText(getString(R.string.city_select))//标题
                .setTitleSize(14)//标题文字大小
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
                .setContentTextSize(13)
                .build();

        // nameList is the picker's single level, which is why the listener ignores options2 and
        // options3.
        pvOptions.setPicker(nameList);//添加数据
        pvOptions.show();
    }

    // 确认发货
    private void confirmShipments(){
        if(paramsNoEmptyJudge()){
            Map<String,String> map = new HashMap<>();
            // Request parameters for orderAuditOneselfShipments; remark may be an empty string
            // because paramsNoEmptyJudge does not check it.
            map.put("order_id",order_id);
            map.put("shipping_code",shipping_code);
            map.put("invoice_no",express_number_edit.getText().toString());
            map.put("shipping_price",express_price_edit.getText().toString());
            map.put("remark",shipments_explain_edit.getText().toString());

            Call<CommonBackCode> backCodeCall = RetrofitUtils.getIMGoldBird().orderAuditOneselfShipments(map);
            backCodeCall.enqueue(new Callback<CommonBackCode>() {
                @Override
                public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                    CommonBackCode backCode = response.body();
                    // A null body gives no feedback; a non-zero state shows the server's message
                    // and keeps the screen open so the user can correct the input.
                    if(backCode != null){
                        if(backCode.getState() == 0){
                            ToastUtils.showShort(OneselfShipmentsActivity.this,"发货成功");
                            // Lets a caller that used startActivityForResult learn that the
                            // shipment succeeded.
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            ToastUtils.showShort(OneselfShipmentsActivity.this,backCode.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonBackCode> call, Throwable t) {

                }
            });
        }
    }

    // 判断数据完整性
    private boolean paramsNoEmptyJudge(){
        // Checks run in a fixed order and only the first failure shows a toast, e.g. with neither
        // a courier nor a tracking number only the courier message appears; the price is checked
        // only for emptiness, not as a number.
        boolean flag = false;
        if(order_id.isEmpty()){
            ToastUtils.showShort(OneselfShipmentsActivity.this,"发货失败!");
        }else if(shipping_code.isEmpty()){
            ToastUtils.showShort(OneselfShipmentsActivity.this,"快递公司不能为空!");
        }else if(express_number_edit.getText().toString().isEmpty()) {
            ToastUtils.showShort(OneselfShipmentsActivity.this, "快递单号不能为空!");
        }else if(express_price_edit.getText().toString().isEmpty()){
            ToastUtils.showShort(OneselfShipmentsActivity.this,"快递价格不能为空!");
        }else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Here data is the returned Intent, which hides the courier list field of the same name.
        switch (requestCode){
            case 1014:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK the returned Intent is expected to be non-null; only its
                    // extras bundle is null-checked.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Posts to the main thread's queue, so the text is set after
                        // onActivityResult returns rather than during it.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {

                            public void run() {
                                // Reads the "SCAN_RESULT" extra; if it is absent getString returns
                                // null and setText(null) leaves the field empty.
                                express_number_edit.setText(bundle.getString("SCAN_RESULT"));
                            }

                        });
                    }
                }
                break;
        }
    }
}
