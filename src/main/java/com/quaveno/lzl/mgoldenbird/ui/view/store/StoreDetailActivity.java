/*
 * Shows one product, fetched by the goods_id intent extra, as a scrolling list whose header holds
 * an image banner, name, price and a parameters row, with the product's detail images as the rows
 * beneath it. onCreate builds the views, list and header first, then starts the request. A
 * successful response fills the shared fields dataBean and url, which later gate the parameters,
 * share and add-to-cart popups. The add-to-cart popup keeps the chosen spec combination, unit
 * multiplier and unit price in fields, recomputes the shown total whenever a choice or the
 * quantity changes, and posts the order to the cart endpoint. Sharing sets up the QQ, Weibo and
 * WeChat SDKs when its popup opens, and their results come back through onActivityResult and
 * onNewIntent.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.GoodsDetailBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;
import com.quaveno.lzl.mgoldenbird.widget.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens for clicks on the bar back button, the header parameters row, share, go-to-cart and
 * add-to-cart views, and onClick tells them apart by view id.
 */
public class StoreDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    private static final int SHOP_ITEM_ID_KEY = 101;
    private static final int SHOP_PRICE_KEY = 102;
    private RelativeLayout back;
    private TextView title_tv;
    private RecyclerView rv;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private View headView;
    private Banner banner;
    private RelativeLayout product_param_rl;
    private RelativeLayout share_rl;
    private RelativeLayout go_card_rl;
    private TextView add_shopping_trolley;
    private RelativeLayout head_back;
    private List<String> images = new ArrayList<>();
    private List<GoodsDetailBean.DataBean.DetailImagesBean> data = new ArrayList<>();
    private CommonAdapter adapter;
    private GoodsDetailBean goodsDetailBean;
    private GoodsDetailBean.DataBean dataBean;
    /**
     * Package multiplier picked in the unit group of the add-to-cart popup; it starts at 1 and,
     * being a field, keeps its last value from one popup to the next.
     */
    private int unit = 1;
    /**
     * Item id of the spec combination whose key matched in spec_price; it stays empty when the
     * product has no specs or no key matched, and addToCart then sends no item_id.
     */
    private String item_id = "";
    /**
     * Price of one unit used in every total: the matched spec price, or the product's proxy price
     * when it has no specs.
     */
    private float unit_price = 1;
    private Tencent mTencent;
    private IUiListener shareQqListener;
    private WbShareHandler shareHandler;
    private WbShareCallback shareWbListener;
    private IWXAPI wxApi;
    /**
     * Product link from the detail response; it is empty until the response arrives, and while it
     * is empty the share button does nothing.
     */
    private String url = "";
    private RelativeLayout bar_root;
    private RecyclerViewHeader header;
    /**
     * Scene passed to shareToWechat by the friend entry (chat session); the next field is the
     * friend-circle entry's scene (timeline).
     */
    private int mTargetScene1 = SendMessageToWX.Req.WXSceneSession;
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail_layout);
        // Order matters: initView finds rv, initRv inflates headView, initHeadview reads views
        // from headView, and initBanner configures the banner before the response in initData
        // starts it.
        initView();
        initRv();
        initHeadview();
        initBanner();
        initData();
        setListener();
    }

    private void setListener() {
        back.setOnClickListener(this);
        product_param_rl.setOnClickListener(this);
        share_rl.setOnClickListener(this);
        go_card_rl.setOnClickListener(this);
        add_shopping_trolley.setOnClickListener(this);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fade the title bar in as the header scrolls out of view
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // With the header at position 0, y is how far its top has moved above the list: a
                // 600 px header with top at -150 gives y = 150. Once a later row is first, y is at
                // least that row's height, so the bar ends fully opaque.
                int position = layoutManager.findFirstVisibleItemPosition();
                View firstVisiableChildView = layoutManager.findViewByPosition(position);
                int itemHeight = firstVisiableChildView.getHeight();
                int y = (position) * itemHeight - firstVisiableChildView.getTop();
                // The header's own back button hides as soon as the list has moved at all, leaving
                // the title bar's back button as the list fades that bar in.
                if (y > 0) {
                    head_back.setVisibility(View.GONE);
                } else {
                    head_back.setVisibility(View.VISIBLE);
                }
                if (y <= firstVisiableChildView.getHeight()) {
                    // The ratio is rounded to two decimals before it is applied, written with a
                    // dot whatever the locale so that parseFloat reads it back.
                    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    // Continuing the example, 150 / 600 formats to "0.25", so the bar is drawn at
                    // a quarter opacity.
                    float alp = Float.parseFloat(df.format((float) y / firstVisiableChildView.getHeight()));
                    bar_root.setAlpha(alp);
                } else {
                    bar_root.setAlpha(1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.store_detail_head_product_parameters_rl:
                // The parameters popup opens only after a successful response (state 0) with at
                // least one attribute; before the response or with none, a toast is shown instead.
                if (goodsDetailBean != null && goodsDetailBean.getState() == 0 && goodsDetailBean.getData().getAttribute().size() > 0) {
                    ToastProductParams();
                } else {
                    ToastUtils.showShort(StoreDetailActivity.this, "此商品没有相关参数介绍！");
                }
                break;
            case R.id.store_detail_share_rl:
                // An empty url means the detail has not loaded, so the tap is ignored.
                if (!url.isEmpty()) {
                    ToastShare();
                }
                break;
            case R.id.store_detail_add_shopcar_tv:
                // dataBean is set only by a successful response, and the popup reads prices,
                // images and specs from it.
                if (dataBean != null) {
                    ToastAddShopCar();
                } else {
                    ToastUtils.showShort(StoreDetailActivity.this, "获取商品数据出错！");
                }
                break;
            case R.id.store_detail_go_shopcar_rl:
                intent = new Intent(StoreDetailActivity.this, ShopCartActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.common_bar_back);
        title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.store_detail);
        rv = (RecyclerView) findViewById(R.id.store_detail_recyclerview);
        share_rl = (RelativeLayout) findViewById(R.id.store_detail_share_rl);
        add_shopping_trolley = (TextView) findViewById(R.id.store_detail_add_shopcar_tv);
        go_card_rl = (RelativeLayout) findViewById(R.id.store_detail_go_shopcar_rl);
        bar_root = (RelativeLayout) findViewById(R.id.common_title_bar_root);
        // The title bar starts fully transparent; the scroll listener raises its alpha as the
        // header scrolls away.
        bar_root.setAlpha(0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    private void initHeadview() {
        // headView is inflated in initRv, so this must run after it.
        banner = (Banner) headView.findViewById(R.id.store_detail_head_banner);
        product_param_rl = (RelativeLayout) headView.findViewById(R.id.store_detail_head_product_parameters_rl);
        head_back = (RelativeLayout) headView.findViewById(R.id.store_detail_head_back_rl);
    }

    private void setData(GoodsDetailBean.DataBean body) {

        // Collects every image URL into the images list the banner reads, then starts the banner
        // on them.
        for (int i = 0; i < body.getImages().size(); i++) {
            images.add(body.getImages().get(i).getImage_url());
        }
        banner.setImages(images);
        banner.start();
        TextView goods_name_tv = (TextView) headView.findViewById(R.id.store_detail_head_name);
        goods_name_tv.setText(body.getGoods_name());
        TextView goods_price_tv = (TextView) headView.findViewById(R.id.store_detail_head_price);
        goods_price_tv.setText(body.getProxy_price());
        // With no detail images, a footer with a no-data message sits under the header, so the
        // page still shows the header and a notice.
        if (body.getDetail_images() != null && body.getDetail_images().size()>0){
            data.addAll(body.getDetail_images());
        }else {
            View footerView = LayoutInflater.from(this).inflate(R.layout.no_data_layout,null);
            TextView noDataTv = (TextView) footerView.findViewById(R.id.no_data_tv);
            noDataTv.setText(R.string.no_commodity_detail_toast);
            mHeaderAndFooterWrapper.addFootView(footerView);
        }

        // Refreshes the wrapper the list shows, whose inner adapter's data list was filled in place.
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    private void initBanner() {
        banner.setBannerStyle(1);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setImageLoader(new GlideImageLoader());
        // Autoplay is off, so the banner changes page only when swiped.
        banner.isAutoPlay(false);
        banner.setIndicatorGravity(6);
    }

    private void initRv() {

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 20));
        // The adapter holds the same data list that setData fills later, so a wrapper refresh is
        // enough to show the rows.
        adapter = new CommonAdapter<GoodsDetailBean.DataBean.DetailImagesBean>(this, R.layout.store_detail_rv_item_layout, data) {

            @Override
            public void convert(ViewHolder holder, GoodsDetailBean.DataBean.DetailImagesBean o, int position) {
                final ImageView detail_image = (ImageView) holder.getView(R.id.store_detail_rv_item_image);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.zhangwei_icon);
                // A recycled row first cancels the load it started for the image it showed before,
                // so that image and its size never land on this row.
                Glide.with(mContext).clear((Target<?>) detail_image.getTag(R.id.store_detail_rv_item_image));
                detail_image.setTag(R.id.store_detail_rv_item_image, Glide.with(mContext)
                        .load(o.getImage_url())
                        .apply(options)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // Scales each detail image to the screen width keeping its aspect
                                // ratio in integer math: a 750×1500 image on a 1080 px screen gets
                                // 1080×2160.
                                int w = resource.getIntrinsicWidth();
                                int h = resource.getIntrinsicHeight();
                                int newW = SystemUtils.getScreenWidth();
                                int newH = newW * h / w;
                                ViewGroup.LayoutParams params = detail_image.getLayoutParams();
                                params.width = newW;
                                params.height = newH;
                                detail_image.setLayoutParams(params);
                                detail_image.setImageDrawable(resource);
                            }
                        }));

            }
        };


        // The header goes into the wrapper, not the inner adapter, so it is list position 0 and
        // the detail rows start at 1, which the scroll listener relies on.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        headView = LayoutInflater.from(this).inflate(R.layout.store_detail_rv_head_layout, null);
        banner = (Banner) headView.findViewById(R.id.store_detail_head_banner);
        mHeaderAndFooterWrapper.addHeaderView(headView);
        rv.setAdapter(mHeaderAndFooterWrapper);

    }

    private void initData() {
        // The request runs asynchronously; views are filled only in the callback, and only when
        // the body is non-null with state 0.
        RetrofitUtils.getIMGoldBird().getGoodsDetailInfo(getIntent().getStringExtra("goods_id")).enqueue(new retrofit2.Callback<GoodsDetailBean>() {
            @Override
            public void onResponse(Call<GoodsDetailBean> call, Response<GoodsDetailBean> response) {
                goodsDetailBean = response.body();
                if (goodsDetailBean != null && goodsDetailBean.getState() == 0) {
                    dataBean = goodsDetailBean.getData();
                    // Storing the link here enables the share button.
                    url = goodsDetailBean.getData().getLink();
                    setData(goodsDetailBean.getData());
                }
            }

            @Override
            public void onFailure(Call<GoodsDetailBean> call, Throwable t) {
                // On failure dataBean and url stay unset, so the parameters, share and add-to-cart
                // actions remain blocked.
                ToastUtils.showShort(StoreDetailActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }

    private void ToastProductParams() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.product_params_layout, null);
        RecyclerView params_rv = (RecyclerView) contentView.findViewById(R.id.product_params_rv);
        params_rv.setLayoutManager(new LinearLayoutManager(this));
        // The rows come straight from the response's attribute list.
        CommonAdapter<GoodsDetailBean.DataBean.AttributeBean> params_adapter = new CommonAdapter<GoodsDetailBean.DataBean.AttributeBean>(this, R.layout.product_params_rv_item_layout, goodsDetailBean.getData().getAttribute()) {
            @Override
            protected void convert(ViewHolder holder, GoodsDetailBean.DataBean.AttributeBean attributeBean, int position) {
                holder.setText(R.id.product_params_rv_item_name, attributeBean.getAttr_name());
                holder.setText(R.id.product_params_rv_item_value, attributeBean.getAttr_value());
                // The last row hides its divider so the list has no trailing line.
                if (position == goodsDetailBean.getData().getAttribute().size() - 1) {
                    holder.getView(R.id.product_params_rv_item_parting).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.product_params_rv_item_parting).setVisibility(View.VISIBLE);
                }

            }
        };
        params_rv.setAdapter(params_adapter);

        // The popup is anchored to the bottom of the page root, and the window behind it is dimmed
        // while it shows.
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.product_params_root);
        popupWindow.showAtLocation((View) findViewById(R.id.store_detail_root), Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);
        ImageView close_iv = (ImageView) contentView.findViewById(R.id.product_params_close);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void ToastShare() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.share_commodity_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView,R.id.share_commodity_root);
        popupWindow.showAtLocation((View) findViewById(R.id.store_detail_root), Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);

        // The SDK objects and listeners are created each time this popup opens; the listener
        // fields are what onActivityResult and onNewIntent later pass to QQ and Weibo.
        initQqShare();
        initWbShare();
        initWechatShare();
        LinearLayout wechat_friend_root = (LinearLayout) contentView.findViewById(R.id.share_wechat_friend_root);
        LinearLayout sina_wb_root = (LinearLayout) contentView.findViewById(R.id.share_sina_wb_root);
        LinearLayout qq_root = (LinearLayout) contentView.findViewById(R.id.share_qq_root);
        LinearLayout friend_circle_root = (LinearLayout) contentView.findViewById(R.id.share_wechat_friend_circle_root);
        ImageView close_iv = (ImageView) contentView.findViewById(R.id.share_commodity_close);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Each share entry sends its message first and then closes the popup.
        wechat_friend_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene1);
                popupWindow.dismiss();
            }
        });
        friend_circle_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene2);
                popupWindow.dismiss();
            }
        });
        sina_wb_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWb();
                popupWindow.dismiss();
            }
        });
        qq_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQQ(v);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the only content of the Weibo message, whose text is a fixed prefix followed by the
     * product url.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "米鸟金枝" + url;
        textObject.title = "标题";
        textObject.actionUrl = "http://www.baidu.com";
        return textObject;
    }

    private void ToastAddShopCar() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.add_shopping_trolley_layout, null);
        RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.add_shoppng_trolley_rl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The panel's top margin comes from SystemUtils' screen scaling, so the popup leaves the
        // same share of the screen uncovered on any device.
        params.topMargin = SystemUtils.getSmartScaleHeightPx(142);
        rl.setLayoutParams(params);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.add_shoppng_trolley_root);
        popupWindow.showAtLocation((View) findViewById(R.id.store_detail_root), Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);
        ImageView close_iv = (ImageView) contentView.findViewById(R.id.add_shoppng_trolley_close);

        Button add_btn = (Button) contentView.findViewById(R.id.num_add_btn);
        Button sub_btn = (Button) contentView.findViewById(R.id.num_sub_btn);
        final EditText num_edit = (EditText) contentView.findViewById(R.id.num_edit);

        Button confirm_btn = (Button) contentView.findViewById(R.id.add_shoppng_trolley_confirm_btn);
        ImageView store_image = (ImageView) contentView.findViewById(R.id.add_shoppng_trolley_image);
        ImageUtils.loadImage(store_image, dataBean.getOriginal_img());
        final TextView price_tv = (TextView) contentView.findViewById(R.id.add_shoppng_trolley_price);
        price_tv.setText(dataBean.getShop_price());
        TextView count_tv = (TextView) contentView.findViewById(R.id.add_shoppng_trolley_store_count);
        count_tv.setText(dataBean.getStore_count());
        TextView view1 = (TextView) contentView.findViewById(R.id.add_shoppng_trolley_selector_num);
        final LinearLayout dynamic_root = (LinearLayout) contentView.findViewById(R.id.add_shopping_dynamic_add_ll);
        if (dataBean.getSpec() != null && dataBean.getSpec().size() > 0) {
            // itemIds holds one chosen spec item id per spec group, prefilled with each group's
            // first value so that the first check below already forms a full key; every group must
            // therefore have at least one value, or get(0) throws.
            final int[] itemIds = new int[dataBean.getSpec().size()];
            for (int m = 0; m < dataBean.getSpec().size(); m++) {
                itemIds[m] = Integer.parseInt(dataBean.getSpec().get(m).getSpec_val().get(0).getSpec_item_id());
            }
            for (int i = 0; i < dataBean.getSpec().size(); i++) {
                // index is captured so each group's listener writes only its own slot in itemIds.
                final int index = i;
                final GoodsDetailBean.DataBean.SpecBean specBean = dataBean.getSpec().get(i);
                final List<GoodsDetailBean.DataBean.SpecPriceBean> spec_price = dataBean.getSpec_price();
                View dynamicView = LayoutInflater.from(this).inflate(R.layout.add_shop_card_pop_dynamic_layout, null);
                final RadioGroup radioGroup = (RadioGroup) dynamicView.findViewById(R.id.add_shop_card_pop_dynamic_group);
                TextView title = (TextView) dynamicView.findViewById(R.id.add_shop_card_pop_dynamic_title);
                title.setText(specBean.getSpec_name());
                for (int j = 0; j < specBean.getSpec_val().size(); j++) {
                    RadioButton radioButton = new RadioButton(this);
                    // Each button's id is its index j within its group; ids repeat across groups,
                    // but check and findViewById search only inside one group.
                    setRaidBtnAttribute(radioButton, specBean.getSpec_val().get(j).getSpec_item_value(), j);
                    // The tag holds the spec item id as an Integer, which the listener reads back.
                    radioButton.setTag(R.id.tag_item_id_key, Integer.parseInt(specBean.getSpec_val().get(j).getSpec_item_id()));
                    radioGroup.addView(radioButton);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
                    layoutParams.setMargins(SystemUtils.getSmartScaleWidthPx(21), SystemUtils.getSmartScaleWidthPx(21), 0, 0);
                    radioButton.setLayoutParams(layoutParams);
                }
                dynamic_root.addView(dynamicView);

                // The listener is set before check(0) so that the initial selection already runs
                // it and sets unit_price, item_id and the shown price.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                        int spec_item_id = (int) radioButton.getTag(R.id.tag_item_id_key);
                        itemIds[index] = spec_item_id;
                        // Sorts a copy of the chosen spec ids in ascending order so the joined key
                        // does not depend on which group was picked first, while itemIds keeps one
                        // slot per group. For example, ids 12 and 5 give the key "5_12".
                        int[] sortedIds = itemIds.clone();
                        insertSort(sortedIds);
                        String key = "";
                        for (int n = 0; n < sortedIds.length; n++) {
                            if (n == 0) {
                                key = key + sortedIds[n];
                            } else {
                                key = key + "_" + sortedIds[n];
                            }
                        }
                        // Scans every entry: if several share the key the last one wins, and with
                        // no match unit_price and item_id keep their previous values.
                        for (int k = 0; k < spec_price.size(); k++) {
                            if (key.equals(spec_price.get(k).getKey())) {
                                unit_price = Float.valueOf(spec_price.get(k).getProxy_price());
                                item_id = spec_price.get(k).getItem_id();
                            }
                        }
                        // Total is quantity × unit × unit_price, with an empty quantity counting
                        // as 1: quantity 2, unit 3 and unit price 4.5 show 27.0.
                        price_tv.setText("" + Float.parseFloat(num_edit.getText().toString().isEmpty() ? "1" : num_edit.getText().toString()) * unit * unit_price);
                    }
                });
                radioGroup.check(0);
            }
        } else {
            // Without specs the price of one unit is the product's proxy price, and item_id stays
            // empty.
            unit_price = Float.parseFloat(dataBean.getProxy_price());
        }


        // The unit group is built only when the unit list has entries; otherwise unit keeps its
        // current value.
        if (dataBean.getUnit() != null && dataBean.getUnit().getList().size() > 0) {

            final GoodsDetailBean.DataBean.UnitBean unitBean = dataBean.getUnit();

            View dynamicView = LayoutInflater.from(this).inflate(R.layout.add_shop_card_pop_dynamic_layout, null);
            TextView title = (TextView) dynamicView.findViewById(R.id.add_shop_card_pop_dynamic_title);
            title.setText(unitBean.getUnit_title());
            final RadioGroup radioGroup = (RadioGroup) dynamicView.findViewById(R.id.add_shop_card_pop_dynamic_group);

            for (int i = 0; i < unitBean.getList().size(); i++) {

                RadioButton radioButton = new RadioButton(this);
                setRaidBtnAttribute(radioButton, unitBean.getList().get(i).getUnit_name(), i);
                // Unlike the spec tags, this tag is the unit value as a String, parsed to an int
                // in the listener.
                radioButton.setTag(R.id.tag_item_id_key, unitBean.getList().get(i).getUnit_value());
                radioGroup.addView(radioButton);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
                layoutParams.setMargins(SystemUtils.getSmartScaleWidthPx(21), SystemUtils.getSmartScaleWidthPx(21), 0, 0);
                radioButton.setLayoutParams(layoutParams);
            }

            dynamic_root.addView(dynamicView);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                    String tag = (String) radioButton.getTag(R.id.tag_item_id_key);
                    unit = Integer.parseInt(tag);

                    price_tv.setText("" + Float.parseFloat(num_edit.getText().toString().isEmpty() ? "1" : num_edit.getText().toString()) * unit * unit_price);
                }
            });
            // This runs after the spec groups' initial checks, so the first total uses both the
            // matched unit price and the first unit.
            radioGroup.check(0);
        }


        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 1, so pressing plus on an empty field gives 2.
                int num = Integer.parseInt(num_edit.getText().toString().isEmpty() ? "1" : num_edit.getText().toString());
                num_edit.setText("" + ++num);
                price_tv.setText("" + unit * num * unit_price);
            }
        });
        sub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(num_edit.getText().toString().isEmpty() ? "1" : num_edit.getText().toString());
                // The quantity never goes below 1 through this button; pressing minus at 1 does
                // nothing.
                if (num > 1) {
                    num_edit.setText("" + --num);
                    price_tv.setText("" + unit * num * unit_price);
                }
            }
        });
        num_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field leaves the shown price unchanged; text set by the plus and minus
                // buttons also reaches this watcher and writes the same total again.
                int i = Integer.parseInt(num_edit.getText().toString().isEmpty() ? "1" : num_edit.getText().toString());
                if (!num_edit.getText().toString().isEmpty())
                    price_tv.setText("" + unit * i * unit_price);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends a quantity of 1.
                int i = Integer.parseInt(num_edit.getText().toString().isEmpty() ? "1" : num_edit.getText().toString());
                addToCart(popupWindow, i);
            }
        });
    }


    /**
     * 插入排序，从小到大排列
     */
    private void insertSort(int[] numbers) {
        int size = numbers.length;
        int temp = 0;
        int j = 0;
        for (int i = 0; i < size; i++) {
            temp = numbers[i];
            // Shifts larger earlier values one place right until temp's slot is found, sorting in
            // place: [12, 5, 9] becomes [5, 9, 12].
            for (j = i; j > 0 && temp < numbers[j - 1]; j--) {
                numbers[j] = numbers[j - 1];
            }
            numbers[j] = temp;
        }
    }

    private void setRaidBtnAttribute(RadioButton radioButton, String btnContent, int id) {
        if (radioButton != null) {
            radioButton.setBackgroundResource(R.drawable.add_shop_card_pop_dynamic_button_selector);
            ColorStateList csl = getResources().getColorStateList(R.color.checked_333333_ffffff_selector);
            radioButton.setTextColor(csl);
            Bitmap bitmap = null;
            // A BitmapDrawable with no bitmap replaces the radio circle, so only the selector
            // background and text colour show which choice is checked.
            radioButton.setButtonDrawable(new BitmapDrawable(bitmap));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemUtils.getSmartScaleWidthPx(34));
            // The id is the button's index, which radioGroup.check(0) uses to select the first
            // button.
            radioButton.setId(id);
            radioButton.setText(btnContent);
            radioButton.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = SystemUtils.getSmartScaleHeightPx(90);
            layoutParams.width = SystemUtils.getSmartScaleWidthPx(196);
            radioButton.setLayoutParams(layoutParams);
        }
    }

    private void addToCart(final CommonPopupWindow popupWindow, int goods_num) {
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", dataBean.getGoods_id());
        // The count sent is quantity times unit: 3 at a unit of 6 sends "18".
        map.put("goods_num", "" + unit * goods_num);
        // item_id is added only when a spec combination matched.
        if (!item_id.isEmpty()) {
            map.put("item_id", item_id);
        }
        RetrofitUtils.getIMGoldBird().addCart(map).enqueue(new retrofit2.Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                UserInfo body = response.body();
                // The popup closes and the success toast shows only for state 0; otherwise the
                // popup stays open.
                if (body != null && body.getState() == 0) {
                    popupWindow.dismiss();
                    Toast.makeText(StoreDetailActivity.this, "加入购物车成功!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {

            }
        });
    }


    /**
     * 初始话qq分享回调
     */
    private void initQqShare() {
        // The Tencent instance and listener are kept in fields for shareToQQ and onActivityResult.
        mTencent = Tencent.createInstance("QQ_APP_ID", StoreDetailActivity.this);
        shareQqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(StoreDetailActivity.this, "分享到QQ成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(StoreDetailActivity.this, "分享到QQ失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(StoreDetailActivity.this, "取消分享到QQ", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * 分享到QQ
     */
    public void shareToQQ(View view) {
        Bundle bundle = new Bundle();
        // Shares the product url as the link; title, image, summary and app name are fixed text.
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, "分享了一个商品");
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg");
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "此链接自收到后24小时内有效");
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "??代替返回");
        mTencent.shareToQQ(StoreDetailActivity.this, bundle, shareQqListener);
    }

    /**
     * 初始化微博分享回调
     */
    private void initWbShare() {
        // The SDK is installed with the app's auth info before the handler registers, and the
        // callback built below is the one onNewIntent hands results to.
        WbSdk.install(StoreDetailActivity.this, new AuthInfo(StoreDetailActivity.this, "WEIBO_APP_KEY", "http://203.0.113.10", ""));
        shareHandler = new WbShareHandler(StoreDetailActivity.this);
        shareHandler.registerApp();
        shareWbListener = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                Toast.makeText(StoreDetailActivity.this, "分享到微博成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbShareCancel() {
                Toast.makeText(StoreDetailActivity.this, "取消分享到微博", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbShareFail() {
                Toast.makeText(StoreDetailActivity.this, "分享到微博失败", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * 分享到微博
     */
    private void shareToWb() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        // Sends a text-only message built by getTextObj.
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 初始化微信分享
     */
    private void initWechatShare() {
        // Recreated each time the share popup opens; shareToWechat sends through it.
        wxApi = WXAPIFactory.createWXAPI(StoreDetailActivity.this, "WECHAT_APP_ID");

    }

    /**
     * 分享到微信
     *
     * @param mTargetScene 分享到哪个平台：好友(mTargetScene1)/朋友圈(mTargetScene2)
     */
    private void shareToWechat(int mTargetScene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "分享了一个商品";
        // The description is the product name once the response is loaded, otherwise fixed text.
        msg.description = goodsDetailBean != null ? goodsDetailBean.getData().getGoods_name() : "米鸟金枝";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
        // The thumbnail is an app drawable converted to bytes, as the WeChat message carries image
        // data, not a link.
        msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Chat session or timeline, as chosen by the popup entry.
        req.scene = mTargetScene;
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type so each request gets its own
        // transaction: "webpage" at time 123 gives "webpage123", and a null type gives the time
        // alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns the share result as a new intent, which the handler turns into a call on
        // shareWbListener.
        shareHandler.doResultIntent(intent, shareWbListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ returns the share result through the activity result, which the SDK routes to
        // shareQqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareQqListener);
    }
}
