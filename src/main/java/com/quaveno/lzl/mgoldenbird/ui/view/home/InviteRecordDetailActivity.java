/*
 * Shows one subordinate agent's application, either a new registration or a level upgrade, and
 * sends the reviewer's approve or refuse decision to the server. The applicant's details arrive as
 * intent extras, as a serialized record bean, a chat message whose ext() map holds the same
 * fields, or both, and initData fills the views from whichever is present. A click on approve
 * opens a confirmation popup that leads to check(1), while refuse calls check(-1) at once. check
 * picks the upgrade or registration request from the message type. On success the chat message is
 * marked in the "admin" conversation, the decision and list index are returned to the caller, and
 * the screen closes.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.InviteRecordBean;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description：邀请记录详情
 */
public class InviteRecordDetailActivity extends WhiteStatusBarActivity implements View.OnClickListener {

    /**
     * Review state read from the "shenhe_state" extra; any value other than 0 disables both
     * buttons, so only 0 allows a decision.
     */
    private int state;
    //用户信息
    private InviteRecordBean.DataBean.ListBean bean = null;
    //顶部
    private RelativeLayout back_rl;
    private TextView bar_title;
    private TextView title;//升级，新注册
    private TextView real_name;
    private TextView wechatTv;
    private TextView mobileTv;
    private TextView addressTv;
    private TextView taobao_store;
    private TextView old_level_tv;
    private LinearLayout old_level_root;//升级原始星级根布局

    private Button pass_btn;
    private Button refuse_btn;

    /**
     * Chat message whose ext() map supplies the displayed fields and the ids sent to the server;
     * after a successful review it also carries the decision attribute.
     */
    private EMMessage message;
    /**
     * Attribute key under which the decision (1 or -1) is written onto the chat message.
     */
    private String IS_SHENHE = "is_shenhe";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_record_detail_layout);

        // A missing extra defaults to -1, which is not 0, so a caller that omits it gets disabled
        // buttons.
        state = getIntent().getIntExtra("shenhe_state", -1);
        bean = (InviteRecordBean.DataBean.ListBean) getIntent().getSerializableExtra("invite_record_info");
        message = getIntent().getParcelableExtra("emmessage_object");

        initViews();
        initData();
        setListener();
    }

    private void initViews() {
        //顶部
        back_rl = (RelativeLayout) findViewById(R.id.white_bar_back);
        bar_title = (TextView) findViewById(R.id.white_bar_title);
        bar_title.setText(R.string.detail);

        title = (TextView) findViewById(R.id.invite_record_detail_title_tv);
        real_name = (TextView) findViewById(R.id.invite_record_detail_real_name_tv);
        wechatTv = (TextView) findViewById(R.id.invite_record_detail_wechat_tv);
        mobileTv = (TextView) findViewById(R.id.invite_record_detail_mobile_tv);
        addressTv = (TextView) findViewById(R.id.invite_record_detail_address_tv);
        taobao_store = (TextView) findViewById(R.id.invite_record_detail_taobao_store_tv);
        old_level_tv = (TextView) findViewById(R.id.invite_record_detail_original_level_tv);
        old_level_root = (LinearLayout) findViewById(R.id.invite_record_detail_original_level_root);

        pass_btn = (Button) findViewById(R.id.invite_record_detail_approved_button);
        refuse_btn = (Button) findViewById(R.id.invite_record_detail_refuse_button);
    }

    /**
     * Fills the views from the bean first and then from the message, so when both extras are
     * present the message values overwrite the bean values.
     */
    private void initData() {
        if (bean != null) {
            real_name.setText(bean.getName());
            wechatTv.setText(bean.getWechat());
            mobileTv.setText(bean.getMobile());
            // An empty province shows "无" even if the other address parts are filled. The parts
            // are joined with no separator, in the order province, city, district, detailed
            // address.
            addressTv.setText(bean.getProvince().isEmpty() ? "无"
                    : (bean.getProvince() +
                    bean.getCity() +
                    bean.getDistrict() + bean.getDetailed_address()));
            taobao_store.setText(bean.getTaobao_shop().isEmpty() ? "无" : bean.getTaobao_shop());

            if (state != 0) {
                //已通过
                pass_btn.setEnabled(false);
                refuse_btn.setEnabled(false);
            }
        }

        if (message != null) {
            String messageType = (String) message.ext().get("MbirdMessageType");
            String name = (String) message.ext().get("name");
            // mobile and wechat go through String.valueOf because they may not be stored as
            // Strings; a missing key then shows the text "null".
            String mobile = String.valueOf(message.ext().get("mobile"));
            String wechat = String.valueOf(message.ext().get("wechat"));
            String province = (String) message.ext().get("province");
            String city = (String) message.ext().get("city");
            String district = (String) message.ext().get("district");
            String taobao_shop = (String) message.ext().get("taobao_shop");

            real_name.setText(name);
            wechatTv.setText(wechat);
            mobileTv.setText(mobile);
            taobao_store.setText(taobao_shop);
            // Unlike the bean branch, this address has no detailed-address part and no "无"
            // fallback for an empty province.
            addressTv.setText(province + city + district);

            //已通过
            if (state != 0) {
                pass_btn.setEnabled(false);
                refuse_btn.setEnabled(false);
            }

            // For an upgrade the title shows the new grade name after "升级为-", and the
            // original-level row is made visible only here, showing the old grade name.
            if ("Member_UpLevel".equals(messageType)) {
                String old_level = (String) message.ext().get("old_level");
                String new_level = String.valueOf(message.ext().get("new_level"));
                title.setText("升级为-" + MBirdUtils.getGradeNameByCode(new_level));

                old_level_tv.setText(MBirdUtils.getGradeNameByCode(old_level));
                old_level_root.setVisibility(View.VISIBLE);
            }

            // For a new registration the title shows the grade name of user_level_id after "绿知了-".
            if ("Member_Join".equals(messageType)) {

                String user_level_id = String.valueOf(message.ext().get("user_level_id"));

                title.setText("绿知了-" + MBirdUtils.getGradeNameByCode(user_level_id));

            }

        }

    }

    private void setListener() {
        back_rl.setOnClickListener(this);

        pass_btn.setOnClickListener(this);
        refuse_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Approval needs the popup confirmation first; refusal is sent immediately with no
        // confirmation.
        switch (v.getId()) {
            case R.id.invite_record_detail_approved_button:
                PopupUtils.popupDialog(InviteRecordDetailActivity.this, findViewById(R.id.invite_record_detail_root), "", "请确认收到款项再通过下级申请", new PopupUtils.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClickListener() {
                        // 1 is the approve value; it is passed through unchanged as is_shenhe to
                        // the server and into the result intent.
                        check(1);
                    }
                });
                break;
            case R.id.invite_record_detail_refuse_button:
                check(-1);
                break;

            case R.id.white_bar_back:
                finish();
                break;
        }
    }

    /**
     * 拒绝通过/通过
     */
    private void check(int isPass) {
        // isPass is 1 or -1. With a message, the request follows its type: "Member_UpLevel" sends
        // upgrade_id to the upgrade check, and "Member_Join" sends user_id to the registration
        // check. Other types send nothing.
        if (message != null) {
            String messageType = (String) message.ext().get("MbirdMessageType");

            if ("Member_UpLevel".equals(messageType)) {//升级
                String upgrade_id = (String) message.ext().get("upgrade_id");
                agentUpgrade(upgrade_id, isPass);
            }

            if ("Member_Join".equals(messageType)) {//注册
                String userId = (String) message.ext().get("user_id");
                agentRegist(userId, isPass);
            }
        }

        // A bean always leads to a registration check using its user id, whatever the message
        // branch did.
        if (bean != null) {
            String userId = bean.getUser_id();
            agentRegist(userId, isPass);
        }


    }

    /**
     * 某个代理升级的审核
     */
    private void agentUpgrade(String upgrade_id, final int is_shenhe) {
        // Sends the upgrade decision asynchronously; only a body whose state is 0 counts as
        // success, and a null body does nothing.
        RetrofitUtils.getIMGoldBird().upgradeCheck(upgrade_id, is_shenhe).enqueue(new retrofit2.Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode backCode = response.body();
                if (backCode != null) {
                    if (backCode.getState() == 0) {
                        if (message != null) {
                            // The decision is stored on the message and written back through the
                            // "admin" conversation with updateMessage, so the change is kept on
                            // the chat side.
                            EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin");
                            message.setAttribute(IS_SHENHE, is_shenhe);
                            conversation.updateMessage(message);
                        }

                        // is_shenhe of -1 shows the refused text; any other value shows the
                        // approved text.
                        ToastUtils.showShort(InviteRecordDetailActivity.this, is_shenhe == -1 ? getString(R.string.refuse_to_pass) : getString(R.string.approved));
                        Intent intent = new Intent();
                        // The caller's "message_click_index" is passed back (-1 if absent) with
                        // the decision, so the caller can update that row.
                        intent.putExtra("message_click_index", getIntent().getIntExtra("message_click_index", -1));
                        intent.putExtra("message_shenhe_state", is_shenhe);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A non-zero state shows the server's message, and the activity stays open
                        // for another try.
                        ToastUtils.showShort(InviteRecordDetailActivity.this, backCode.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {
                // A network failure only shows a toast; nothing is updated and no result is set.
                ToastUtils.showShort(InviteRecordDetailActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }

    /**
     * 某个代理注册的审核
     */
    private void agentRegist(String userId, final int is_shenhe) {
        // Same success and failure handling as agentUpgrade, but sends the user id to the
        // registration check.
        RetrofitUtils.getIMGoldBird().registCheck(userId, is_shenhe).enqueue(new retrofit2.Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode backCode = response.body();
                if (backCode != null) {
                    if (backCode.getState() == 0) {
                        if (message != null) {
                            EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin");
                            message.setAttribute(IS_SHENHE, is_shenhe);
                            conversation.updateMessage(message);
                        }

                        ToastUtils.showShort(InviteRecordDetailActivity.this, is_shenhe == -1 ? getString(R.string.refuse_to_pass) : getString(R.string.approved));
                        Intent intent = new Intent();
                        intent.putExtra("message_click_index", getIntent().getIntExtra("message_click_index", -1));
                        intent.putExtra("message_shenhe_state", is_shenhe);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(InviteRecordDetailActivity.this, backCode.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {
                ToastUtils.showShort(InviteRecordDetailActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }
}
