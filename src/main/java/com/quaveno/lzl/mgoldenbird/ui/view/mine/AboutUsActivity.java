/*
 * Shows a screen with a titled top bar and a version line. onCreate inflates the layout, initView
 * fills both texts, and setListener wires the back area so a tap closes the screen.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;

public class AboutUsActivity extends NoActionBarActivity implements View.OnClickListener{

    private RelativeLayout     back_rl;//返回

    private TextView title_tv;//标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_layout);
        initView();
        setListener();
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.about_us);

        //版本
        TextView version_tv = (TextView) findViewById(R.id.about_us_version);
        // The label is the version string resource followed at once by what
        // SystemUtils.getVersionName returns, with no separator, so any spacing has to be inside
        // the resource.
        version_tv.setText(getString(R.string.version) + SystemUtils.getVersionName());
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
        }
    }
}
