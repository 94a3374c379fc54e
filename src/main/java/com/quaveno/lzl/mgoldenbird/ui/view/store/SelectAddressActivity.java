/*
 * Fetches the user's shipping addresses from the server, lists them, and returns the one the user
 * picks to the calling screen. The pick goes back as a Serializable extra named
 * "shipping_address_select" with RESULT_OK, and then this screen closes. onCreate binds the views,
 * builds the adapter over the shared data list, starts the asynchronous load and only then
 * attaches listeners, because setListener needs the adapter to exist. An empty server list swaps
 * in a wrapper adapter with an animated no-data footer. A successful return from the add-address
 * screen clears the list and reloads it.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShippingAddressBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectAddressActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TextView title_tv;
    private RecyclerView rv;
    private Button add_address_btn;
    private CommonAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private View footerView;
    /**
     * The adapter, both pick handlers, the loader and onActivityResult all use this one list, and
     * the row positions they receive index into it.
     */
    private List<ShippingAddressBean.DataBean.ListBean> data = new ArrayList<>();   //所有地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_layout);
        initView();
        initRv();
        // The request is queued and answers later, so the list starts empty and setListener below
        // runs before any rows arrive.
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.select_address);

        rv = (RecyclerView) findViewById(R.id.select_address_recyclerview);
        add_address_btn = (Button) findViewById(R.id.select_address_add_address_button);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CommonAdapter<ShippingAddressBean.DataBean.ListBean>(
                this, R.layout.select_address_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, final ShippingAddressBean.DataBean.ListBean listBean, final int position) {
                holder.setText(R.id.select_address_item_name, listBean.getConsignee());
                holder.setText(R.id.select_address_item_tellphone, listBean.getMobile());
                // City and district are left out when they equal "无". For example, province "P",
                // city "无", district "D" and address "X" give "PDX".
                holder.setText(R.id.select_address_item_address,
                        listBean.getProvince()
                                + (listBean.getCity().equals("无") ? "" : listBean.getCity())
                                + (listBean.getDistrict().equals("无") ? "" : listBean.getDistrict())
                                + listBean.getAddress());
                // The checkbox's own click uses the position captured when the row was bound, and
                // it returns the same result as a click anywhere on the row.
                holder.getView(R.id.select_address_item_checkbox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置一个返回值为选中的地址
                        Intent intent = new Intent();
                        // The cast needs the list element to implement Serializable at runtime, or
                        // it throws ClassCastException.
                        intent.putExtra("shipping_address_select", (Serializable) data.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };

        rv.setAdapter(adapter);
    }

    private void loadData() {
        // On Android, Retrofit delivers these callbacks on the main thread, so touching views and
        // the list here needs no extra synchronization.
        RetrofitUtils.getIMGoldBird().getShippngAddress().enqueue(new Callback<ShippingAddressBean>() {
            @Override
            public void onResponse(Call<ShippingAddressBean> call, Response<ShippingAddressBean> response) {
                ShippingAddressBean shippingAddressBean = response.body();
                if (null != shippingAddressBean) {
                    // Only state 0 counts as success; any other state leaves the list and adapter
                    // as they were.
                    if (shippingAddressBean.getState() == 0) {
                        if (shippingAddressBean.getData().getList().size() > 0) {
                            // This hides a no-data footer left by an earlier empty load. The
                            // wrapper stays installed as the RecyclerView's adapter.
                            if (null != mHeaderAndFooterWrapper && null != footerView) {
                                footerView.setVisibility(View.GONE);
                            }
                            // This is the same list object the adapter was built with, so it is
                            // filled in place and never replaced; the notify
                            // below then shows the new rows.
                            data.addAll(shippingAddressBean.getData().getList());
                        } else {
                            //如果没有收货地址
                            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                            // Inflating with a null parent drops the layout's root params, so the
                            // next line sets them so the footer can fill the list. Each empty load
                            // builds a new wrapper and footer.
                            footerView = LayoutInflater.from(SelectAddressActivity.this).inflate(R.layout.no_data_layout, null);
                            footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            ImageView image = (ImageView) footerView.findViewById(R.id.no_data_image);
                            // The cast assumes the animation resource's root element is a set.
                            AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(SelectAddressActivity.this, R.anim.rotate_back_anim);
                            image.startAnimation(animation);
                            ((TextView) footerView.findViewById(R.id.no_data_tv)).setText(R.string.no_shipping_address_toast);
                            mHeaderAndFooterWrapper.addFootView(footerView);
                            rv.setAdapter(mHeaderAndFooterWrapper);
                        }

                        //数据改变了 (rv may show the no-data wrapper, which does not pass on the
                        // inner adapter's changes)
                        rv.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            // A failed request is ignored, so after a reload the list stays empty with no message.
            @Override
            public void onFailure(Call<ShippingAddressBean> call, Throwable t) {

            }
        });
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        add_address_btn.setOnClickListener(this);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The row's checkbox is shown checked just before the result is set and the screen
                // finishes.
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.select_address_item_checkbox);
                checkbox.setChecked(true);

                //设置一个返回值为选中的地址
                Intent intent = new Intent();
                intent.putExtra("shipping_address_select", (Serializable) data.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_address_add_address_button:
                Intent intent = new Intent(this, AddAddressActivity.class);
                // Request code 1010 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 1010);
                break;
            case R.id.common_bar_back:
                // Finishing without setResult gives the caller RESULT_CANCELED, so no address is
                // returned.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the add screen returns anything but RESULT_OK, for example when the user backs out,
        // the current list is kept.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1010:
                    // The parameter named data hides the field, so this.data is needed to reach
                    // the address list.
                    this.data.clear();
                    // The list shows no rows until the reload answers.
                    rv.getAdapter().notifyDataSetChanged();
                    // The loader appends to the list. Clearing it first keeps addresses already
                    // shown from appearing twice after the reload.
                    loadData();
                    break;
            }
        }
    }
}
