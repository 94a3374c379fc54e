/*
 * Shows a shopping cart. The cart list is fetched over Retrofit into a list that a RecyclerView
 * adapter renders, with a checkbox and quantity buttons on each row. Each bean's checked flag
 * holds the selection, while the selected unit count and total price live only as text in two
 * views. Row clicks, checkbox clicks and quantity buttons adjust those totals step by step, and
 * the select-all box recomputes them. A bar button toggles edit mode by relabelling the bottom
 * operation button, and that label decides whether tapping it submits the checked items or deletes
 * them.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShopCartBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the select-all box, back area, bar button and bottom operation area through
 * its own onClick.
 */
public class ShopCartActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private Button bar_btn;
    private RecyclerView rv;
    private CheckBox all_cb;
    /**
     * num_tv and sum_price_tv are the only store of the selected totals; every handler parses
     * their current text and writes back a new value.
     */
    private TextView operation_btn, num_tv, sum_price_tv;
    private RelativeLayout operation_root;
    /**
     * Backing list shared by reference with the adapter, so rows added by loadData or removed on
     * delete show up after a notify. Each bean also carries its row's checked state.
     */
    private List<ShopCartBean.DataBean.ListBean> data = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * Only created when the server returns an empty cart, to show an empty-cart footer in place of
     * rows.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before initRv uses rv, and the adapter must exist
        // before the loadData callback notifies or wraps it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car_layout);
        initView();
        initRv();
        loadData();
        setListener();
    }

    /**
     * Looks up every view the other methods use and shows the bar button with its edit label.
     */
    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        ((TextView) findViewById(R.id.common_bar_title)).setText(R.string.shopping_card);
        bar_btn = (Button) findViewById(R.id.common_bar_button);
        // This starting label is what the bar-button branch of onClick compares against to enter
        // edit mode.
        bar_btn.setText(R.string.compile);
        bar_btn.setVisibility(View.VISIBLE);
        rv = (RecyclerView) findViewById(R.id.store_car_rv);
        all_cb = (CheckBox) findViewById(R.id.store_car_checkbox);
        operation_btn = (TextView) findViewById(R.id.store_car_button);
        operation_root = (RelativeLayout) findViewById(R.id.store_car_commit_rl);
        num_tv = (TextView) findViewById(R.id.store_car_num);
        sum_price_tv = (TextView) findViewById(R.id.store_car_sum_money);
    }

    /**
     * 删除商品
     */
    private void deleleCartShop(List<ShopCartBean.DataBean.ListBean> dels) {
        // An empty selection only shows a toast and sends no request; the delete branch of onClick
        // reaches here even when nothing is checked.
        if (dels.size() <= 0) {
            ToastUtils.showShort(ShopCartActivity.this, "请选择要删除的商品！");
        } else {
            // Joins the cart ids with "|" and no trailing separator, so ids a and b become "a|b"
            // and a single id is sent alone.
            String cart_ids = "";
            for (int i = 0; i < dels.size(); i++) {
                if (i < dels.size() - 1) {
                    cart_ids = cart_ids + dels.get(i).getCart_id() + "|";
                } else {
                    cart_ids = cart_ids + dels.get(i).getCart_id();
                }
            }
            // The request runs asynchronously. By then the caller has already removed these rows
            // from data and redrawn the list.
            RetrofitUtils.getIMGoldBird().delCartShop(cart_ids).enqueue(new Callback<CommonBackCode>() {
                @Override
                public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                    CommonBackCode bean = response.body();
                    if (bean != null) {
                        // A state of 0 counts as success here, as in loadData; any other state
                        // shows nothing.
                        if (bean.getState() == 0) {
                            ToastUtils.showShort(ShopCartActivity.this, "删除成功！");
                        }
                    }
                }

                // A failed delete request shows no message.
                @Override
                public void onFailure(Call<CommonBackCode> call, Throwable t) {
                }
            });
        }
    }

    /**
     * 访问服务器获取数据
     */
    private void loadData() {
        // Called once from onCreate, after initRv, so the adapter is ready when the response
        // arrives.
        RetrofitUtils.getIMGoldBird().getCartList().enqueue(new Callback<ShopCartBean>() {
            @Override
            public void onResponse(Call<ShopCartBean> call, Response<ShopCartBean> response) {
                ShopCartBean bean = response.body();
                if (bean != null) {
                    // Only state 0 with a non-null body changes the list; any other response
                    // leaves the cart as it was.
                    if (bean.getState() == 0) {

                        // A non-empty list is appended to the shared data list. An empty one
                        // instead swaps in a wrapper whose footer shows the empty-cart image.
                        if (bean.getData().getList().size() > 0) {
                            data.addAll(bean.getData().getList());
                        } else {
                            // The wrapper decorates the adapter built in initRv, so initRv must
                            // have run first.
                            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                            View footer = LayoutInflater.from(ShopCartActivity.this).inflate(R.layout.no_data_2_layout, null);//空
                            // The footer is sized to fill the parent so the empty-cart view takes
                            // the whole list area.
                            footer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            ImageView no_data_image = (ImageView) footer.findViewById(R.id.no_data_2_image);
                            no_data_image.setImageResource(R.drawable.gouwuche);
                            TextView no_data = (TextView) footer.findViewById(R.id.no_data_2_tv);
                            mHeaderAndFooterWrapper.addFootView(footer);
                            // Replaces the plain adapter on the RecyclerView, so from here on the
                            // wrapper draws the list.
                            rv.setAdapter(mHeaderAndFooterWrapper);
                        }
                        // Redraws the list with the appended rows.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ShopCartBean> call, Throwable t) {
                // Network failure shows a toast and leaves the list empty.
                ToastUtils.showShort(ShopCartActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }

    /**
     * 初始化RV
     */
    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(ShopCartActivity.this));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));
        // CommonAdapter calls convert for each bound row, with position indexing into the same
        // data list the activity edits.
        adapter = new CommonAdapter<ShopCartBean.DataBean.ListBean>(this, R.layout.shop_car_item_layout, data) {
            @Override
            public void convert(final ViewHolder holder, final ShopCartBean.DataBean.ListBean listBean, final int position) {
                final CheckBox cb = (CheckBox) holder.getView(R.id.shop_car_item_checkbox);
                TextView price_tv = (TextView) holder.getView(R.id.shop_car_item_price);
                TextView name_tv = (TextView) holder.getView(R.id.shop_car_item_name);
                ImageView store_image = (ImageView) holder.getView(R.id.shop_car_item_image);
                final EditText num_edit = (EditText) holder.getView(R.id.shop_car_item_num_edit);
                // The count field is read-only, so quantities change only through the add and
                // subtract buttons.
                num_edit.setEnabled(false);
                Button add_btn = (Button) holder.getView(R.id.shop_car_item_num_add_btn);
                Button sub_btn = (Button) holder.getView(R.id.shop_car_item_num_sub_btn);
                // sku stays empty and the shown count stays 0 when either unit_value or goods_num
                // is null.
                String sku = "";
                // A missing unit value counts as 1, one item per unit.
                int unit_value = data.get(position).getUnit_value() == null ? 1 : Integer.parseInt(data.get(position).getUnit_value());
                int goods_num = 0;
                // Whether the row is drawn in the larger unit; the count buttons keep that unit.
                boolean largeUnit = false;
                // Chooses how the row is shown. With unit_value "6" and goods_num "12", 12 % 6 is
                // 0, so the part after the first comma is shown with count 2. A goods_num of "5"
                // leaves a remainder, so the part before the comma is shown with count 5.
                if (data.get(position).getUnit_value() != null && data.get(position).getGoods_num() != null) {
                    goods_num = Integer.parseInt(data.get(position).getGoods_num());
                    String allSku = data.get(position).getSku();
                    // With no comma, index is -1, and both branches show the whole sku.
                    int index = allSku.indexOf(",");
                    if (goods_num % unit_value == 0) {
                        sku = allSku.substring(index + 1, allSku.length());
                        goods_num = goods_num / unit_value;
                        largeUnit = true;
                    } else {
                        sku = index < 0 ? allSku : allSku.substring(0, index);
                    }
                }
                // Java lets anonymous listeners capture only effectively final locals, and
                // largeUnit is reassigned above, so this copy is what the buttons read.
                final boolean inLargeUnit = largeUnit;
                num_edit.setText(goods_num + "");
                holder.setText(R.id.shop_car_item_tv_2, sku);
                price_tv.setText(data.get(position).getGoods_price() + "");
                name_tv.setText(data.get(position).getGoods_name());
                Glide.with(ShopCartActivity.this).load(data.get(position).getGoods_logo()).into(store_image);
                // Views are recycled, so the checkbox must be reset from the bean's flag each time
                // a row is bound.
                cb.setChecked(data.get(position).isChecked());
                // A tap anywhere on the row toggles the checkbox by hand and copies the new state
                // into the bean. Totals move by the stored goods_num, the raw unit count, not the
                // displayed count.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = cb.isChecked();
                        cb.setChecked(!checked);
                        data.get(position).setChecked(cb.isChecked());
                        int Num = Integer.parseInt(num_tv.getText().toString());
                        // The running totals live only in the two text views, so "12.5" plus 2 ×
                        // 3.5 gives "19.5".
                        float sum = Float.parseFloat(sum_price_tv.getText().toString());
                        if (cb.isChecked()) {
                            num_tv.setText((Num + Integer.parseInt(data.get(position).getGoods_num())) + "");
                            sum_price_tv.setText((sum + Integer.parseInt(data.get(position).getGoods_num()) * Float.parseFloat(data.get(position).getGoods_price())) + "");
                        } else {
                            num_tv.setText((Num - Integer.parseInt(data.get(position).getGoods_num())) + "");
                            sum_price_tv.setText((sum - Integer.parseInt(data.get(position).getGoods_num()) * Float.parseFloat(data.get(position).getGoods_price())) + "");
                        }
                    }
                });
                // A CheckBox has already toggled itself before its click listener runs, so this
                // handler reads the new state directly instead of flipping it as the row handler
                // does.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        data.get(position).setChecked(cb.isChecked());
                        int Num = Integer.parseInt(num_tv.getText().toString());
                        float sum = Float.parseFloat(sum_price_tv.getText().toString());
                        if (cb.isChecked()) {
                            num_tv.setText((Num + Integer.parseInt(data.get(position).getGoods_num())) + "");
                            sum_price_tv.setText((sum + Integer.parseInt(data.get(position).getGoods_num()) * Float.parseFloat(data.get(position).getGoods_price())) + "");
                        } else {
                            num_tv.setText((Num - Integer.parseInt(data.get(position).getGoods_num())) + "");
                            sum_price_tv.setText((sum - Integer.parseInt(data.get(position).getGoods_num()) * Float.parseFloat(data.get(position).getGoods_price())) + "");
                        }
                    }
                });
                // Each tap raises the displayed count by one and writes the matching stored
                // goods_num back to the bean.
                add_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int num1 = (int) (Float.parseFloat(num_edit.getText().toString()) + 1);
                        num_edit.setText(num1 + "");
                        // A row keeps the unit it was drawn in. With unit_value 6 and a shown count
                        // of 2 (stored 12), a tap shows 3, stores 18, and adds 6 units and 6 ×
                        // price to the totals; a raw count of 5 becomes 6, then 7, one by one.
                        if (inLargeUnit) {
                            data.get(position).setGoods_num(unit_value * num1 + "");
                        } else {
                            data.get(position).setGoods_num(num1 + "");
                        }
                        // The totals change only when the row is checked; an unchecked row updates
                        // its own quantity only.
                        float sum = Float.parseFloat(sum_price_tv.getText().toString());
                        if (data.get(position).isChecked()) {
                            if (inLargeUnit) {
                                sum_price_tv.setText((sum + unit_value * Float.parseFloat(data.get(position).getGoods_price())) + "");
                                int count = (int) (Float.parseFloat(num_tv.getText().toString()) + unit_value);
                                num_tv.setText(count + "");
                            } else {
                                sum_price_tv.setText((sum + Float.parseFloat(data.get(position).getGoods_price())) + "");
                                int count = (int) (Float.parseFloat(num_tv.getText().toString()) + 1);
                                num_tv.setText(count + "");
                            }
                        }
                    }
                });
                // Lowers the displayed count by one but never below 1; at a count of 1 the tap
                // does nothing.
                sub_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int num = 0;
                        if (Float.parseFloat(num_edit.getText().toString()) > 1) {
                            num = (int) (Float.parseFloat(num_edit.getText().toString()) - 1);
                            num_edit.setText(num + "");

                            // Mirrors the add button: large-unit rows store unit_value × count, so
                            // going from 3 to 2 with unit_value 6 stores 12 and, if checked, takes
                            // 6 units and 6 × price off the totals.
                            if (inLargeUnit) {
                                data.get(position).setGoods_num(unit_value * num + "");
                            } else {
                                data.get(position).setGoods_num(num + "");
                            }
                            float sum = Float.parseFloat(sum_price_tv.getText().toString());
                            if (data.get(position).isChecked()) {
                                if (inLargeUnit) {
                                    sum_price_tv.setText((sum - unit_value * Float.parseFloat(data.get(position).getGoods_price())) + "");
                                    int count = (int) (Float.parseFloat(num_tv.getText().toString()) - unit_value);
                                    num_tv.setText(count + "");
                                } else {
                                    sum_price_tv.setText((sum - Float.parseFloat(data.get(position).getGoods_price())) + "");
                                    int count = (int) (Float.parseFloat(num_tv.getText().toString()) - 1);
                                    num_tv.setText(count + "");
                                }
                            }
                        }
                    }
                });
            }
        };
        // The plain adapter is attached first; loadData may later replace it with the empty-cart
        // wrapper.
        rv.setAdapter(adapter);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // All four views route to this activity's onClick, which branches on the view id.
        all_cb.setOnClickListener(this);
        back_rl.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        operation_root.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Copies the select-all state onto every bean and redraws, so each row's checkbox
            // follows on rebind.
            case R.id.store_car_checkbox:
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setChecked(all_cb.isChecked());
                }
                adapter.notifyDataSetChanged();

                // Rebuilds the count from the stored goods_num of every row rather than adjusting
                // the running value; unchecking resets it to "0".
                if (all_cb.isChecked()) {
                    int Num = 0;
                    for (int i = 0; i < data.size(); i++) {
                        Num = Num + Integer.parseInt(data.get(i).getGoods_num());
                    }
                    num_tv.setText(Num + "");
                } else {
                    num_tv.setText("0");
                }
                // When select-all is unchecked the sum stays 0 and is shown as "0.0", the float's
                // string form.
                float sum = 0;
                if (all_cb.isChecked()) {
                    for (int i = 0; i < data.size(); i++) {
                        float c = Float.parseFloat(data.get(i).getGoods_price());
                        // The total is rebuilt from scratch. For example, prices 1.5 and 2.5 with
                        // one unit each give 1.5, then 4.0.
                        sum = sum + Float.parseFloat(data.get(i).getGoods_num()) * c;
                    }
                }
                sum_price_tv.setText(sum + "");

                break;
            case R.id.store_car_commit_rl:
                // The operation button's current text selects the action: the submit label sends
                // checked rows on, the delete label removes them.
                if (operation_btn.getText().toString().equals("提交")) {
                    List<ShopCartBean.DataBean.ListBean> list = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isChecked()) {
                            list.add(data.get(i));
                        }
                    }
                    if (list.size() > 0) {
                        Intent intent = new Intent(ShopCartActivity.this, ConfirmOrderActivity.class);
                        // The selection is passed as an ArrayList so it goes through the
                        // Serializable putExtra overload; the total is passed as the displayed
                        // text.
                        intent.putExtra("shop_card_select_commit", (ArrayList) list);
                        intent.putExtra("shop_card_total_price", sum_price_tv.getText().toString());
                        startActivity(intent);
                    } else {
                        ToastUtils.showShort(ShopCartActivity.this, "您还没有选择商品哦");
                    }
                } else if (operation_btn.getText().toString().equals("删除")) {
                    // Checked rows are collected first and removed in a second loop, so data is
                    // never shrunk while the first loop walks it by index.
                    List<ShopCartBean.DataBean.ListBean> dels = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isChecked()) {
                            dels.add(data.get(i));
                        }
                    }
                    for (int i = 0; i < dels.size(); i++) {
                        // List.remove(Object) drops each bean by equality, leaving unchecked rows
                        // in their order.
                        data.remove(dels.get(i));
                    }
                    deleleCartShop(dels);
                    adapter.notifyDataSetChanged();
                    // Every checked row was removed, and unchecked rows were never counted, so
                    // both totals go back to zero.
                    num_tv.setText("0");
                    sum_price_tv.setText("0");
                }
                break;
            case R.id.common_bar_back:
                // Closes the cart screen.
                finish();
                break;
            case R.id.common_bar_button:
                // Toggling compares the displayed text with these literals, so the string
                // resources set here must render exactly as them, or the button stops switching
                // modes.
                if (bar_btn.getText().toString().equals("编辑")) {
                    bar_btn.setText(R.string.complete);
                    // In edit mode the bottom button becomes delete; leaving edit mode restores
                    // submit.
                    operation_btn.setText(R.string.delete);
                } else if (bar_btn.getText().toString().equals("完成")) {
                    bar_btn.setText(R.string.compile);
                    operation_btn.setText(R.string.submit);
                }
                break;
        }
    }

}
