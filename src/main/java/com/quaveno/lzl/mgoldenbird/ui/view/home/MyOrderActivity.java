/*
 * Shows the user's orders as five swipeable tabs, each page backed by its own fragment, under a
 * shared title bar with a back area and a search button. onCreate inflates the layout, then
 * initView looks up the views and sizes the search button, intTab builds the fragments and the
 * pager adapter, and setListener wires both bar controls to onClick. initView must run first
 * because the later steps use the views it fetches. The back area closes the screen and the search
 * button opens SearchOrderActivity.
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

public class MyOrderActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button bar_btn;

   FragmentPagerAdapter adapter;
    /**
     * Tab titles as string resources; index i labels the fragment at fragments index i, so both
     * lists must keep the same length and order, since getCount reads this array while getItem
     * reads fragments.
     */
    int[] titles = new int[] {R.string.my_order_all, R.string.completed, R.string.wait_receiving,
            R.string.wait_shipments, R.string.refused};

    /**
     * Filled once by intTab; getItem hands out these same instances rather than creating new ones.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_layout);
        initView();
        intTab();
        setListener();
    }


    private void initView() {
        back_rl = (RelativeLayout)findViewById(R.id.common_bar_back);
        tabLayout = (TabLayout)findViewById(R.id.my_order_tablayout);
        viewPager = (ViewPager)findViewById(R.id.my_order_viewpager);

        TextView title_tv = (TextView)findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.my_order);

        bar_btn = (Button) findViewById(R.id.common_bar_button);
        setBarBtn();
    }

    private void intTab() {
        OrderAllFragment orderAllFragment = new OrderAllFragment();
        OrderCompleteFragment orderCompleteFragment = new OrderCompleteFragment();
        OrderReceiveGoodsFragment orderReceiveGoodsFragment = new OrderReceiveGoodsFragment();
        OrderShipmentsFragment orderShipmentsFragment = new OrderShipmentsFragment();
        OrderRefuseFragment orderRefuseFragment = new OrderRefuseFragment();

        fragments.add(orderAllFragment);
        fragments.add(orderCompleteFragment);
        fragments.add(orderReceiveGoodsFragment);
        fragments.add(orderShipmentsFragment);
        fragments.add(orderRefuseFragment);

        //设置适配器
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // position runs from 0 to getCount()-1, so 0..4 with five titles; a title without
                // a matching fragment would throw IndexOutOfBoundsException here.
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
        // Keeps one page on each side of the visible one alive, e.g. while tab 2 shows, pages 1
        // and 3 stay created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void setBarBtn(){
        // The cast holds only while the button's parent in the bar layout is a RelativeLayout; any
        // other parent would throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bar_btn.getLayoutParams();
        // The 48 and 50 values pass through SystemUtils scaling, so the final pixel size and right
        // margin depend on that helper.
        params.width = SystemUtils.getSmartScaleWidthPx(48);
        params.height = SystemUtils.getSmartScaleHeightPx(48);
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
                finish();
                break;
            case R.id.common_bar_button:
                Intent intent = new Intent(MyOrderActivity.this, SearchOrderActivity.class);
                // Sent as an int extra, so the receiving screen must read it with getIntExtra.
                intent.putExtra("order_type",0);
                startActivity(intent);
                break;
            default:break;
        }
    }
}
