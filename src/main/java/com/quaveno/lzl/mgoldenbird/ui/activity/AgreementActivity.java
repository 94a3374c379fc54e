package com.quaveno.lzl.mgoldenbird.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;

/**
 * Description：服务与隐私协议
 */

public class AgreementActivity extends NoActionBarActivity {

    private RelativeLayout back_rl;
    private WebView webView;
    private String auth_link = "http://app.service-host.example/appweb/agree/index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_layout);

        initView();
        initWebView();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        ((TextView)findViewById(R.id.common_bar_title)).setText(R.string.user_protocol);
        webView = (WebView) findViewById(R.id.agreement_webview);

    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        //滚动条覆盖在内容区域内
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();

        //隐藏缩放按钮
        webSettings.setDisplayZoomControls(false);
        //告诉WebView启用JavaScript执行。默认的是false。
        webSettings.setJavaScriptEnabled(true);

        //使画面自适应
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        webView.loadUrl(auth_link);

    }

    /**
     * 设置监听
     */
    private void setListener() {
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
