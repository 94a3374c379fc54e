/*
 * Full-screen viewer for a list of image URLs passed in the intent, starting at a given index.
 * Each URL becomes a zoomable PhotoView page in a ViewPager, loaded by Glide. A page listener
 * keeps an "n/total" counter in step with the selected page. A tap on any page acts as back. A
 * long press only asks for storage permissions when write access is missing.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.community;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.photoview.PhotoView;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends Activity {

    private ViewPager mPager;
    /**
     * Filled once in onCreate before the adapter is set. Both getCount and the counter text read
     * it.
     */
    List<String> urls = new ArrayList<>();
    private TextView page_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.changeStatusBarBgColor(getWindow(), R.color.black);
        setContentView(R.layout.activity_image_detail_layout);
        // The caller must supply image_list, because addAll with a null list throws
        // NullPointerException.
        ArrayList<String> list = getIntent().getStringArrayListExtra("image_list");
        urls.addAll(list);
        int index = getIntent().getIntExtra("image_index", 0);
        initView();
        initViewpager();
        // Must come after initViewpager, since the pager needs its adapter before it can move to a
        // page.
        mPager.setCurrentItem(index);
        // Index is zero-based, so index 2 with five URLs shows "3/5".
        page_tv.setText((index + 1) + "/" + urls.size());
        setListener();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.image_detail_viewpager);
        page_tv = (TextView) findViewById(R.id.image_detail_page);
    }

    private void initViewpager() {
        // Turns 15 dp into pixels, so at density 2.0 the gap between pages is 30 px.
        final int pageMargin = (int) (getResources().getDisplayMetrics().density * 15);
        mPager.setPageMargin(pageMargin);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the PhotoView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(ImageDetailActivity.this);
                ViewCompat.setTransitionName(mPager, "shared_photo_param");
                // 单击关闭图片
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Storage Permissions
                        String[] PERMISSIONS = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        //先判断是否有权限。
                        if (ContextCompat.checkSelfPermission(ImageDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1. Nothing here waits for the result, so the long press
                            // itself does not save anything.
                            ActivityCompat.requestPermissions(ImageDetailActivity.this, PERMISSIONS, 1);
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // If loading fails, the error drawable is shown in place of the image.
                RequestOptions options = new RequestOptions().error(R.drawable.zhangwei_icon);
                // Glide.with on the activity ties the request to its lifecycle, so loads stop when
                // it is destroyed.
                Glide.with(ImageDetailActivity.this).load(urls.get(position)).apply(options).into(photoView);
                // The view must be added to the container and also returned as the key, to match
                // isViewFromObject.
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Called when the pager drops a page outside its kept range. The page is recreated
                // later through instantiateItem.
                container.removeView((View) object);
            }
        });
    }

    private void setListener() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected index is zero-based, so one is added for display.
                page_tv.setText((i + 1) + "/" + urls.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
