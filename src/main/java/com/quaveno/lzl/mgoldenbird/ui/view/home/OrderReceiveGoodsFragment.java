/*
 * Shows the user's orders that wait for receipt as a paged, pull-to-refresh list, where each order
 * row holds a nested list of its goods and a footer with payment name, amount and confirm and
 * logistics buttons. onCreate builds the outer adapter over the shared data list. onViewCreated
 * wires the views and loads page 1. Each loadData reply either clears or appends to that list, or
 * swaps in a no-data wrapper when the server state is not 0. The fields page and totalPage are
 * shared by loadData, the load-more listener and the paths that restart from page 1: refresh, a
 * confirmed receipt and a detail screen that returns RESULT_OK. A confirmed receipt also makes the
 * fragment tagged "2" in MainActivity reload.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.Order;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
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
import retrofit2.Callback;
import retrofit2.Response;

public class OrderReceiveGoodsFragment extends Fragment {
    /**
     * Sent as shipping_status in every list request, so each page asked for is filtered by this
     * value.
     */
    private final static String WAIT_RECEIVE_ORDER_STATUS = "1";  //待收货状态为1

    private RecyclerView rv;
    private CommonAdapter adapter;
    private SmartRefreshLayout refresh;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private View footerView;

    /**
     * The outer adapter is built over this same list instance, so loadData changes it in place
     * with clear and addAll, and a notify then shows the change.
     */
    private List<Order.DataBean.ListBean> data = new ArrayList<>(); //主rv的data

    /**
     * The page last asked for. totalPage comes from last_page of the last state-0 reply and caps
     * load-more: with totalPage 3 and page 3, the next pull marks no more data instead of loading.
     */
    private int page = 1;
    private int totalPage = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once in onCreate rather than onCreateView, so the adapter and its list outlive a
        // recreated view, and initRv attaches it again.
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, final Order.DataBean.ListBean listBean, final int position) {
                final List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);
                // Orders with a null or empty goods list bind nothing more, so the row shows no
                // goods, footer or buttons for them.
                if (goods_list == null || goods_list.size() <= 0)
                    return;
                // Every bind makes a new layout manager, inner adapter, footer and wrapper for
                // this row; nothing from an earlier bind is reused.
                RecyclerView itemRv = (RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv);
                itemRv.setLayoutManager(new LinearLayoutManager(getContext()));
                CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext(), R.layout.order_product_layout, goods_list) {
                    @Override
                    protected void convert(ViewHolder holder, final Order.DataBean.ListBean.GoodsListBean goodsListBean, int itemPosition) {
                        RatioImageView image = holder.getView(R.id.order_product_image);
                        ImageUtils.loadImage(image, goodsListBean.getThumb());
                        holder.setText(R.id.order_product_name, goodsListBean.getGoods_name());
                        TextView specTv = (TextView) holder.getView(R.id.order_product_specification);
                        // The spec text is set only when it is non-empty; otherwise the view keeps
                        // whatever text it already had.
                        if (goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty())
                            specTv.setText(goodsListBean.getSpec_key_name());
                        holder.setText(R.id.order_product_price, goodsListBean.getGoods_price());
                        holder.setText(R.id.order_product_num, goodsListBean.getGoods_num());
                        // Tapping any goods row opens the detail of the order that owns it, as the
                        // footer does.
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoDetail(listBean.getOrder_id());
                            }
                        });
                    }
                };
                // Replaced below by the wrapper around the same adapter once the footer has been
                // built.
                itemRv.setAdapter(itemAdapter);

                //设置底部
                HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper(itemAdapter);
                // Inflated with no parent, once per bind. It shows the order's pay_name and
                // order_amount rather than values summed from the goods.
                View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_footer_confirm_shipments_layout, null);
                TextView paymentTv = (TextView) footerView.findViewById(R.id.order_summation_payment);
                paymentTv.setText(data.get(position).getPay_name());
                TextView salePrice = (TextView) footerView.findViewById(R.id.order_summation_paymoney);
                salePrice.setText(data.get(position).getOrder_amount());
                // 设置确认收货按钮
                Button confirmBtn = (Button) footerView.findViewById(R.id.order_footer_confirm_button);
                Button logisticsBtn = (Button) footerView.findViewById(R.id.order_footer_check_logistics_button);

                mItemHeaderAndFooterWrapper.addFootView(footerView);
                // The footer only appears because the wrapper, not the plain inner adapter, is the
                // one set on itemRv.
                itemRv.setAdapter(mItemHeaderAndFooterWrapper);

                /**
                 * 确定收货按钮点击事件
                 */
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through a confirmation dialog before any request is sent.
                        confirmReceiveGoods(listBean.getOrder_id());
                    }
                });

                /**
                 * 查看物流按钮点击事件
                 */
                logisticsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The logistics screen is given the order's order_sn, while the detail
                        // screen gets order_id.
                        Intent intent = new Intent(getActivity(), LogisticsActivity.class);
                        intent.putExtra("order_sn", listBean.getOrder_sn());
                        startActivity(intent);
                    }
                });


                /**
                 * 主adapter中item的点击事件
                 */
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDetail(listBean.getOrder_id());
                    }
                });
            }
        };
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated layout supplies the recycler view and the refresh layout that initView
        // looks up.
        View view = inflater.inflate(R.layout.fragment_order_state_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first because initRv and setListener use rv and refresh. Listeners can
        // be set after loadData because they act only on later gestures.
        initView(view);
        initRv();
        // A new view (e.g. back from the back stack) starts again from page 1, whose reply
        // replaces the kept list instead of appending a page to it.
        page = 1;
        loadData();
        setListener();
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        rv = (RecyclerView) view.findViewById(R.id.order_state_recyclerview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.order_state_refresh);
    }

    /**
     * 初始化rv
     */
    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));
        // Attaches the adapter from onCreate. A non-zero-state reply may later replace it with the
        // no-data wrapper.
        rv.setAdapter(adapter);
    }

    /**
     * Asks for page `page` with 10 rows and shipping_status 1. For example, a pull that moves page
     * to 3 sends page=3, list_rows=10, shipping_status=1, and a state-0 reply appends that page's
     * orders and sets totalPage.
     */
    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("list_rows", "10");
        map.put("shipping_status", WAIT_RECEIVE_ORDER_STATUS); //待收货

        RetrofitUtils.getIMGoldBird().getMyOrderList(map).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // A reply that comes after the fragment has left its screen has no views to fill.
                if (!isAdded()) {
                    return;
                }
                Order order = response.body();
                // The list is cleared before the body and state are checked, so a page-1 reply
                // with a null body or a non-zero state still leaves the list empty.
                if (page == 1)
                    data.clear();
                if (order != null && order.getState() == 0) {
                    // Only hides the no-data view. That wrapper stays set on rv, which is why the
                    // notify below goes through rv.getAdapter().
                    if(mHeaderAndFooterWrapper != null && footerView != null){
                        footerView.setVisibility(View.GONE);
                    }
                    totalPage = order.getData().getLast_page();
                    data.addAll(order.getData().getList());
                }
                if (order != null && order.getState() != 0) {
                    // Each non-zero-state reply inflates a new no-data view and a new wrapper,
                    // replacing any earlier ones. The view is sized to match its parent so it
                    // fills the list area.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ((ImageView) footerView.findViewById(R.id.no_data_2_image)).setImageResource(R.drawable.wudingdan);
                    ((TextView) footerView.findViewById(R.id.no_data_2_tv)).setText(R.string.no_wait_receive_data);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }
                // A load-more that brought no page leaves page where it was, so the next pull asks
                // for that page again.
                if ((order == null || order.getState() != 0) && page > 1) {
                    page--;
                }
                // Both indicators are stopped whatever gesture started the load, and either call
                // has no effect on one that is not running.
                refresh.finishRefresh(true);
                refresh.finishLoadMore(true);
                // The list may show the no-data wrapper, which does not pass on the inner adapter's
                // changes, so whichever adapter it shows is notified.
                rv.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                // On failure the data and page are kept and only the indicators stop, marked as
                // failed.
                // The page that failed is asked for again by the next load-more.
                if (page > 1) {
                    page--;
                }
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        });
    }

    private void setListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 重置页数
                page = 1;
                // 重置load more
                refresh.finishLoadMore(true);
                // Turns load-more back on after an earlier pull at the last page set no more data.
                refresh.setNoMoreData(false);
                loadData();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With totalPage 3, pulls move page from 1 to 2 to 3. A fourth pull takes the else
                // branch and stops further load-more until a refresh.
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


    /**
     * 确定收货
     *
     * @param order_id
     */
    private void confirmReceiveGoods(final String order_id) {
        // The dialog is anchored to rv. The request below is sent only from its confirm callback.
        PopupUtils.popupDialog(getContext(), rv, "确认收货", "未收到货时确认订单可能会钱货两空哦~", new PopupUtils.OnConfirmClickListener() {
            @Override
            public void onConfirmClickListener() {
                RetrofitUtils.getIMGoldBird().confirmReceiveGoods(order_id).enqueue(new Callback<CommonBackCode>() {
                    @Override
                    public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                        CommonBackCode backCode = response.body();
                        // Only a state-0 reply reloads from page 1 and tells the home fragment to
                        // reload. Other replies do nothing.
                        if (backCode != null && backCode.getState() == 0) {
                            page = 1;
                            loadData();
                            if (MainActivity.instance != null) {
                                //刷新HomeFragment
                                final Fragment fragment = MainActivity.instance.getSupportFragmentManager().findFragmentByTag("2");
                                if (fragment != null) {
                                    final HomeFragment homeFragment = (HomeFragment) fragment;
                                    MainActivity.instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            homeFragment.loadData();
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonBackCode> call, Throwable t) {
                        if (!isAdded()) {
                            return; // the fragment has left its screen
                        }
                        ToastUtils.showShort(getContext(), getString(R.string.no_internet_toast));
                    }
                });
            }
        });
    }

    /**
     * 跳转订单详情
     */
    private void gotoDetail(String order_id) {
        // Request code 1000 is the one onActivityResult matches to reload the list.
        Intent intent = new Intent(getActivity(), OrderReceiveGoodsDetailActivity.class);
        intent.putExtra("order_id", order_id);
        startActivityForResult(intent, 1000);
    }

    /**
     * startActivityForResult的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK coming back for request 1000 reloads from page 1. Every other code pair
        // is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1000:
                        page = 1;
                        loadData();
                        break;
                }
                break;
        }

    }
}
