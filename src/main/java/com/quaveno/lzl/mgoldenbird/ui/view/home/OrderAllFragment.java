/*
 * Shows orders as a paged, pull-to-refresh list in which each order is drawn as a nested list of
 * its goods, framed by a status header and a payment footer. The outer adapter is built once in
 * onCreate over the shared data list, so it outlives the fragment's views. Each onViewCreated
 * binds that adapter to the new RecyclerView, resets page to 1 and asks for the first page.
 * loadData sends page and list_rows to the order-list endpoint; its callback replaces or extends
 * data, records totalPage, and ends whichever refresh or load-more gesture is running. Tapping any
 * part of an order opens a detail screen chosen by its shipping status, and a RESULT_OK from the
 * screen started with request code 1000 reloads page 1.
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

public class OrderAllFragment extends Fragment {

    private RecyclerView rv;
    /**
     * Backing list shared by the outer adapter and the network callback. The adapter holds this
     * same instance, so the list is cleared and filled in place and is never reassigned.
     */
    private List<Order.DataBean.ListBean> data = new ArrayList<>();
    private CommonAdapter adapter;
    private SmartRefreshLayout refresh;
    /**
     * The 1-based page last asked for. Load-more raises it before a request, and a failed or empty
     * reply lowers it again.
     */
    private int page = 1;
    /**
     * The last_page from the latest good reply. While it is still 1, the first load-more at page 1
     * just marks the list as having no more data.
     */
    private int totalPage = 1;
    /**
     * Stays null, like mHeaderAndFooterWrapper, until a reply with a non-zero state builds the
     * no-data placeholder. A later good reply hides the placeholder; it does not remove the
     * wrapper.
     */
    private View footerView;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists, so the list and adapter carry over when the view is
        // recreated. convert reads the order at the given position from data and builds a fresh
        // inner adapter for that order's goods on every bind.
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, final Order.DataBean.ListBean listBean, final int position) {
                List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);
                // An order with a null or empty goods list keeps the emptied inner list, so its
                // card shows neither a status header nor a payment footer.
                if (goods_list != null && goods_list.size() > 0) {
                    RecyclerView itemRv = (RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv);
                    itemRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    // Inner rows capture listBean from the outer bind, so a tap on any product
                    // opens the order that product belongs to.
                    CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext(), R.layout.order_product_layout, goods_list) {
                        @Override
                        protected void convert(ViewHolder holder, Order.DataBean.ListBean.GoodsListBean goodsListBean, int itemPosition) {
                            RatioImageView image = holder.getView(R.id.order_product_image);
                            ImageUtils.loadImage(image, goodsListBean.getThumb());
                            holder.setText(R.id.order_product_name, goodsListBean.getGoods_name());
                            TextView specTv = holder.getView(R.id.order_product_specification);
                            if (goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty()) {
                                specTv.setText(goodsListBean.getSpec_key_name());
                            }
                            holder.setText(R.id.order_product_price, goodsListBean.getGoods_price());
                            holder.setText(R.id.order_product_num, goodsListBean.getGoods_num());
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoDetail(listBean.getShipping_status(), listBean.getOrder_id());
                                }
                            });
                        }
                    };
                    // The wrapper puts the status header above the goods and the payment footer
                    // below them. Both views are inflated anew on each bind of the outer row.
                    HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper(itemAdapter);
                    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.order_state_layout, null);
                    TextView stateTv = (TextView) headerView.findViewById(R.id.order_state_state_tv);
                    stateTv.setText(data.get(position).getShipping_status_title());
                    mItemHeaderAndFooterWrapper.addHeaderView(headerView);
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_summation_layout, null);
                    TextView paymentTv = (TextView) footerView.findViewById(R.id.order_summation_payment);
                    paymentTv.setText(data.get(position).getPay_name());
                    TextView salePrice = (TextView) footerView.findViewById(R.id.order_summation_paymoney);
                    salePrice.setText(data.get(position).getOrder_amount());
                    mItemHeaderAndFooterWrapper.addFootView(footerView);
                    itemRv.setAdapter(mItemHeaderAndFooterWrapper);
                    // Header and footer send taps to the same order detail as the product rows, so
                    // every part of the card opens that order.
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDetail(listBean.getShipping_status(), listBean.getOrder_id());
                        }
                    });
                    footerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDetail(listBean.getShipping_status(), listBean.getOrder_id());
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
        // initView must run first, because initRv and setListener use rv and refresh, which it
        // looks up.
        initRv();
        // A new view (e.g. back from the back stack) starts again from page 1, whose reply
        // replaces the kept list instead of appending a page to it.
        page = 1;
        loadData();
        setListener();
    }

    private void initView(View view) {
        rv = (RecyclerView) view.findViewById(R.id.order_state_recyclerview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.order_state_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));
        rv.setAdapter(adapter);
    }

    /**
     * Requests the page held in page, ten orders per page. Callers set page before calling, and
     * the callback decides from page whether to replace or append.
     */
    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("list_rows", "10");
        map.put("shipping_status", "");
        RetrofitUtils.getIMGoldBird().getMyOrderList(map).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // A reply that comes after the fragment has left its screen has no views to fill.
                if (!isAdded()) {
                    return;
                }
                Order order = response.body();
                if (order != null && order.getState() == 0) {
                    // Page 1 replaces the list, so a refresh or a reload after a detail screen
                    // does not repeat orders; any higher page is appended to the orders already
                    // shown.
                    if (page == 1) {
                        data.clear();
                    }
                    // After an earlier reply has installed the placeholder wrapper, a good reply
                    // only hides the placeholder footer, and that wrapper stays as the list's
                    // adapter.
                    if (mHeaderAndFooterWrapper != null && footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    // Example: with last_page 3, load-more takes page from 1 to 2 and then to 3;
                    // the pull after that sets no-more-data without a request.
                    totalPage = order.getData().getLast_page();
                    data.addAll(order.getData().getList());
                }
                // A non-zero state shows the "no orders" placeholder as a footer
                if (order != null && order.getState() != 0) {
                    // Each reply with a non-zero state builds a new wrapper and placeholder around
                    // the same inner adapter and swaps it in as the list's adapter.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                    // The placeholder is given match-parent width and height.
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView imageView = (ImageView) footerView.findViewById(R.id.no_data_2_image);
                    imageView.setImageResource(R.drawable.wudingdan);
                    TextView noDataTv = (TextView) footerView.findViewById(R.id.no_data_2_tv);
                    noDataTv.setText(R.string.no_order_data);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }
                // A load-more that brought no page leaves page where it was, so the next pull asks
                // for that page again.
                if ((order == null || order.getState() != 0) && page > 1) {
                    page--;
                }
                // Both indicators end as successful, whether or not the reply held orders.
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
                // A failure ends both indicators as unsuccessful and leaves data and the adapter
                // as they were.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        });
    }

    private void setListener() {
        // Pull-to-refresh starts over at page 1. It clears the no-more-data flag, so load-more
        // works again after the list has reached its last page.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);
                loadData();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: at page 2 of totalPage 3 the next pull asks for page 3; at page 3 of 3,
                // no request is sent and the footer shows no more data.
                if (page < totalPage) {
                    page = page + 1;
                    loadData();
                } else {
                    refresh.finishLoadMore();
                    refresh.setNoMoreData(true);
                }
            }
        });
    }

    /**
     * Chooses a detail screen by shipping status, passing order_id as the "order_id" extra: -1, 0
     * and 3 open the refuse, shipments and complete screens, 1 opens the receive-goods screen for
     * a result, and any other value, such as 2, does nothing.
     */
    private void gotoDetail(int shipping_status, String order_id) {
        switch (shipping_status) {
            case -1:
                Intent refuseIntent = new Intent(getContext(), OrderRefuseDetailActivity.class);
                refuseIntent.putExtra("order_id", order_id);
                startActivity(refuseIntent);
                break;
            case 0:
                Intent deliveryIntent = new Intent(getContext(), OrderShipmentsDetailActivity.class);
                deliveryIntent.putExtra("order_id", order_id);
                startActivity(deliveryIntent);
                break;
            case 1:
                Intent receiveIntent = new Intent(getActivity(), OrderReceiveGoodsDetailActivity.class);
                receiveIntent.putExtra("order_id", order_id);
                // This is the only screen started for a result. Its request code 1000 is matched
                // in onActivityResult to reload the list.
                startActivityForResult(receiveIntent, 1000);
                break;
            case 3:
                Intent completeDetailIntent = new Intent(getActivity(), OrderCompleteDetailActivity.class);
                completeDetailIntent.putExtra("order_id", order_id);
                startActivity(completeDetailIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 1000 reloads; the reload starts again at page 1 and
        // replaces the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    page = 1;
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }
}
