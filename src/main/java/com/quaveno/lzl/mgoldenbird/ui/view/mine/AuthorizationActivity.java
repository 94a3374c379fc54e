/*
 * Shows a web page inside the screen, loading the link passed in the intent extra
 * "certificate_of_authorization", which MineFragment fills from its stored auth link. onCreate
 * reads the extra before building the views. initView must run before initWebView because
 * initWebView configures the WebView found there and loads the link into it.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;

public class AuthorizationActivity extends NoActionBarActivity {

    private String          auth_link;//授权证书链接
    private RelativeLayout  back_rl;//返回
    private WebView         webView;//网页内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_layout);
        // getStringExtra yields null when the extra is absent; the value goes to loadUrl as it is.
        auth_link = getIntent().getStringExtra("certificate_of_authorization");
        initView();
        initWebView();
        setListener();
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        TextView title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.authorization_certificate);
        webView = (WebView) findViewById(R.id.authorization_webview);
    }

    private void initWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        //图片自动缩放大小
        settings.setDisplayZoomControls(false);
        // Overview mode together with the wide viewport makes the page open zoomed out to the view
        // width, while the zoom controls stay hidden.
        settings.setLoadWithOverviewMode(true);
        //布局自适应
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        //自动加载图片
        settings.setLoadsImagesAutomatically(true);
        webView.loadUrl(auth_link);
    }

    private void setListener() {
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
