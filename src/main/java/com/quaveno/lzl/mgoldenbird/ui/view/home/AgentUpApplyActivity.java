/*
 * Shows the details of an agent upgrade application on the invite record detail layout, with the
 * level row shown. onCreate reads the shenhe_state extra into state, then runs the view lookup,
 * data and listener steps in that order. The lookup finds the title, name, contact, address, store
 * and level fields and the pass and refuse buttons.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;

public class AgentUpApplyActivity extends WhiteStatusBarActivity {
    private RelativeLayout back_rl;
    private TextView title;
    private TextView real_name;
    private TextView wechat;
    private TextView mobile;
    private TextView address;
    private TextView taobao_store;
    private LinearLayout grade_root;
    private TextView grade;
    private Button pass_btn;
    private Button refuse_btn;

    /**
     * Holds the shenhe_state intent extra; it stays -1 when the launching intent carries no such
     * extra.
     */
    private int state = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the invite record detail layout; every view id looked up below comes from it.
        setContentView(R.layout.activity_invite_record_detail_layout);
        state = getIntent().getIntExtra("shenhe_state", -1);
        // Views are bound first so that initData and setListener can use the fields.
        initViews();
        initData();
        setListener();
    }

    private void initViews() {
        back_rl = findViewById(R.id.white_bar_back);
        TextView white_title_tv = findViewById(R.id.white_bar_title);
        white_title_tv.setText(R.string.detail);

        title = findViewById(R.id.invite_record_detail_title_tv);
        real_name = findViewById(R.id.invite_record_detail_real_name_tv);
        wechat = findViewById(R.id.invite_record_detail_wechat_tv);
        mobile = findViewById(R.id.invite_record_detail_mobile_tv);
        address = findViewById(R.id.invite_record_detail_address_tv);
        taobao_store = findViewById(R.id.invite_record_detail_taobao_store_tv);
        //升级等级展示
        grade_root = findViewById(R.id.invite_record_detail_original_level_root);
        // Forced visible here rather than relying on the layout's own default.
        grade_root.setVisibility(View.VISIBLE);
        grade = findViewById(R.id.invite_record_detail_original_level_tv);

        pass_btn = findViewById(R.id.invite_record_detail_approved_button);
        refuse_btn = findViewById(R.id.invite_record_detail_refuse_button);

    }

    private void initData() {

    }

    private void setListener() {

    }
}
