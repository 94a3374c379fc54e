/*
 * Shows a screen titled with the submit string. Its bar back button closes the screen, and its two
 * buttons open the order list or the main screen. initView must run before setListener, because
 * the listeners are set on the views that initView finds.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.MyOrderActivity;

/**
 * 提交订单界面
 */
public class OrderSubmitActivity extends NoActionBarActivity implements View.OnClickListener {


    private RelativeLayout back_rl;
    private TextView title;
    private Button check_order_button;
    private Button back_home_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit_layout);
        initView();
        setListener();
    }


    /**
     * The bar and button ids must exist in activity_order_submit_layout, or setListener would fail
     * on a null view.
     */
    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        title = (TextView) findViewById(R.id.common_bar_title);
        title.setText(R.string.submit);

        check_order_button = (Button) findViewById(R.id.order_submit_check_order_btn);
        back_home_button = (Button) findViewById(R.id.order_submit_back_home_btn);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        check_order_button.setOnClickListener(this);
        back_home_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same Intent variable serves both buttons. Neither button finishes this screen or
        // adds flags to its Intent, so the back button still closes only this screen.
        Intent intent;
        switch (v.getId()) {
            case R.id.common_bar_back://返回
                finish();
                break;
            case R.id.order_submit_check_order_btn://查看订单
                intent = new Intent(OrderSubmitActivity.this, MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.order_submit_back_home_btn://返回首页
                intent = new Intent(OrderSubmitActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


}
