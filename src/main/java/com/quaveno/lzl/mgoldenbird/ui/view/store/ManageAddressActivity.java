/*
 * Shows the user's shipping addresses in a list and lets them delete one, edit one, add one or
 * mark one as the default. loadData fetches the addresses and appends them to the shared data list
 * that the adapter reads. A delete removes the row locally once the server confirms it. Setting a
 * default, or a successful edit or add, clears data and calls loadData again. Edit and add open
 * AddAddressActivity for a result with request codes 1003 and 1004. When a load returns no body or
 * a non-zero state, the list is wrapped with a footer that shows a no-address message.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShippingAddressBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 管理收货地址
 */
public class ManageAddressActivity extends NoActionBarActivity implements View.OnClickListener {

    private RecyclerView rv;
    private TextView title_tv;
    private RelativeLayout back_rl;
    private Button add_btn;
    /**
     * These are the rows shown by the adapter, which reads this list directly, so every change
     * must be followed by a notify on rv's current adapter.
     */
    private List<ShippingAddressBean.DataBean.ListBean> data = new ArrayList<>();
    private CommonAdapter adapter;
    private String DELETE_ADDRESS = "确定要删除该地址吗？";
    /**
     * Both stay null until a load returns no body or a non-zero state. From then on rv shows the
     * wrapper, and a later successful load only hides the footer.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address_layout);
        // initView must run first so that rv and the bar views exist. initRv must run before
        // loadData, because loadData's callback calls rv.getAdapter(), and rv has no adapter until
        // initRv sets one.
        initView();
        initRv();
        loadData();
        setListener();
    }

    /**
     * Rows are appended, not replaced, so every caller that reloads clears data first; otherwise
     * each address would appear twice. Success means a body is present and its state is 0.
     */
    private void loadData() {
        RetrofitUtils.getIMGoldBird().getShippngAddress().enqueue(new Callback<ShippingAddressBean>() {
            @Override
            public void onResponse(Call<ShippingAddressBean> call, Response<ShippingAddressBean> response) {
                ShippingAddressBean shippingAddressBean = response.body();
                if (shippingAddressBean != null && shippingAddressBean.getState() == 0) {
                    // Hides the no-data footer left by an earlier empty or failed load, so it does
                    // not sit under the fresh rows.
                    if (mHeaderAndFooterWrapper != null && footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    data.addAll(shippingAddressBean.getData().getList());
                } else {
                    // Wraps the plain adapter so the footer can be added. rv now shows the
                    // wrapper, and data keeps whatever rows it already had.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                    footerView = LayoutInflater.from(ManageAddressActivity.this).inflate(R.layout.no_data_layout, null);
                    // MATCH_PARENT lets the message fill the list area.
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    TextView tv = (TextView) footerView.findViewById(R.id.no_data_tv);
                    tv.setText(R.string.no_address_data_toast);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }
                // Whichever adapter rv shows is notified: the wrapper does not pass on the inner
                // adapter's changes.
                rv.getAdapter().notifyDataSetChanged();
            }

            // A network failure changes nothing, and the list keeps the rows it had.
            @Override
            public void onFailure(Call<ShippingAddressBean> call, Throwable t) {

            }
        });
    }


    private void initView() {
        rv = (RecyclerView) findViewById(R.id.shipping_address_recyclerview);
        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.manage_the_receiving_address_);
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        add_btn = (Button) findViewById(R.id.common_bar_button);
        // setBarBtn reads add_btn's layout params, so add_btn must be found before this call.
        setBarBtn();
        add_btn.setVisibility(View.VISIBLE);


    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(40, 40, 40, 0));
        adapter = new CommonAdapter<ShippingAddressBean.DataBean.ListBean>(this, R.layout.shipping_address_rv_item_layout, data) {

            @Override
            public void convert(ViewHolder holder, final ShippingAddressBean.DataBean.ListBean bean, final int position) {
                holder.setText(R.id.shipping_address_rv_item_name, bean.getConsignee());
                holder.setText(R.id.shipping_address_rv_item_tellphone, bean.getMobile());
                // A city or district equal to "无" is left out of the joined text. For example,
                // province "P", city "无", district "D" and address "A" give "PDA".
                holder.setText(R.id.shipping_address_rv_item_address, bean.getProvince() + (bean.getCity().equals("无") ? "" : bean.getCity())
                        + (bean.getDistrict().equals("无") ? "" : bean.getDistrict()) + bean.getAddress());
                final LinearLayout compile_ll = (LinearLayout) holder.getView(R.id.shipping_address_rv_item_compile);
                final LinearLayout delete_ll = (LinearLayout) holder.getView(R.id.shipping_address_rv_item_delete);
                final CheckBox cb = holder.getView(R.id.shipping_address_rv_item_checkbox);
                // An is_default of 0 leaves the box unchecked, and any other value checks it. Rows
                // are recycled, so both branches are needed to reset a reused box.
                if (bean.getIs_default() == 0) {
                    cb.setChecked(false);
                } else {
                    cb.setChecked(true);
                }

                //删除地址
                delete_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupUtils.popupDialog(ManageAddressActivity.this, findViewById(R.id.shipping_address_root),
                                getString(R.string.delete), DELETE_ADDRESS, new PopupUtils.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClickListener() {
                                        // position is the adapter position at bind time. After the
                                        // server confirms the delete, it is used to remove the row
                                        // from data.
                                        delShippingAddress(bean.getAddress_id(), position);
                                    }

                                });
                    }
                });
                //编辑地址
                compile_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ManageAddressActivity.this, AddAddressActivity.class);
                        // The bean travels as an extra, so the list bean type must be Serializable
                        // or Parcelable for putExtra to accept it.
                        intent.putExtra("shipping_address_entity", bean);
                        startActivityForResult(intent, 1003);
                    }
                });
                //设置为默认地址
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a click that leaves the box checked calls the server, and
                        // unchecking sends nothing. The id is read from data at the bound
                        // position, which is the same bean bound here.
                        if (cb.isChecked()) {
                            setDefaultAddress(data.get(position).getAddress_id());
                        }
                    }
                });
            }


        };
        rv.setAdapter(adapter);

    }


    /**
     * On success, the list is cleared and fetched again so that every row's is_default comes from
     * the server. A failed or rejected call leaves the rows as they are.
     */
    private void setDefaultAddress(int address_id) {
        RetrofitUtils.getIMGoldBird().setDefaultAddress(address_id).enqueue(new Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode backCode = response.body();
                if (backCode != null && backCode.getState() == 0) {
                    Toast.makeText(ManageAddressActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    data.clear();
                    // The list shows no rows until the reload answers.
                    rv.getAdapter().notifyDataSetChanged();
                    loadData();
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {

            }
        });
    }

    /**
     * 删除一个收货地址
     */
    private void delShippingAddress(int address_id, final int position) {
        RetrofitUtils.getIMGoldBird().delAddressBack(address_id).enqueue(new Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode codeBean = response.body();
                if (codeBean != null && codeBean.getState() == 0) {
                    Toast.makeText(ManageAddressActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // The row is removed by its bound position, then the whole list is redrawn.
                    // Rows below shift up and rebind, so their click handlers capture their new
                    // positions.
                    data.remove(position);
                    rv.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {

            }
        });


    }


    /**
     * 对标题栏按钮进行适配
     */
    private void setBarBtn() {
        // The cast below requires add_btn's parent to be a RelativeLayout. The button becomes a
        // square of 51 scaled px with a right margin of 40 scaled px.
        ViewGroup.LayoutParams params = add_btn.getLayoutParams();
        params.width = SystemUtils.getSmartScaleWidthPx(51);
        params.height = SystemUtils.getSmartScaleWidthPx(51);
        ((RelativeLayout.LayoutParams) params).setMargins(0, 0, SystemUtils.getSmartScaleWidthPx(40), 0);
        add_btn.setLayoutParams(params);
        add_btn.setBackgroundResource(R.drawable.shequ_icon_jia);
        add_btn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        add_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.common_bar_back://返回
                finish();
                break;
            case R.id.common_bar_button://添加收货地址

                Intent intent = new Intent(this, AddAddressActivity.class);
                // Request code 1004 marks an add and 1003 an edit, and onActivityResult reloads
                // the same way for both.
                startActivityForResult(intent, 1004);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads, so a cancelled add or edit leaves the list as it is. The
        // parameter data hides the field, which is why the field is reached as this.data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    this.data.clear();
                    // The list shows no rows until the reload answers.
                    rv.getAdapter().notifyDataSetChanged();
                    loadData();
                    break;
                case 1004:
                    this.data.clear();
                    rv.getAdapter().notifyDataSetChanged();
                    loadData();
                    break;
            }
        }
    }
}
