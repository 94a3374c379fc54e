/*
 * Shows the signed-in user's cached profile and lets them change the avatar, sex,
 * province/city/district and WeChat id, then sends only the changed fields to the server. Province
 * data is parsed from the bundled pcd.json on a worker thread, which is started through a Handler
 * message. The address picker opens only after the success message sets isLoaded. Saving takes one
 * of two paths: with a picked image, it fetches an upload token, uploads the file to Qiniu and
 * then submits the profile with the returned key; without one, it submits straight away. The
 * change markers isCitySelect, list, sexTag and wechatIsChange are shared by the save button, the
 * back handling and updateInfo, which reads them to build the request.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.PcdBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.QiNiuToken;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.PictureSelectorUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.ReadJsonDataUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 连接服务器，修改个人信息
 */

public class PersonalDataActivity extends NoActionBarActivity implements View.OnClickListener {
    private ImageView personal_head_image;
    private RelativeLayout personal_head_rl, sex_root, address_rl, phone_number_root, back_rl;
    private TextView nickname_tv, sex_tv, province_tv, city_tv, district_tv, agency_grade_tv, phone_number_tv, superior_head_name, lower_number;
    private Button saveBtn;
    private EditText wechat_edit;
    private LinearLayout root;
    private ACache aCache;
    /**
     * options1Items, options2Items and options3Items are parallel lists. Index p in each refers to
     * the same province, and options3Items.get(p).get(c) holds the districts of city c of that
     * province. initJsonData fills them on the worker thread.
     */
    private ArrayList<PcdBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * -1 means the sex was not touched; showSexSelectPop sets 1 for man and 0 for woman, and
     * updateInfo sends that digit as a string.
     */
    private int sexTag = -1;
    /**
     * Holds the parsing thread once it is created, so a non-null value means parsing has started
     * or has finished.
     */
    private Thread thread;


    /**
     * 是否需要修改省市区
     */
    private boolean isCitySelect = false;
    /**
     * 省市区加载成功
     */
    private boolean isLoaded = false;

    /**
     * These message codes tie the worker thread to mHandler: the worker posts MSG_LOAD_SUCCESS or
     * MSG_LOAD_FAILED back, and MSG_LOAD_DATA asks for parsing to start.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * The Handler is built without a Looper argument on the UI thread, so it binds to the main
     * looper and handleMessage runs on the main thread, even for messages posted from the parsing
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Tapping the address row again while data is still loading resends
                    // MSG_LOAD_DATA; this check keeps those extra taps from starting a second
                    // parse.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    // Reached only after initJsonData has appended every province, so the picker
                    // never sees half-built lists.
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    break;

            }
        }
    };
    /**
     * Filled from the image picker result; a non-empty list marks a new avatar, and only element 0
     * is ever shown or uploaded.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Set by the WeChat TextWatcher on any edit; it is never reset, so even editing the text back
     * to the original value counts as a change.
     */
    private boolean wechatIsChange = false;
    /**
     * Request code passed with the CAMERA permission request in showSelectorPopup.
     */
    private int CAMERA_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_data_layout);
        aCache = ACache.get(this);
        // Parsing starts first, so the province data can load while the views and the cached
        // profile are being set up.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        initView();
        loadData();
        // Listeners are attached after loadData on purpose: setData's wechat_edit.setText would
        // otherwise fire the TextWatcher and mark WeChat as changed before the user typed
        // anything.
        setListener();

    }


    /**
     * 初始化控件
     */
    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        ((TextView) findViewById(R.id.common_bar_title)).setText(R.string.personal_data);
        saveBtn = findViewById(R.id.common_bar_button);
        saveBtn.setText(R.string.save);
        saveBtn.setVisibility(View.VISIBLE);

        personal_head_image = findViewById(R.id.personal_data_personal_head);
        personal_head_rl = findViewById(R.id.personal_data_change_head_rl);
        nickname_tv = findViewById(R.id.personal_data_nickname_tv);
        sex_tv = findViewById(R.id.personal_data_sex_tv);
        sex_root = findViewById(R.id.personal_data_sex_rl);
        province_tv = findViewById(R.id.personal_data_province_tv);
        city_tv = findViewById(R.id.personal_data_city_tv);
        district_tv = findViewById(R.id.personal_data_district_tv);
        address_rl = findViewById(R.id.personal_data_address_rl);
        agency_grade_tv = findViewById(R.id.personal_data_agency_grade_tv);
        phone_number_root = findViewById(R.id.personal_data_phone_number_rl);
        phone_number_tv = findViewById(R.id.personal_data_phone_number_tv);
        wechat_edit = findViewById(R.id.personal_data_wechat_edit);
        superior_head_name = findViewById(R.id.personal_data_superior_name);
        lower_number = findViewById(R.id.personal_data_lower_number);
        root = findViewById(R.id.personal_data_root);
    }

    /**
     * 显示缓存的个人信息数据
     */
    private void loadData() {
        // If nothing is cached under "user_info", or the cached state is not 0, the fields keep
        // whatever the layout shows.
        UserInfo userInfo = (UserInfo) aCache.getAsObject("user_info");
        if (userInfo != null) {
            if (userInfo.getState() == 0) {
                setData(userInfo.getData());
            }
        }

    }

    /**
     * 显示缓存的个人信息数据
     * @param bean 缓存的个人信息
     */
    private void setData(UserInfo.DataBean bean) {
        ImageUtils.setCircleImage(personal_head_image, bean.getAvatar());
        nickname_tv.setText(bean.getName());
        sex_tv.setText(bean.getSex());
        province_tv.setText(bean.getProvince() == null ? "" : bean.getProvince());
        city_tv.setText(bean.getCity() == null ? "" : bean.getCity());
        district_tv.setText(bean.getDistrict() == null ? "" : bean.getDistrict());
        // The level id is mapped to a display name by MBirdUtils.getGradeNameByCode.
        agency_grade_tv.setText(MBirdUtils.getGradeNameByCode(bean.getUser_level_id()));
        phone_number_tv.setText(bean.getMobile());
        wechat_edit.setText(bean.getWechat());
        // The parent name must not be null here, or isEmpty() would throw; an empty name is shown
        // as "无".
        superior_head_name.setText(bean.getParent_name().isEmpty() ? "无" : bean.getParent_name());
        // Prefixing an empty string turns the value into a String, so setText shows it as text; a
        // plain int would be read as a string resource id.
        lower_number.setText("" + bean.getProxy_number());
    }

    /**
     * 设置点击事件监听
     */
    private void setListener() {
        back_rl.setOnClickListener(this);
        address_rl.setOnClickListener(this);
        personal_head_rl.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        phone_number_root.setOnClickListener(this);
        sex_root.setOnClickListener(this);


        wechat_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text counts, with no comparison against the cached value.
                wechatIsChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_bar_back:
                onBack();
                break;
            case R.id.personal_data_change_head_rl:
                showSelectorPopup();
                break;
            case R.id.personal_data_address_rl:
                //显示地址选择
                if (isLoaded) {
                    showCityPickerView();
                } else {
                    // Asks again for the data to load; the handler starts no new thread if one
                    // already exists.
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                    ToastUtils.showShort(this, "城市数据加载中，请稍后");
                }
                break;
            case R.id.personal_data_phone_number_rl:
                showPop();
                break;
            case R.id.common_bar_button:
                // A picked image means the upload has to finish first, because updateInfo needs
                // the key that Qiniu returns.
                if (list.size() > 0) {
                    //需要上传七牛图片
                    getQiNiuToken();
                } else {
                    //无需上传七牛图片
                    updateInfo(null);
                }
                break;
            case R.id.personal_data_sex_rl:
                showSexSelectPop();
                break;
        }
    }


    /**
     * 返回事件
     */
    private void onBack() {
        // If nothing changed, the screen closes at once; any one change marker brings up the save
        // prompt.
        if (isCitySelect || list.size() > 0 || sexTag != -1 || wechatIsChange) {
            // Confirming uses the same two save paths as the save button, and the screen closes
            // only when updateInfo gets a successful reply; cancelling closes it without sending
            // anything.
            PopupUtils.popupDialog(this, back_rl, "保存修改信息？", "是否保存个人信息修改", "不保存", "保存", new PopupUtils.OnConfirmClickListener() {
                @Override
                public void onConfirmClickListener() {
                    if (list.size() > 0) {
                        //需要上传七牛图片
                        getQiNiuToken();
                    } else {
                        //无需上传七牛图片
                        updateInfo(null);
                    }
                }
            }, new PopupUtils.OnCancleClickListener() {
                @Override
                public void onCancleClickListener() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 显示性别选择Popup
     */
    private void showSexSelectPop() {
        // Reuses the picture-selector popup layout and relabels its first two rows as man and
        // woman.
        View contentView = LayoutInflater.from(this).inflate(R.layout.picture_selector_popup_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.picture_selector_popup_root);
        //Note:此处以不改变原有的Popup布局为基础设置所需显示的内容
        popupWindow.showAtLocation(sex_root, Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);

        TextView first_tv = contentView.findViewById(R.id.picture_selector_popup_first);
        first_tv.setText(R.string.man);
        first_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_tv.setText(R.string.man);
                // Set only on an explicit pick; cancelling leaves sexTag as it was, which is -1 if
                // no sex was chosen before.
                sexTag = 1;
                popupWindow.dismiss();
            }
        });
        TextView second_tv = contentView.findViewById(R.id.picture_selector_popup_second);
        second_tv.setText(R.string.woman);
        second_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_tv.setText(R.string.woman);
                sexTag = 0;
                popupWindow.dismiss();
            }
        });
        TextView cancle_tv = contentView.findViewById(R.id.picture_selector_popup_cancle);
        cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 显示电话客服对话框
     */
    private void showPop() {
        PopupUtils.popupDialog(this, root, "是否拨打客服电话更改手机号码?", getString(R.string.service_tellphone), new PopupUtils.OnConfirmClickListener() {
            @Override
            public void onConfirmClickListener() {//拨打电话
                // From API 23 (M) on, CALL_PHONE is a runtime permission, so it is requested with
                // code 10000 when missing; once granted, or on older versions, the dialer opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(PersonalDataActivity.this, Manifest.permission.CALL_PHONE);

                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PersonalDataActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                10000);
                    } else {
                        // ACTION_DIAL opens the dialer with the support number filled in from
                        // R.string.service_tellphone, without placing the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_tellphone)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PersonalDataActivity.this.startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_tellphone)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PersonalDataActivity.this.startActivity(intent);
                }
            }
        });
    }


    /**
     * 获得七牛云token
     */
    private void getQiNiuToken() {
        // The token request sends the fixed argument "mbirdshopapp". Only a reply with state 0 and
        // non-null data goes on to the upload; any other reply ends the save with no message.
        RetrofitUtils.getIMGoldBird().getQiNiuToken("mbirdshopapp").enqueue(new retrofit2.Callback<QiNiuToken>() {
            @Override
            public void onResponse(Call<QiNiuToken> call, Response<QiNiuToken> response) {
                QiNiuToken body = response.body();
                if (null != body) {
                    if (null != body.getData() && body.getState() == 0) {
                        String qiniuToken = body.getData().getQiniu_token();
                        uploadPicture(qiniuToken);
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuToken> call, Throwable t) {
                ToastUtils.showShort(PersonalDataActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }

    /**
     * 上传图片到七牛
     *
     * @param qiniuToken 七牛云上传token
     */
    private void uploadPicture(String qiniuToken) {
        // Files larger than putThreshhold (1 MB) are sent in chunkSize pieces of 512 KB, so a 3 MB
        // file goes up as 6 chunks. Smaller files go up in one request.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时，单位秒
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(FixedZone.zone2)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        UploadManager uploadManager = new UploadManager(config);
        String filepath;
        // The compressed copy is preferred when the picker made one; this is the same path choice
        // onActivityResult uses for the preview.
        if (list.get(0).isCompressed()) {
            filepath = list.get(0).getCompressPath();
        } else {
            filepath = list.get(0).getPath();
        }
        //七牛云文件名
        String fileName = "UserIcon" + System.currentTimeMillis();

        uploadManager.put(filepath, fileName, qiniuToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // On success the key Qiniu returns becomes the avatar value; a failed upload drops
                // the save without sending the profile.
                if (info.isOK()) {
                    updateInfo(key);
                }

            }
        }, null);

    }

    /**
     * 提交修改的个人信息
     *
     * @param key 上传到七牛云的头像文件名
     */
    private void updateInfo(String key) {
        Map<String, String> map = new HashMap<>();
        // "actions" is always sent; the other fields are added only when their change marker is
        // set, so a save with no changes sends just this entry.
        map.put("actions", "infos");
        if (isCitySelect) {
            // The three address values are read from the TextViews that showCityPickerView filled,
            // so a county-level pick sends an empty city.
            map.put("province", province_tv.getText().toString());
            map.put("city", city_tv.getText().toString());
            map.put("district", district_tv.getText().toString());
        }
        if (list.size() > 0) {
            // Only reached on the upload path, where key comes from the Qiniu completion callback.
            map.put("avatar", key);
        }
        if (sexTag != -1) {
            map.put("sex", "" + sexTag);
        }
        if (wechatIsChange) {
            map.put("wechat", wechat_edit.getText().toString().trim());
        }
        RetrofitUtils.getIMGoldBird().changeUserInfo(map).enqueue(new retrofit2.Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                UserInfo body = response.body();
                // On success the screen shows a toast, returns RESULT_OK to the caller and closes;
                // any other reply keeps the screen open.
                if (null != body && body.getState() == 0) {
                    ToastUtils.showShort(PersonalDataActivity.this, "保存成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
            }
        });
    }


    /**
     * 显示PictureSelector选择图片
     */
    private void showSelectorPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.picture_selector_popup_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.picture_selector_popup_root);
        //Note:此处以不改变原有的Popup布局为基础设置所需显示的内容
        popupWindow.showAtLocation((View) findViewById(R.id.personal_data_personal_head), Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);

        TextView first_tv = contentView.findViewById(R.id.picture_selector_popup_first);
        first_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first row opens the image picker through PictureSelectorUtils; the chosen
                // image comes back through onActivityResult.
                PictureSelectorUtils.createPictureSelector(PersonalDataActivity.this, 1, 0);
                popupWindow.dismiss();
            }
        });
        TextView second_tv = contentView.findViewById(R.id.picture_selector_popup_second);
        second_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second row needs the CAMERA permission from API 23 on. When the permission
                // has to be requested, the popup closes without opening the photo screen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    PictureSelectorUtils.createSinglePhoto(PersonalDataActivity.this);
                } else {
                    if (ContextCompat.checkSelfPermission(PersonalDataActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PersonalDataActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                    } else {
                        PictureSelectorUtils.createSinglePhoto(PersonalDataActivity.this);
                    }
                }
                popupWindow.dismiss();
            }
        });
        TextView cancle_tv = contentView.findViewById(R.id.picture_selector_popup_cancle);
        cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 显示城市选择Popup
     */
    private void showCityPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Any confirmed pick marks the address as changed, even if it matches the old
                // values.
                isCitySelect = true;
                //返回的分别是三个级别的选中位置 PCD
                String city_name = options2Items.get(options1).get(options2);
                // When the second level is named "县", it is not treated as a city: the city field
                // is cleared, and only the province and district are shown and later sent.
                if (city_name.equals("县")) {
                    province_tv.setText(options1Items.get(options1).getPickerViewText());
                    city_tv.setText("");
                    district_tv.setText(options3Items.get(options1).get(options2).get(options3));
                } else {
                    province_tv.setText(options1Items.get(options1).getPickerViewText());
                    city_tv.setText(options2Items.get(options1).get(options2));
                    district_tv.setText(options3Items.get(options1).get(options2).get(options3));
                }


            }
        }).setSubmitColor(ContextCompat.getColor(this, R.color.color_128181))
                .setCancelColor(ContextCompat.getColor(this, R.color.color_128181))
                .setSubCalSize(13)
                .setLineSpacingMultiplier(2.0f)
                .setTitleText(getString(R.string.city_select))
                .setTitleSize(14)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(13)
                .build();
        // The three lists have to match in shape at every index. initJsonData guarantees this by
        // adding "" wherever a level has no data.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Runs on the worker thread. It fills options2Items and options3Items one province at a time,
     * and the main thread reads them only after MSG_LOAD_SUCCESS.
     */
    private void initJsonData() {//解析data
        String JsonData = new ReadJsonDataUtils().getJson(this, "pcd.json");
        ArrayList<PcdBean> jsonBean = parseData(JsonData);
        options1Items = jsonBean;
        for (int i = 0; i < options1Items.size(); i++) {//遍历省
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // A province with no cities gets a single "" city with a single "" district. That
            // keeps all three levels the same length, since a mismatch would crash the picker.
            if (jsonBean.get(i).getCity() == null || jsonBean.get(i).getCity().size() == 0) {//数据为空
                CityList.add("");
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                City_AreaList.add("");
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            } else {
                for (int c = 0; c < jsonBean.get(i).getCity().size(); c++) {//遍历该省份的所有城市
                    String CityName = jsonBean.get(i).getCity().get(c).getName();
                    CityList.add(CityName);//添加城市该省城市列表
                    ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                    //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                    if (jsonBean.get(i).getCity().get(c).getDistrict() == null || jsonBean.get(i).getCity().get(c).getDistrict().size() == 0) {
                        City_AreaList.add("");
                    } else {
                        for (int d = 0; d < jsonBean.get(i).getCity().get(c).getDistrict().size(); d++) {
                            String AreaName = jsonBean.get(i).getCity().get(c).getDistrict().get(d).getName();
                            City_AreaList.add(AreaName);//添加该城市所有地区数据
                        }
                    }
                    Province_AreaList.add(City_AreaList);
                }
            }


            // Appended at position i, so it lines up with options1Items.get(i).
            options2Items.add(CityList);

            /*
             * 添加地区数据
            */
            options3Items.add(Province_AreaList);
        }
        // Tells the main thread that every province has been processed.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }

    /**
     * Each element of the JSON array is turned into a PcdBean by Gson. On any exception, the
     * entries parsed so far are returned, which may be none, and MSG_LOAD_FAILED is posted.
     */
    public ArrayList<PcdBean> parseData(String result) {//Gson 解析
        ArrayList<PcdBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                PcdBean entity = gson.fromJson(data.optJSONObject(i).toString(), PcdBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1001 and 1002 both come from the image picker. A cancelled pick leaves
        // list and the avatar preview as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                case 1002: {
                    //图片选择器回调
                    list = PictureSelector.obtainMultipleResult(data);
                    if (list.size() > 0) {
                        if (list.get(0).isCompressed()) {
                            ImageUtils.setCircleImage(personal_head_image, list.get(0).getCompressPath());
                        } else {
                            ImageUtils.setCircleImage(personal_head_image, list.get(0).getPath());
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count of 0 makes a held back key call onBack only once. Returning true
        // consumes the event, so the default back handling does not close the screen past the save
        // prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
