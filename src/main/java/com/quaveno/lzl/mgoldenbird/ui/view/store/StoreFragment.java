/*
 * Shows a store screen: a two-column grid of goods under a banner header, with pull-to-refresh and
 * paged load-more. The item adapter is built once in onCreate over the shared data list. Each new
 * view wraps that adapter with the banner header, shows any cached banner and first goods page,
 * and then requests both from the network. Shared state (page, totalPage, data, images,
 * bannerList) is updated by the network callbacks and the refresh listeners. Banner auto-play
 * follows onStart and onStop, and a session-expiry state from the goods request opens a re-login
 * dialog.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.StoreItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.BannerBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.GoodsBean;
import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.Constant;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreFragment extends Fragment implements View.OnClickListener {

    private TextView search_tv;
    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    private Banner banner;
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll rather
     * than reassigned; changes appear only after a notify call.
     */
    private List<GoodsBean.DataBean.ListBean> data = new ArrayList<>();
    /**
     * Image URLs for the banner, kept index-aligned with bannerList because a banner click uses
     * its position to read bannerList.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Page currently requested or shown, starting at 1: refresh resets it to 1, load-more raises
     * it, and a failed later page lowers it again.
     */
    private int page = 1;
    /**
     * Last page number reported by the latest successful goods response; it starts at 1, so
     * load-more reports no more data until a response raises it.
     */
    private int totalPage = 1;
    private ACache aCache;
    /**
     * Puts the banner header at the top of the list; network loads notify this wrapper so the
     * header offset is counted.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private CommonAdapter adapter;
    // 轮播图数据
    private  List<BannerBean.DataBean.ListBean> bannerList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, before any view exists, so the adapter and its list outlive a view
        // rebuild.
        adapter = new CommonAdapter<GoodsBean.DataBean.ListBean>(getContext(), R.layout.store_rv_item_layout, data) {
            @Override
            public void convert(ViewHolder holder, GoodsBean.DataBean.ListBean bean, int position) {
                ViewGroup.LayoutParams layoutParams = holder.getConvertView().getLayoutParams();
                // Cell width and image size come from SystemUtils scaling of the design values 495
                // and 492, so the image is a square.
                layoutParams.width = SystemUtils.getSmartScaleWidthPx(495);
                holder.getConvertView().setLayoutParams(layoutParams);

                ImageView goods_image = holder.getView(R.id.store_rv_item_image);
                ViewGroup.LayoutParams params = goods_image.getLayoutParams();
                params.width = SystemUtils.getSmartScaleWidthPx(492);
                params.height = SystemUtils.getSmartScaleWidthPx(492);
                goods_image.setLayoutParams(params);

                ImageUtils.loadImage(goods_image, bean.getOriginal_img());
                holder.setText(R.id.store_rv_item_name, bean.getGoods_name());
                holder.setText(R.id.store_rv_item_price, bean.getProxy_price());
                // Shows the sales count followed by a fixed text suffix.
                holder.setText(R.id.store_rv_item_salenum, bean.getSales_sum() + "人已购买");

                // A new listener is set on every bind, replacing the one left from a recycled
                // view, so a click opens the detail screen for the goods now shown.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), StoreDetailActivity.class);
                        intent.putExtra("goods_id", bean.getGoods_id());
                        startActivity(intent);
                    }
                });
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_store_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        aCache = ACache.get(getContext());

        // initView must run before initRv, which needs rv; initRv must run before any initBanner
        // call, because it creates the banner view.
        initView(view);

        initRv();

        // page keeps its value when only the view is rebuilt, so after paging past 1 the cache
        // read and reload are skipped and the pages already in data are kept; the new view's
        // banner then shows the images kept with them.
        if (page == 1) {
            readCacheData();
            loadData();
        } else if (images.size() > 0) {
            initBanner();
        }

        // The banner is always requested again, but the response only redraws it while images is
        // empty, so a banner shown from cache stays until the next view creation.
        loadBannerData();
        // Listeners are set last, after the adapter and banner exist.
        setListener();
    }

    private void initView(View view) {

        View stateView = view.findViewById(R.id.store_state_view);
        // The spacer takes the status bar height so content starts below it; it is hidden below
        // Lollipop.
        stateView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusHeight(getContext())));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stateView.setVisibility(View.GONE);
        }

        search_tv = view.findViewById(R.id.store_search_tv);

        rv = view.findViewById(R.id.store_rv);
        refresh = view.findViewById(R.id.store_refresh);
    }

    /**
     * 读取缓存数据，包括商品和轮播图
     */
    private void readCacheData() {

        // Written by loadBannerData on each successful response; state 0 is the success value
        // checked everywhere here.
        BannerBean bannerBean = (BannerBean) aCache.getAsObject("store_banner_list");
        if (bannerBean != null && bannerBean.getState() == 0) {
            // Both lists are cleared together so they stay index-aligned after the refill.
            images.clear();
            bannerList.clear();

            bannerList.addAll(bannerBean.getData().getList());
            for (int i = 0; i < bannerBean.getData().getList().size(); i++) {
                images.add(bannerBean.getData().getList().get(i).getLitpic());
            }
            // 初始化轮播图
            initBanner();
        }

        // Holds only the first goods page, because loadData caches only when page is 1.
        GoodsBean bean = (GoodsBean) aCache.getAsObject("store_good_list");
        if (bean != null && bean.getState() == 0) {

            data.clear();
            data.addAll(bean.getData().getList());
            adapter.notifyDataSetChanged();
        }
    }

    private void setListener() {

        search_tv.setOnClickListener(this);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Setting page to 1 makes the response replace data; ending any load-more and
                // clearing the no-more-data flag lets load-more work again after an earlier end.
                page = 1;
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);
                loadData();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With totalPage 3, page 2 requests page 3, while page 3 ends loading and shows no
                // more data.
                if (page < totalPage) {
                    page++;
                    loadData();
                } else {
                    refresh.finishLoadMore();
                    refresh.setNoMoreData(true);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the search field is registered with this listener.
        switch (v.getId()) {
            case R.id.store_search_tv:
                // 搜索商品
                Intent intent = new Intent(getContext(), SearchGoodsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRv() {
        rv.addItemDecoration(new StoreItemDecoration(getContext()));
        // Two columns, scrolling vertically.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(glm);

        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        // The banner field is taken from this fresh header on every view creation, so initBanner
        // always configures the banner now on screen.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.store_rv_head_layout, null);
        banner = headerView.findViewById(R.id.store_rv_head_banner);
        mHeaderAndFooterWrapper.addHeaderView(headerView);

        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    /**
     * 初始化轮播图
     */
    private void initBanner() {

        //设置banner样式
        banner.setBannerStyle(1);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置自动轮播
        banner.isAutoPlay(true);
        // Pages change every 2000 ms while auto-play runs.
        banner.setDelayTime(2000);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Jump type 1 opens goods detail and 2 opens a link; any other value does nothing.
                int jump_type = bannerList.get(position).getJump_type();
                switch (jump_type) {
                    case 1:    // 商品跳转

                        // The id string is parsed only to check that it is positive; the string
                        // itself is what gets passed on.
                        int goods_id = Integer.parseInt(bannerList.get(position).getGoods_id());
                        if (goods_id > 0) {
                            Intent intent = new Intent(getContext(), StoreDetailActivity.class);
                            intent.putExtra("goods_id", bannerList.get(position).getGoods_id());
                            startActivity(intent);
                        }
                        break;
                    case 2:    // 第三方链接跳转
                        String url = bannerList.get(position).getUrl();
                        // A missing or empty link is ignored, so no view intent is sent with an
                        // empty URI.
                        if (url == null || url.isEmpty()) {
                            return;
                        }
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                }
            }
        });

        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置图片集合
        banner.setImages(images);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * 加载轮播图数据
     */
    private void loadBannerData() {

        // The request is asynchronous, and a failure is ignored, so a cached banner, if any, stays
        // on screen.
        RetrofitUtils.getIMGoldBird().getBannerList()
                .enqueue(new Callback<BannerBean>() {
                    @Override
                    public void onResponse(Call<BannerBean> call, Response<BannerBean> response) {

                        BannerBean bannerBean = response.body();
                        if (bannerBean != null) {
                            if (bannerBean.getState() == 0) {
                                // 缓存数据
                                aCache.put("store_banner_list", bannerBean);
                                if (images.size() == 0) {
                                    images.clear();
                                    bannerList.clear();

                                    bannerList.addAll(bannerBean.getData().getList());
                                    for (int i = 0; i < bannerBean.getData().getList().size(); i++) {
                                        images.add(bannerBean.getData().getList().get(i).getLitpic());
                                    }
                                    // 初始化轮播图
                                    initBanner();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BannerBean> call, Throwable t) {
                    }
                });

    }

    /**
     * 从网络加载数据
     */
    private void loadData() {

        // Both values are sent as strings: the current page and 10 rows per page.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("list_rows", "10");
        RetrofitUtils.getIMGoldBird()
                .getGoodsListData(map)
                .enqueue(new Callback<GoodsBean>() {
                    @Override
                    public void onResponse(Call<GoodsBean> call, Response<GoodsBean> response) {

                        GoodsBean body = response.body();
                        if (body != null) {
                            if (body.getState() == 0) {
                                // A first-page response replaces the list and becomes the cache;
                                // later pages are appended. For example, a refresh made while on
                                // page 3 sets page to 1, and its response clears 30 items and adds
                                // 10.
                                if (page == 1) {

                                    aCache.put("store_good_list", body);
                                    data.clear();
                                }

                                // This updates the bound that load-more checks against.
                                totalPage = body.getData().getLast_page();
                                data.addAll(body.getData().getList());
                                // Both indicators are finished because the same callback serves
                                // refresh and load-more.
                                refresh.finishRefresh(true);
                                refresh.finishLoadMore(true);
                                mHeaderAndFooterWrapper.notifyDataSetChanged();

                            } else if (body.getState() == Constant.LOGIN_DATE_CODE && isAdded()) {
                                // 退出账号
                                EMClient.getInstance().logout(true);

                                // 弹窗提示用户是否重新登陆
                                PopupUtils.popupDialog(getContext(), rv, "登录过期",
                                        "是否重新登录？", "退出", "重新登录", new PopupUtils.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClickListener() {

                                        // Confirm opens the login screen and then closes the host
                                        // activity.
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        startActivity(intent);
                                        // 结束该页面
                                        getActivity().finish();
                                    }
                                }, new PopupUtils.OnCancleClickListener() {
                                    @Override
                                    public void onCancleClickListener() {
                                        // 清空登录信息
                                        SharedUtils.saveLoginKey("");
                                        getActivity().finish();
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<GoodsBean> call, Throwable t) {

                        // On failure both indicators end as failed and the list keeps what it had;
                        // the page that failed is asked for again by the next load-more.
                        if (page > 1) {
                            // Undoes the page++ from load-more so page keeps matching what data
                            // holds.
                            page--;
                        }
                        refresh.finishRefresh(false);
                        refresh.finishLoadMore(false);
                        // After the fragment has left its screen nothing is shown.
                        if (isAdded()) {
                            ToastUtils.showShort(getContext(), getString(R.string.no_internet_toast));
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated has already created the banner by this point, so auto-play runs only while
        // the fragment is started.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops page changes while the fragment is not visible.
        banner.stopAutoPlay();
    }
}
