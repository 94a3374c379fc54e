/*
 * A form for adding a new shipping address, or editing one passed in under the
 * "shipping_address_entity" extra. For the province/city/district picker, a background thread
 * reads pcd.json through ReadJsonDataUtils and parses it with Gson. It then fills three
 * index-aligned nested lists and reports back through mHandler, which sets isLoaded. Saving checks
 * the fields in order, then calls either the edit or the add endpoint. On a reply with state 0 it
 * returns RESULT_OK and finishes.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.AddAddressBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.PcdBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShippingAddressBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ReadJsonDataUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAddressActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TextView title_tv;
    private Button complete_btn;
    private EditText shipping_name;
    private EditText mobile;
    private TextView province_tv;
    private TextView city_tv;
    private TextView district_tv;
    private EditText detail_address;
    private RelativeLayout pcd_root;
    /**
     * Null when adding. When it is non-null, the title changes, the fields are prefilled and save
     * goes through compileAddress.
     */
    private ShippingAddressBean.DataBean.ListBean shipping_address_bean;

    /**
     * These three lists run in parallel by index. options2Items.get(i) holds the cities of
     * province i, and options3Items.get(i).get(c) holds the districts of city c in that province.
     * initJsonData gives every province at least one city entry and every city at least one
     * district entry, so all three picker levels always have an item to index.
     */
    private ArrayList<PcdBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Set only by the picker callback, never from the prefilled bean, so the province check on
     * save passes only after the user has picked from the picker.
     */
    private String province = "";
    private String city = "";
    private String district = "";

    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Started at most once by the MSG_LOAD_DATA handling, which checks this field for null.
     */
    private Thread thread;
    /**
     * Written only inside handleMessage, on the main thread, once initJsonData has sent
     * MSG_LOAD_SUCCESS.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compile_address_layout);
        shipping_address_bean = (ShippingAddressBean.DataBean.ListBean) getIntent().getSerializableExtra("shipping_address_entity");
        // Sent before the views exist. The message is queued on the main looper and handled only
        // after onCreate returns, so the loading thread starts after initView.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        initView();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        title_tv = findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.add_address);
        complete_btn = findViewById(R.id.common_bar_button);
        complete_btn.setText(R.string.save);
        complete_btn.setVisibility(View.VISIBLE);
        shipping_name = findViewById(R.id.compile_address_name_edit);
        mobile = findViewById(R.id.compile_address_mobile_edit);
        province_tv = findViewById(R.id.compile_address_shipping_address_province_tv);
        city_tv = findViewById(R.id.compile_address_shipping_address_city_tv);
        district_tv = findViewById(R.id.compile_address_shipping_address_district_tv);
        pcd_root = findViewById(R.id.compile_address_shipping_address_pcd_root);
        detail_address = findViewById(R.id.compile_address_shipping_address_detail_edit);
        if (shipping_address_bean != null) {
            title_tv.setText(R.string.compile_address);
            shipping_name.setText(shipping_address_bean.getConsignee());
            mobile.setText(shipping_address_bean.getMobile());
            province_tv.setText(shipping_address_bean.getProvince());
            city_tv.setText(shipping_address_bean.getCity());
            district_tv.setText(shipping_address_bean.getDistrict());
            detail_address.setText(shipping_address_bean.getAddress());
        }
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        complete_btn.setOnClickListener(this);
        pcd_root.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.compile_address_shipping_address_pcd_root:
                // Once the thread has been created it stays set, so a repeated MSG_LOAD_DATA
                // starts no second thread; the toast only asks the user to wait.
                if (isLoaded) {
                    showCityPickerView();
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                    ToastUtils.showShort(this, "城市数据加载中，请稍后");
                }
                break;
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.common_bar_button:
                // Checks run in order, and the first empty field shows its toast and breaks out of
                // the switch without sending anything.
                if (shipping_name.getText().toString().trim().isEmpty()) {
                    ToastUtils.showShort(this, "收货人不可为空");
                    break;
                }
                if (mobile.getText().toString().trim().isEmpty()) {
                    ToastUtils.showShort(this, "手机号不可为空");
                    break;
                }
                if (province.isEmpty()) {
                    ToastUtils.showShort(this, "省市区不可为空");
                    break;
                }
                // An empty city or district is replaced by the placeholder "无" before sending, and
                // the replacement stays in the field. For example, picking a province with no
                // cities sets city to "" in the picker callback, and "无" is what gets sent.
                city = city.isEmpty() ? "无" : city;
                district = district.isEmpty() ? "无" : district;
                if (detail_address.getText().toString().trim().isEmpty()) {
                    ToastUtils.showShort(this, "详细地址不可为空");
                    break;
                }
                // The edit endpoint is chosen when an address was passed in, otherwise the add
                // endpoint.
                if (shipping_address_bean != null) {
                    compileAddress();
                } else {
                    uploadAddress();
                }
                break;
            default:
                break;
        }
    }

    private void compileAddress() {
        // The same fields as uploadAddress, led by the existing address_id so the server knows
        // which record to change.
        Call<CommonBackCode> call = RetrofitUtils.getIMGoldBird().compileAddressBack(shipping_address_bean.getAddress_id(),
                shipping_name.getText().toString().trim(),
                mobile.getText().toString().trim(),
                province,
                city,
                district,
                detail_address.getText().toString().trim()
        );
        call.enqueue(new Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode body = response.body();
                if (body != null) {
                    // Only state 0 counts as success; any other state or a null body leaves the
                    // form open with no message.
                    if (body.getState() == 0) {
                        ToastUtils.showShort(AddAddressActivity.this, "编辑成功");
                        // RESULT_OK goes back to whichever activity started this screen for a
                        // result.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {

            }
        });
    }

    private void uploadAddress() {
        Call<AddAddressBean> call = RetrofitUtils.getIMGoldBird().getAddAddressBack(
                shipping_name.getText().toString().trim(),
                mobile.getText().toString().trim(),
                province,
                city,
                district,
                detail_address.getText().toString().trim()
        );
        call.enqueue(new Callback<AddAddressBean>() {
            @Override
            public void onResponse(Call<AddAddressBean> call, Response<AddAddressBean> response) {
                AddAddressBean body = response.body();
                if (body != null) {
                    if (body.getState() == 0) {
                        ToastUtils.showShort(AddAddressActivity.this, "添加成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<AddAddressBean> call, Throwable t) {

            }
        });
    }

    /**
     * A new picker is built on each tap and loaded with the current contents of the three lists.
     */
    private void showCityPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The three indices address the parallel lists. For example, options1=2,
                // options2=0 and options3=3 give options1Items[2], options2Items[2][0] and
                // options3Items[2][0][3].
                AddAddressActivity.this.province = options1Items.get(options1).getPickerViewText();
                AddAddressActivity.this.city = options2Items.get(options1).get(options2);
                AddAddressActivity.this.district = options3Items.get(options1).get(options2).get(options3);
                // When the chosen city entry equals "县", city_tv is left with its previous text,
                // but the city field still takes the value "县" and is sent on save.
                if (options2Items.get(options1).get(options2).equals("县")) {
                    province_tv.setText(options1Items.get(options1).getPickerViewText());
                    district_tv.setText(options3Items.get(options1).get(options2).get(options3));
                } else {
                    province_tv.setText(options1Items.get(options1).getPickerViewText());
                    city_tv.setText(options2Items.get(options1).get(options2));
                    district_tv.setText(options3Items.get(options1).get(options2).get(options3));
                }
            }
        })
                .setSubmitColor(ContextCompat.getColor(this, R.color.color_128181))
                .setCancelColor(ContextCompat.getColor(this, R.color.color_128181))
                .setSubCalSize(13)
                .setLineSpacingMultiplier(2.5f)
                .setTitleText(getString(R.string.city_select))
                .setTitleSize(14)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(13)
                .build();
        // The three lists must line up by index, which initJsonData guarantees with its ""
        // placeholder entries.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Runs on the worker thread. options1Items is replaced by the parsed list, while options2Items
     * and options3Items are appended to, one entry per province.
     */
    private void initJsonData() {//解析数据
        ReadJsonDataUtils mReadJsonDataUtils = new ReadJsonDataUtils();
        String JsonData = mReadJsonDataUtils.getJson(this, "pcd.json");//获取json文件数据
        ArrayList<PcdBean> pcdBean = parseData(JsonData);
        options1Items = pcdBean;
        for (int i = 0; i < pcdBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            // A province without cities gets a single "" city that holds a single "" district,
            // which keeps the second and third levels non-empty.
            if (pcdBean.get(i).getCity() == null || pcdBean.get(i).getCity().size() == 0) {
                CityList.add("");
                ArrayList<String> City_AreaList = new ArrayList<>();
                City_AreaList.add("");
                Province_AreaList.add(City_AreaList);
            } else {
                for (int c = 0; c < pcdBean.get(i).getCity().size(); c++) {//遍历该省份的所有城市
                    String CityName = pcdBean.get(i).getCity().get(c).getName();
                    CityList.add(CityName);//添加城市
                    ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                    //如果无地区数据.建议添加。防止数据为空 导致三个选项长度不匹配造成崩溃
                    if (pcdBean.get(i).getCity().get(c).getDistrict() == null
                            || pcdBean.get(i).getCity().get(c).getDistrict().size() == 0) {
                        // A city without districts gets a single "" district for the same reason.
                        City_AreaList.add("");
                    } else {
                        for (int d = 0; d < pcdBean.get(i).getCity().get(c).getDistrict().size(); d++) {//该城市对应地区所有数据
                            String AreaName = pcdBean.get(i).getCity().get(c).getDistrict().get(d).getName();
                            City_AreaList.add(AreaName);//添加该城市所有地区数据
                        }
                    }
                    Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                }
            }
            /*添加城市数据*/
            options2Items.add(CityList);
            /*添加地区数据*/
            options3Items.add(Province_AreaList);
        }
        // Sent whenever the loop ends, also after parseData has reported MSG_LOAD_FAILED, so
        // isLoaded becomes true with whatever provinces were parsed.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Each element of the JSON array is turned into a PcdBean by Gson. On any exception the
     * entries parsed so far are returned and MSG_LOAD_FAILED is posted; a string that is not a
     * JSON array yields an empty list.
     */
    public ArrayList<PcdBean> parseData(String result) {//Gson 解析
        ArrayList<PcdBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and the
                // toString call then throws, which lands in the catch below.
                PcdBean entity = gson.fromJson(data.optJSONObject(i).toString(), PcdBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, which is the main
     * thread during activity construction. Messages sent from the worker thread are therefore
     * handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {        //如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData(); //由于是子线程，所以可以直接调用耗时操作
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                // A failure needs no action here, and isLoaded stays as it is.
                case MSG_LOAD_FAILED:
                    break;
                default:
                    break;
            }
        }
    };
}
