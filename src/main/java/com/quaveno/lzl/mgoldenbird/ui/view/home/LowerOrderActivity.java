/*
 * Shows a subordinate's orders in five tabs, one fragment per order state, paired with the string
 * titles in `titles`. `onCreate` finds the views, builds the pager and tabs, and then wires the
 * click handlers. The back area closes the screen. The bar button opens `SearchOrderActivity` with
 * `order_type` set to 1.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描  述:下级订单界面
 */

public class LowerOrderActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button bar_btn;
    FragmentPagerAdapter adapter;
    /**
     * Title resources in tab order. The adapter takes its page count from this array, so it must
     * have as many entries as `fragments`, in the same order, or `getItem` reads past the list.
     */
    int titles[] = {R.string.all,R.string.wait_check,
            R.string.check_defeat,R.string.commit_sup,
            R.string.oneself_shipments};
    /**
     * Filled once in `intTab`. The adapter hands out these same instances rather than creating new
     * ones per position.
     */
    List<Fragment> fragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_layout);
        // `initView` must run first, because `intTab` and `setListener` both use the views it
        // looks up.
        initView();
        intTab();
        setListener();

    }

    private void initView(){
        back_rl = (RelativeLayout) this.findViewById(R.id.common_bar_back);
        tabLayout = (TabLayout) this.findViewById(R.id.my_order_tablayout);
        viewPager = (ViewPager) this.findViewById(R.id.my_order_viewpager);
        ((TextView)this.findViewById(R.id.common_bar_title)).setText(R.string.lower_order);
        bar_btn = (Button) this.findViewById(R.id.common_bar_button);
        setBarBtn();
    }
    private void intTab(){

        LowerAllFragment lowerAllFragment = new LowerAllFragment();
        LowerWaitCheckFragment lowerWaitCheckFragment = new LowerWaitCheckFragment();
        LowerCheckDefeatFragment lowerCheckDefeatFragment = new LowerCheckDefeatFragment();
        LowerCommitSupFragment lowerCommitSupFragment = new LowerCommitSupFragment();
        LowerOneselfShipmentFragment lowerOneselfShipmentFragment = new LowerOneselfShipmentFragment();
        // The add order sets each tab's fragment. For example, position 2 gets
        // `LowerCheckDefeatFragment`, titled by `R.string.check_defeat`.
        fragments.add(lowerAllFragment);
        fragments.add(lowerWaitCheckFragment);
        fragments.add(lowerCheckDefeatFragment);
        fragments.add(lowerCommitSupFragment);
        fragments.add(lowerOneselfShipmentFragment);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        };
        // Keeps one page on each side of the current page alive while swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Builds one tab per adapter page, labelled by `getPageTitle`, and keeps tab and pager
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

    }

    /**
     * Turns the shared title-bar button into a 48×48 search icon with a right margin of 50. Each
     * size is scaled through `SystemUtils`, so the final pixels depend on the device.
     */
    private void setBarBtn(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bar_btn.getLayoutParams();
        params.width= SystemUtils.getSmartScaleWidthPx(48);
        params.height=SystemUtils.getSmartScaleHeightPx(48);
        params.setMargins(0,0,SystemUtils.getSmartScaleWidthPx(50),0);
        bar_btn.setLayoutParams(params);
        bar_btn.setBackgroundResource(R.drawable.shouye_wodedingdang_search);
        bar_btn.setVisibility(View.VISIBLE);
    }

    private void setListener(){
        back_rl.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_bar_back:
                this.finish();
                break;
            case R.id.common_bar_button:
                Intent intent = new Intent(LowerOrderActivity.this, SearchOrderActivity.class);
                // Passes `order_type` as 1 to `SearchOrderActivity`.
                intent.putExtra("order_type",1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
