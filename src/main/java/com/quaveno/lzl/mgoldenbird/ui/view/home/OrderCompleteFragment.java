/*
 * Shows a paged, pull-to-refresh list of the user's orders, filtered by one shipping status. Each
 * row is a nested list of that order's goods, with the order number above it and the payment
 * method and amount below it. The row adapter is built once in onCreate over the shared data list,
 * so the list and the page counters outlive the view. onViewCreated wires the views, loads page 1
 * and then installs the refresh and load-more listeners. Each reply either appends a page to data
 * or swaps in a no-data footer, and tapping any part of a row opens the detail screen for that
 * order's id.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.Order;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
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

public class OrderCompleteFragment extends Fragment {

    /**
     * Sent as the shipping_status filter on every list request, whatever the page.
     */
    private static final String COMPLETE_ORDER_STATUS = "3";

    private SmartRefreshLayout refresh;
    private RecyclerView rv;
    /**
     * Built in onCreate over data. It is the list's adapter until a reply with a non-zero state
     * puts the no-data wrapper around it.
     */
    private CommonAdapter adapter;
    /**
     * Null until the first reply with a non-zero state. That reply creates the wrapper together
     * with footerView, and later successful replies only hide the footer.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private View footerView;
    /**
     * The same list instance backs adapter, so loadData fills it in place and then notifies. It
     * lives as long as the fragment, not the view.
     */
    private List<Order.DataBean.ListBean> data = new ArrayList<>();

    /**
     * Page of the latest request. It starts at 1, is raised before a load-more and is lowered
     * again when that load brings nothing, so it tracks the last page actually shown.
     */
    private int page = 1;
    /**
     * getLast_page from the last state-0 reply. Load-more asks for another page only while page is
     * below it: with page 3 and totalPage 3 it marks the end instead of requesting page 4.
     */
    private int totalPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the adapter and the orders it shows survive
        // the view being destroyed and rebuilt.
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, Order.DataBean.ListBean listBean, int position) {
                List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);
                // An order with no goods gets no inner adapter, so its nested list stays empty
                // after the reset above.
                if (goods_list != null && goods_list.size() > 0){
                    RecyclerView itemRv = holder.getConvertView().findViewById(R.id.order_item_rv);
                    itemRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    // Inner adapter over this order's goods. Each goods row shows the image, name,
                    // optional spec, price and count, and opens the order's detail on tap.
                    CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext(), R.layout.order_product_layout, goods_list) {
                        @Override
                        protected void convert(ViewHolder holder, Order.DataBean.ListBean.GoodsListBean goodsListBean, int position) {
                            RatioImageView image = (RatioImageView) holder.getView(R.id.order_product_image);
                            ImageUtils.loadImage(image,goodsListBean.getThumb());

                            holder.setText(R.id.order_product_name,goodsListBean.getGoods_name());

                            TextView specTv = (TextView) holder.getView(R.id.order_product_specification);
                            // The spec text is set only when the order supplies a non-empty one;
                            // otherwise the view is left untouched.
                            if (goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty()) {
                                specTv.setText(goodsListBean.getSpec_key_name());
                            }

                            holder.setText(R.id.order_product_price,goodsListBean.getGoods_price());

                            holder.setText(R.id.order_product_num,goodsListBean.getGoods_num());

                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoDetail(listBean.getOrder_id());
                                }
                            });
                        }
                    };
                    itemRv.setAdapter(itemAdapter);

                    // The nested list ends up showing this wrapper rather than itemAdapter. It
                    // holds a header with the order number and a footer with the payment method
                    // and order amount. Goods rows, header and footer all open the same order.
                    HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper(itemAdapter);
                    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.order_number_layout, null);
                    TextView numberTv = (TextView) headerView.findViewById(R.id.order_number_tv);
                    numberTv.setText(data.get(position).getOrder_sn());
                    mItemHeaderAndFooterWrapper.addHeaderView(headerView);

                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_summation_layout, null);
                    TextView paymentTv = (TextView) footerView.findViewById(R.id.order_summation_payment);
                    paymentTv.setText(data.get(position).getPay_name());
                    TextView salePrice = (TextView) footerView.findViewById(R.id.order_summation_paymoney);
                    salePrice.setText(data.get(position).getOrder_amount());
                    mItemHeaderAndFooterWrapper.addFootView(footerView);

                    itemRv.setAdapter(mItemHeaderAndFooterWrapper);

                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDetail(listBean.getOrder_id());
                        }
                    });

                    footerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDetail(listBean.getOrder_id());
                        }
                    });
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_state_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRv();
        // A new view (e.g. back from the back stack) starts again from page 1, whose reply
        // replaces the kept list instead of appending a page to it.
        page = 1;
        loadData();
        setListener();
    }

    private void initView(View view) {
        rv = view.findViewById(R.id.order_state_recyclerview);
        refresh = view.findViewById(R.id.order_state_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0,0,0,30));
        rv.setAdapter(adapter);
    }

    private void loadData() {

        // Request parameters: the current page, ten orders per page, and the fixed shipping
        // status.
        Map<String,String> map = new HashMap<>();
        map.put("page",page+"");
        map.put("list_rows","10");
        map.put("shipping_status", COMPLETE_ORDER_STATUS);
        RetrofitUtils.getIMGoldBird().getMyOrderList(map).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // A reply that comes after the fragment has left its screen has no views to fill.
                if (!isAdded()) {
                    return;
                }
                Order order = response.body();

                // Page 1 clears the list before the state is checked. A refresh whose reply
                // carries a non-zero state therefore ends with an empty list under the no-data
                // footer.
                if (page == 1){
                    data.clear();
                }

                if (order != null && order.getState() == 0){
                    // Hides the no-data footer left by an earlier empty reply. The wrapper stays
                    // on as the list's adapter.
                    if (mHeaderAndFooterWrapper != null && footerView != null){
                        footerView.setVisibility(View.GONE);
                    }

                    // Only a state-0 reply updates totalPage and appends. For example, a page-2
                    // reply with three orders grows data by three.
                    totalPage = order.getData().getLast_page();
                    data.addAll(order.getData().getList());
                }

                if (order != null && order.getState() != 0) {
                    // Every non-zero-state reply builds a fresh wrapper and footer around adapter
                    // and puts them on the list.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ((ImageView)footerView.findViewById(R.id.no_data_2_image)).setImageResource(R.drawable.wudingdan);
                    ((TextView)footerView.findViewById(R.id.no_data_2_tv)).setText(R.string.no_complete_order_data);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }

                // A load-more that brought no page leaves page where it was, so the next pull asks
                // for that page again.
                if ((order == null || order.getState() != 0) && page > 1) {
                    page--;
                }

                // Both calls run on every reply, so whichever gesture started the load stops.
                // Success is reported even for a non-zero state.
                refresh.finishRefresh(true);
                refresh.finishLoadMore(true);
                // The list may show the no-data wrapper, which does not pass on the inner adapter's
                // changes, so whichever adapter it shows is notified.
                rv.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                // The page that failed is asked for again by the next load-more.
                if (page > 1) {
                    page--;
                }
                // A failure leaves data and the adapters untouched and reports both gestures as
                // failed.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        });
    }

    private void setListener() {
        // Pull-to-refresh restarts from page 1. It closes any load-more still showing and turns
        // load-more back on after an earlier end-of-list.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);
                loadData();
            }
        });

        // Load-more requests page+1 only while pages remain. Otherwise it closes the gesture and
        // shows the no-more-data state, which lasts until the next refresh clears it.
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (page < totalPage){
                    page ++;
                    loadData();
                }else {
                    refresh.finishLoadMore();
                    refresh.setNoMoreData(true);
                }
            }
        });
    }

    /**
     * Opens the completed-order detail screen, passing the id under the "order_id" extra.
     */
    private void gotoDetail(String order_id){
        Intent intent = new Intent(getActivity(), OrderCompleteDetailActivity.class);
        intent.putExtra("order_id",order_id);
        startActivity(intent);
    }
}
