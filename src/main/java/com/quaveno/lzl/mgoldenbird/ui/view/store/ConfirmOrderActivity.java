/*
 * Shows the cart items chosen for checkout, lets the user pick a shipping address and a payment
 * method, and submits the order. onCreate reads the selected items and the total price from the
 * launching Intent. It then builds a list whose header is the address card and whose footer is a
 * nested list of payment methods. Three independent requests fill in the payment methods, the
 * account balance and the default address, and each one only updates fields and redraws. Picking
 * an address comes back through onActivityResult, and the confirm button checks that items,
 * address_id, pay_code and the login key are present before it posts the signed order.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.DefaultAddressBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.PaymentBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShippingAddressBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShopCartBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.EncryUtils;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

// 确认订单页
public class ConfirmOrderActivity extends NoActionBarActivity implements View.OnClickListener {

    private RecyclerView rv;
    private CommonAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Cart items taken from the launching Intent; this is the backing list of the main adapter and
     * the source of the cart_ids and cart_nums sent with the order.
     */
    private ArrayList<ShopCartBean.DataBean.ListBean> data = new ArrayList<>();
    private TextView title_tv, ninameTv, mobileTv, addressTv, total_price_tv;
    private RelativeLayout back_rl;
    private View headerView;
    private RecyclerViewHeader header;
    /**
     * Total as a string from the Intent; it is shown as is, compared against the balance when the
     * balance row is bound, and sent as order_amount.
     */
    private String total_price;
    private Button confirmBtn;
    private CommonAdapter paymentAdapter;
    /**
     * Payment methods from the server; each item's checked flag drives its checkbox on rebind, and
     * selecting one clears the flag on every other item.
     */
    private List<PaymentBean.DataBean.ListBean> paymentList = new ArrayList<>();
    /**
     * Account balance, zero until the user info reply arrives, so until then the balance row reads
     * as insufficient whenever the total is above zero.
     */
    private float balance = 0f;
    /**
     * Both start empty and stay so until an address is set or a payment row is checked;
     * paramsNonEmptyJudge refuses to submit while either is empty.
     */
    private String address_id = "", pay_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_layout);

        // The extra is optional; without it data stays empty and the item check blocks submitting.
        if (getIntent().getSerializableExtra("shop_card_select_commit") != null) {
            data.addAll((ArrayList) getIntent().getSerializableExtra("shop_card_select_commit"));
        }
        total_price = getIntent().getStringExtra("shop_card_total_price");

        // Order matters: initView creates headerView, which initRv adds to the wrapper, and initRv
        // creates paymentAdapter, which the loadData callbacks redraw.
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void initView() {
        rv = (RecyclerView) findViewById(R.id.confirm_order_recyclerview);

        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.confirm_order);
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);

        // Inflated without a parent so the wrapper can place it as the list header; it serves as
        // the address card and opens the address picker when tapped.
        headerView = LayoutInflater.from(this).inflate(R.layout.receive_goods_address_contact_layout, null);
        ninameTv = (TextView) headerView.findViewById(R.id.confirm_order_rv_head_name);
        mobileTv = (TextView) headerView.findViewById(R.id.confirm_order_rv_head_tellphone);
        addressTv = (TextView) headerView.findViewById(R.id.confirm_order_rv_head_address);
        View temp = headerView.findViewById(R.id.confirm_order_rv_head_view);
        temp.setVisibility(View.VISIBLE);

        total_price_tv = (TextView) findViewById(R.id.confirm_order_all_price_tv);
        // When the extra is missing or empty, the layout's own text stays.
        if (total_price != null && !total_price.isEmpty()) {
            total_price_tv.setText(total_price);
        }

        confirmBtn = (Button) findViewById(R.id.confirm_order_confirm);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Binds each cart item's image, name, price and quantity into one row.
        adapter = new CommonAdapter<ShopCartBean.DataBean.ListBean>(this, R.layout.order_product_layout, data) {
            @Override
            public void convert(ViewHolder holder, ShopCartBean.DataBean.ListBean listBean, int position) {
                RatioImageView imv = (RatioImageView) holder.getView(R.id.order_product_image);
                ImageUtils.loadImage(imv, listBean.getGoods_logo());
                holder.setText(R.id.order_product_name, listBean.getGoods_name());
                holder.setText(R.id.order_product_price, listBean.getGoods_price());
                holder.setText(R.id.order_product_num, listBean.getGoods_num());
            }
        };
        // The wrapper must exist before addPaymentFooter runs, since that method adds its footer
        // view to it.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<ShopCartBean.DataBean.ListBean>(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        addPaymentFooter();
        rv.setAdapter(mHeaderAndFooterWrapper);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectIntent = new Intent(ConfirmOrderActivity.this, SelectAddressActivity.class);
                // Request code 1009 is the value onActivityResult matches to read the chosen
                // address.
                startActivityForResult(selectIntent, 1009);
            }
        });
    }

    private void loadData() {
        // The three requests run independently and may answer in any order; failures are ignored
        // and leave the page as first drawn.
        RetrofitUtils.getIMGoldBird().getPayment().enqueue(new retrofit2.Callback<PaymentBean>() {
            @Override
            public void onResponse(Call<PaymentBean> call, Response<PaymentBean> response) {
                PaymentBean paymentBean = response.body();
                if (paymentBean != null) {
                    if (paymentBean.getState() == 0) {
                        // Methods are appended, not replaced, so the list holds one copy only as
                        // long as this runs once per screen.
                        paymentList.addAll(paymentBean.getData().getList());
                        paymentAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentBean> call, Throwable t) {

            }
        });

        RetrofitUtils.getIMGoldBird().getUserInfo(SharedUtils.getUserId()).enqueue(new retrofit2.Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                UserInfo userInfo = response.body();
                if (userInfo != null) {
                    if (userInfo.getState() == 0) {
                        if (userInfo.getData().getBalance() != null) {
                            balance = Float.parseFloat(userInfo.getData().getBalance());
                            // Rebinding lets the balance row re-check the balance against the
                            // total now that the real figure is known.
                            paymentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {

            }
        });

        RetrofitUtils.getIMGoldBird().getDefaultAddress().enqueue(new retrofit2.Callback<DefaultAddressBean>() {
            @Override
            public void onResponse(Call<DefaultAddressBean> call, Response<DefaultAddressBean> response) {
                DefaultAddressBean defaultAddressBean = response.body();
                if (defaultAddressBean != null) {
                    if (defaultAddressBean.getState() == 0) {
                        DefaultAddressBean.DataBean defaultAddress = defaultAddressBean.getData();
                        // The full address joins province, city, district and street, and a city
                        // or district equal to the literal "无" is dropped; for example, province
                        // "A", city "无", district "C" and street "D" give "ACD".
                        String detailAddress = defaultAddress.getProvince()
                                + (defaultAddress.getCity().equals("无") ? "" : defaultAddress.getCity())
                                + (defaultAddress.getDistrict().equals("无") ? "" : defaultAddress.getDistrict())
                                + defaultAddress.getAddress();
                        changeAddressInfo(defaultAddress.getAddress_id(), defaultAddress.getConsignee(), defaultAddress.getMobile(), detailAddress);
                    } else if (defaultAddressBean.getState() == 1) {
                        ninameTv.setText(R.string.no_shipping_address_and_go_add);
                        addressTv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<DefaultAddressBean> call, Throwable t) {

            }
        });

    }

    /**
     * Builds the footer as its own vertical list of payment methods and attaches it to the
     * wrapper; it reads mHeaderAndFooterWrapper, so it can only run after initRv creates that
     * wrapper.
     */
    private void addPaymentFooter() {
        View paymentFooter = LayoutInflater.from(this).inflate(R.layout.confirm_order_select_payment_layout, null);
        RecyclerView selectPaymentRv = (RecyclerView) paymentFooter.findViewById(R.id.confirm_order_select_payment_rv);

        selectPaymentRv.setLayoutManager(new LinearLayoutManager(this));
        paymentAdapter = new CommonAdapter<PaymentBean.DataBean.ListBean>(this, R.layout.confirm_order_select_payment_item_layout, paymentList) {
            @Override
            protected void convert(ViewHolder holder, PaymentBean.DataBean.ListBean listBean, int position) {
                holder.setText(R.id.confirm_order_select_payment_item_tv, paymentList.get(position).getPay_name());
                final CheckBox cbFooter = (CheckBox) holder.getView(R.id.confirm_order_select_payment_item_checkbox);
                RelativeLayout rlPayRoot = (RelativeLayout) holder.getView(R.id.confirm_order_select_payment_item_rl);
                final TextView tvItemName = holder.getView(R.id.confirm_order_select_payment_item_tv);

                // Only the balance row depends on the total: if balance is below total_price, the
                // row is greyed, marked with a suffix and left unselectable. For example, a
                // balance of 50 against "80.00" disables it, while 120 enables it with normal
                // text.
                if (paymentList.get(position).getPay_code().equals("balance")) {
                    if (balance < Float.parseFloat(total_price)) {
                        rlPayRoot.setEnabled(false);
                        cbFooter.setEnabled(false);
                        tvItemName.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                        tvItemName.setText(paymentList.get(position).getPay_name() + "(余额不足)");
                        // Returning here skips the tag, the checked state and the click listeners,
                        // so a disabled balance row never feeds pay_code.
                        return;
                    } else {
                        // The enabled branch resets colour, text and enabled state, since a row
                        // view may be reused after it showed the disabled look.
                        rlPayRoot.setEnabled(true);
                        cbFooter.setEnabled(true);
                        tvItemName.setText(paymentList.get(position).getPay_name());
                        tvItemName.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    }
                }
                // The tag carries the pay code that the checked-change listener copies into
                // pay_code.
                cbFooter.setTag(paymentList.get(position).getPay_code());
                cbFooter.setChecked(paymentList.get(position).isChecked());
                // Tapping anywhere on the row toggles the checkbox, which runs the listener below.
                rlPayRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbFooter.setChecked(!cbFooter.isChecked());
                    }
                });

                cbFooter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a check acts; unchecking leaves pay_code and the checked flags as
                        // they were. Checking marks this position alone as checked: tapping
                        // position 2 of 3 sets the flags to false, false, true, and the redraw
                        // clears the other boxes so at most one method shows as picked.
                        if (isChecked) {
                            pay_code = (String) cbFooter.getTag();
                            for (int i = 0; i < paymentList.size(); i++) {
                                if (i == position) {
                                    paymentList.get(i).setChecked(true);
                                } else {
                                    paymentList.get(i).setChecked(false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        selectPaymentRv.setAdapter(paymentAdapter);
        mHeaderAndFooterWrapper.addFootView(paymentFooter);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; confirm submits only when every required value is present.
        switch (v.getId()) {
            case R.id.common_bar_back: {
                finish();
                break;
            }
            case R.id.confirm_order_confirm: {
                if (paramsNonEmptyJudge()) {
                    confirmCreateOrder();
                }
                break;
            }
        }
    }

    /**
     * Checks items, address, payment method and login key in that order, toasts the first one
     * missing and returns false; once one check fails, the later ones are not reached.
     */
    private boolean paramsNonEmptyJudge() {
        boolean paramsFilled = true;
        // Ids are joined without separators because only emptiness is tested here; with no items
        // the string stays empty.
        String cart_ids = "";
        for (int i = 0; i < data.size(); i++) {
            cart_ids += data.get(i).getCart_id();
        }
        if (cart_ids.isEmpty()) {
            ToastUtils.showShort(this, "请选择购买商品");
            paramsFilled = false;
        } else if (address_id.isEmpty()) {
            ToastUtils.showShort(this, "请选择收货地址");
            paramsFilled = false;
        } else if (pay_code.isEmpty()) {
            ToastUtils.showShort(this, "请选择支付方式");
            paramsFilled = false;
        } else if (SharedUtils.getLoginKey().isEmpty()) {
            ToastUtils.showShort(this, "请重新登录");
            paramsFilled = false;
        }
        return paramsFilled;
    }

    private void confirmCreateOrder() {
        Map<String, String> paramsMap = new HashMap<>();
        String cart_ids = "";                       // 购物车id字符串，形如‘cart_id|cart_id|cart_id’(若只有一个，则是cart_id，下面的字符串同理)
        String cart_nums = "";                      // 购物车商品id与商品数量的组合字符串，形如‘cart_id,num|cart_id,num|cart_id,num’
        // The last item gets no trailing separator: ids 5, 7, 9 with quantities 2, 1, 3 give
        // cart_ids "5|7|9" and cart_nums "5,2|7,1|9,3", while a single item gives "5" and "5,2".
        for (int i = 0; i < data.size(); i++) {
            if (i != data.size() - 1) {
                cart_ids += data.get(i).getCart_id() + "|";
                cart_nums += data.get(i).getCart_id() + "," + data.get(i).getGoods_num() + "|";
            } else {
                cart_ids += data.get(i).getCart_id();
                cart_nums += data.get(i).getCart_id() + "," + data.get(i).getGoods_num();
            }
        }
        paramsMap.put("cart_ids", cart_ids);
        paramsMap.put("cart_nums", cart_nums);
        paramsMap.put("address_id", address_id);
        paramsMap.put("pay_code", pay_code);
        paramsMap.put("order_amount", total_price);
        // Milliseconds since the epoch; the same string is sent as timestamp and passed to the
        // sign helper, so both use one value.
        String tempTs = System.currentTimeMillis()+"";
        paramsMap.put("timestamp",tempTs);
        // The sign is built from the cart ids, quantities, pay code, total and timestamp;
        // address_id is sent but not passed to it.
        paramsMap.put("sign",EncryUtils.getCreateOrderSign(cart_ids,cart_nums,pay_code,total_price,tempTs));

        String user_note = "";  // 用户备注，字符串
        if (!user_note.isEmpty()) {
            paramsMap.put("user_note", user_note);
        }

        // On state 0 this screen closes and the submitted screen opens; any other state shows the
        // server's message, and an empty body or a failed call shows the network toast.
        RetrofitUtils.getIMGoldBird().createOrder(paramsMap).enqueue(new retrofit2.Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode commonBackCode = response.body();
                if (commonBackCode != null) {
                    if (commonBackCode.getState() == 0) {
                        Intent intentOrderSubmit = new Intent(ConfirmOrderActivity.this, OrderSubmitActivity.class);
                        startActivity(intentOrderSubmit);
                        finish();
                    } else {
                        // The order was not placed: the server says why.
                        ToastUtils.showShort(ConfirmOrderActivity.this, commonBackCode.getMessage());
                    }
                } else {
                    ToastUtils.showShort(ConfirmOrderActivity.this, getString(R.string.no_internet_toast));
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {
                ToastUtils.showShort(ConfirmOrderActivity.this, getString(R.string.no_internet_toast));
            }
        });

    }

    /**
     * Stores the id that the order uses and fills the header card; the address line is made
     * visible again because the no-address reply hides it.
     */
    private void changeAddressInfo(String addressId, String name, String mobile, String detailedAddress) {
        address_id = addressId;
        ninameTv.setText(name);
        mobileTv.setText(mobile);
        addressTv.setVisibility(View.VISIBLE);
        addressTv.setText(detailedAddress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current address untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1009: {
                    // Inside this method the Intent parameter named data hides the cart list
                    // field. The chosen address is built the same way as the default one, and its
                    // id is turned into a string for address_id.
                    ShippingAddressBean.DataBean.ListBean listBean = (ShippingAddressBean.DataBean.ListBean) data.getSerializableExtra("shipping_address_select");
                    String detailAddress = listBean.getProvince()
                            + (listBean.getCity().equals("无") ? "" : listBean.getCity())
                            + (listBean.getDistrict().equals("无") ? "" : listBean.getDistrict())
                            + listBean.getAddress();
                    changeAddressInfo(listBean.getAddress_id() + "", listBean.getConsignee(), listBean.getMobile(), detailAddress);
                }
                break;
            }
        }
    }
}
