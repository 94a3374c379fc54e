/*
 * Lists the user's orders whose shipping status is "-1", ten per page from the order-list service,
 * in a pull-to-refresh list. Each order row shows its goods between an order-number header and a
 * payment footer. onCreate builds the row adapter over the shared data list, and onViewCreated
 * binds views, attaches that adapter, resets paging, issues the first request and installs the
 * refresh and load-more listeners. page and totalPage are shared by loadData and both listeners:
 * refresh goes back to page 1 and replaces the list, while load-more advances page until it
 * reaches the last page the server reported. Tapping any part of an order opens its detail screen
 * by order id.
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

public class OrderRefuseFragment extends Fragment{
    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    private CommonAdapter adapter;
    /**
     * Rows bound by the outer adapter. loadData clears it for page 1 and appends later pages. It
     * is built with the fragment instance, so it outlives a recreated view.
     */
    private List<Order.DataBean.ListBean> data = new ArrayList<>();
    /**
     * Built only when the server answers with a nonzero state; it wraps the outer adapter with the
     * no-data footer below.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * The no-data placeholder shown by the wrapper; a later successful reply hides it instead of
     * removing it.
     */
    private View footerView;
    /**
     * Sent as the "shipping_status" query value for every page request.
     */
    private static final String REFUSE_ORDER_STATUS = "-1";
    /**
     * One-based index of the page last asked for; loadData and the listeners read and change it.
     */
    private int page = 1;
    /**
     * Number of the last page, taken from the most recent successful reply; load-more stops at
     * this page.
     */
    private int totalPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so the adapter and its data list are
        // reused when the view is rebuilt.
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, final Order.DataBean.ListBean listBean, int position) {
                // Reads the order by position from data, which is the same list the adapter binds
                // from.
                List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);
                // An order with no goods leaves its nested list empty, with no number header or
                // payment footer either.
                if(goods_list != null && goods_list.size() > 0){
                    RecyclerView itemRv = holder.getConvertView().findViewById(R.id.order_item_rv);
                    // Each bind builds a new layout manager, goods adapter and wrapper for the
                    // nested list.
                    itemRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext(),R.layout.order_product_layout,goods_list) {
                        @Override
                        protected void convert(ViewHolder holder, final Order.DataBean.ListBean.GoodsListBean goodsListBean, int itemPosition) {
                            RatioImageView image = (RatioImageView) holder.getView(R.id.order_product_image);
                            ImageUtils.loadImage(image,goodsListBean.getThumb());
                            holder.setText(R.id.order_product_name,goodsListBean.getGoods_name());
                            TextView specTv = (TextView) holder.getView(R.id.order_product_specification);
                            if(goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty()){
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
                    // The plain goods adapter is replaced below by its wrapper, which is what the
                    // row finally shows.
                    itemRv.setAdapter(itemAdapter);
                    // Wraps the goods so the order number sits above them and the payment name and
                    // order amount sit below.
                    HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper(itemAdapter);
                    //订单编号头布局
                    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.order_number_layout,null);
                    TextView numberTv = headerView.findViewById(R.id.order_number_tv);
                    numberTv.setText(data.get(position).getOrder_sn());
                    mItemHeaderAndFooterWrapper.addHeaderView(headerView);
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_summation_layout, null);
                    TextView paymentTv = footerView.findViewById(R.id.order_summation_payment);
                    paymentTv.setText(data.get(position).getPay_name());
                    TextView salePrice = footerView.findViewById(R.id.order_summation_paymoney);
                    salePrice.setText(data.get(position).getOrder_amount());
                    mItemHeaderAndFooterWrapper.addFootView(footerView);
                    itemRv.setAdapter(mItemHeaderAndFooterWrapper);
                    // Header, footer and every goods row all open the same detail screen, using
                    // the order id captured from listBean.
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
        // Only inflates the layout; views are looked up in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_order_state_layout,container,false);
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
        refresh = (SmartRefreshLayout) view.findViewById(R.id.order_state_refresh);
    }

    private void initRv() {
        // The outer list scrolls vertically; each order row holds its own vertical nested list.
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0,0,0,30));
        rv.setAdapter(adapter);
    }

    /**
     * Asks for page `page` with ten rows per page, filtered by REFUSE_ORDER_STATUS. The call is
     * queued, and Retrofit on Android delivers the reply on the main thread, where the views are
     * updated.
     */
    private void loadData() {
        Map<String,String> map = new HashMap<>();
        map.put("page",""+page);
        map.put("list_rows","10");
        map.put("shipping_status",REFUSE_ORDER_STATUS);
        RetrofitUtils.getIMGoldBird().getMyOrderList(map).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // A reply that comes after the fragment has left its screen has no views to fill.
                if (!isAdded()) {
                    return;
                }
                Order order = response.body();
                // The list is cleared before the reply's state is checked, so a first-page reply
                // that is not successful leaves the list empty.
                if(page == 1){
                    data.clear();
                }
                // State 0 means success. Only then are totalPage and the rows taken from the
                // reply.
                if(order != null && order.getState() == 0){//请求数据成功
                    if(mHeaderAndFooterWrapper != null){
                        if(footerView != null){
                            footerView.setVisibility(View.GONE);
                        }
                    }
                    totalPage = order.getData().getLast_page();
                    data.addAll(order.getData().getList());
                }
                if(order != null && order.getState() != 0){//没有数据
                    // Each nonzero-state reply builds a fresh wrapper and footer and switches the
                    // list to it. The match-parent footer fills the list area with the
                    // empty-orders image and text.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    ImageView image = footerView.findViewById(R.id.no_data_2_image);
                    image.setImageResource(R.drawable.wudingdan);
                    TextView tv = footerView.findViewById(R.id.no_data_2_tv);
                    tv.setText(R.string.no_refuse_order_data);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }
                // A load-more that brought no page leaves page where it was, so the next pull asks
                // for that page again.
                if ((order == null || order.getState() != 0) && page > 1) {
                    page--;
                }
                // Both gestures are ended, because the same reply can answer either a refresh or a
                // load-more.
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
                // Passing false ends the refresh or load-more animation as failed; data and the
                // shown adapter stay as they were.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        });
    }

    private void setListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts from page 1 and clears the no-more-data flag, so load-more
                // works again after the list has reached its end.
                page = 1;
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);
                loadData();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with totalPage 3, pulls move page from 1 to 2 and then to 3. The
                // next pull sends no request and marks the list as having no more data.
                if(page < totalPage){
                    page += 1;
                    loadData();
                }else{
                    refresh.finishLoadMore();
                    refresh.setNoMoreData(true);
                }
            }
        });
    }

    /**
     * Opens OrderRefuseDetailActivity, passing the order id under the "order_id" extra.
     */
    private void gotoDetail(String order_id){
        Intent intent = new Intent(getActivity(),OrderRefuseDetailActivity.class);
        intent.putExtra("order_id",order_id);
        startActivity(intent);
    }
}
