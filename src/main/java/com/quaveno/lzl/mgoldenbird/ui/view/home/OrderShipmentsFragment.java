/*
 * Shows orders awaiting shipment in a paged pull-to-refresh list, asking the Retrofit service for
 * ten orders per page with shipping status "0" and replacing or extending the kept list with each
 * reply. Each order row nests its own RecyclerView of goods, plus a footer with payment name,
 * amount and a remind button; tapping a goods row or the footer opens the detail screen for that
 * order. The fields page and totalPage are shared: the refresh and load-more listeners move page,
 * loadData sends it, and its reply sets totalPage or steps page back. A non-zero state in the
 * reply swaps the list's adapter for a wrapper showing a no-data footer.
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
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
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

public class OrderShipmentsFragment extends Fragment {
    /**
     * Built once in onCreate, so it outlives the fragment's views and is attached again to each
     * new RecyclerView in initRv.
     */
    private CommonAdapter adapter;
    /**
     * The adapter holds this same list, so loadData changes it in place (clear, addAll) rather
     * than replacing it.
     */
    private List<Order.DataBean.ListBean> data = new ArrayList<>();
    private RecyclerView rv;
    /**
     * One-based page last asked for; with totalPage also 1 at start, load-more is refused until a
     * reply sets totalPage.
     */
    private int page = 1;
    private int totalPage = 1;
    private SmartRefreshLayout refresh;
    private static final String WAIT_SHIPMENTS_ORDER_STATUS = "0"; // 待发货订单状态
    /**
     * Created only when a reply has a non-zero state; after that a successful reply only hides
     * footerView, and the list keeps showing this wrapper.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private View footerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {

            @Override
            protected void convert(ViewHolder holder, final Order.DataBean.ListBean listBean, final int position) {
                // data.get(position) is the order this row binds, the same one passed in as
                // listBean.
                List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);
                if (goods_list != null && goods_list.size() > 0) {
                    RecyclerView itemRv = (RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv);
                    itemRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    // A new goods adapter is built on every bind, over the order's own goods list.
                    CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext(), R.layout.order_product_layout, goods_list) {
                        @Override
                        protected void convert(ViewHolder itemHolder, final Order.DataBean.ListBean.GoodsListBean goodsListBean, final int itemPosition) {
                            RatioImageView image = (RatioImageView) itemHolder.getView(R.id.order_product_image);
                            ImageUtils.loadImage(image, goodsListBean.getThumb());
                            itemHolder.setText(R.id.order_product_name, goodsListBean.getGoods_name());
                            TextView specTv = itemHolder.getView(R.id.order_product_specification);
                            // The specification text is set only when non-empty; otherwise the
                            // view keeps the text it already had.
                            if (goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty()) {
                                specTv.setText(goodsListBean.getSpec_key_name());
                            }
                            itemHolder.setText(R.id.order_product_price, goodsListBean.getGoods_price());
                            itemHolder.setText(R.id.order_product_num, goodsListBean.getGoods_num());
                            itemHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoDetail(listBean.getOrder_id());
                                }
                            });
                        }
                    };
                    itemRv.setAdapter(itemAdapter);
                    // The wrapper wraps itemAdapter and replaces it as the nested list's adapter
                    // below, so the goods rows are followed by one footer.
                    HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper(itemAdapter);
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_footer_remind_layout, null);
                    TextView paymentTv = (TextView) footerView.findViewById(R.id.order_summation_payment); // 支付方式
                    paymentTv.setText(data.get(position).getPay_name());
                    TextView salePrice = (TextView) footerView.findViewById(R.id.order_summation_paymoney); // 订单金额
                    salePrice.setText(data.get(position).getOrder_amount());
                    Button remindBtn = (Button) footerView.findViewById(R.id.order_footer_remind_button); // 提醒发货
                    mItemHeaderAndFooterWrapper.addFootView(footerView);
                    itemRv.setAdapter(mItemHeaderAndFooterWrapper);
                    footerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDetail(listBean.getOrder_id());
                        }
                    });
                   // The reminder is sent only when the order carries a last reminder time; with a
                   // null or empty one, a tap does nothing.
                   remindBtn.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (listBean.getLast_remind_time() != null && !listBean.getLast_remind_time().isEmpty()) {
                               long currentTimeMillis = System.currentTimeMillis();
                               // The stored time is in seconds, hence the multiplication by 1000
                               // before comparing with the clock in milliseconds.
                               long last_time = Long.parseLong(listBean.getLast_remind_time());
                               // Example: last_time 1,000,000 s is 1,000,000,000 ms, so a reminder
                               // is allowed once the clock passes 1,086,400,000 ms.
                               if (currentTimeMillis - last_time * 1000 > 24 * 60 * 60 * 1000) { // 距上次提醒超过一天后方可再次提醒
                                   remindShipments(listBean.getOrder_sn(), position);
                               } else {
                                   ToastUtils.showLong(getContext(), "距离上次提醒尚未超过一天，上次提醒时间:" + SystemUtils.getSimpleDateTime("" +last_time));
                               }
                           }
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
        // initView must run first, since initRv and setListener use the rv and refresh it sets.
        initView(view);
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

    private void loadData() { // 查询待发货
        Map<String, String> map = new HashMap<>();
        // The page number goes out as a string, with a fixed page size of ten.
        map.put("page", ("" + page));
        map.put("list_rows", "10");
        map.put("shipping_status", WAIT_SHIPMENTS_ORDER_STATUS);
        Call<Order> call = RetrofitUtils.getIMGoldBird().getMyOrderList(map);
        call.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // A reply that comes after the fragment has left its screen has no views to fill.
                if (!isAdded()) {
                    return;
                }
                Order order = response.body();
                // The list is cleared on page 1 before the reply is checked, so a refresh that
                // gets a null body or an error state leaves it empty.
                if (page == 1) {
                    data.clear();
                }
                // A state of 0 marks a successful reply; only then are totalPage and the list
                // updated.
                if (order != null && order.getState() == 0) {
                    if (mHeaderAndFooterWrapper != null && footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    // Example: last_page 3 lets load-more ask for pages 2 and 3, then the listener
                    // reports no more data.
                    totalPage = order.getData().getLast_page();
                    data.addAll(order.getData().getList());
                }
                if (order != null && order.getState() != 0) {
                    // A new wrapper and footer are built on each error-state reply and set as the
                    // list's adapter.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                    // The no-data footer is given match-parent size so it fills the list area.
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView noDateImage = (ImageView) footerView.findViewById(R.id.no_data_2_image); // 图像
                    noDateImage.setImageResource(R.drawable.wudingdan);
                    TextView tv = (TextView) footerView.findViewById(R.id.no_data_2_tv); // 提示文本
                    tv.setText(R.string.no_wait_shipments_data);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }
                // A load-more that brought no page leaves page where it was, so the next pull asks
                // for that page again.
                if ((order == null || order.getState() != 0) && page > 1) {
                    page--;
                }
                // loadData serves both refresh and load-more, so both indicators are closed
                // whichever started it.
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
                // The list is left as it was, and both indicators are closed as failed.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        });
    }
    /**
     * position is the row index at the time of the tap; it picks the item updated on success.
     */
    private void remindShipments(String order_sn, final int position) {
        // An empty order number sends no request.
        if (!order_sn.isEmpty()) {
            Call<CommonBackCode> call = RetrofitUtils.getIMGoldBird().remindShipments(order_sn);
            call.enqueue(new Callback<CommonBackCode>() {
                @Override
                public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                    CommonBackCode body = response.body();
                    // The toast and update happen only on a state-0 reply while the fragment is
                    // still added.
                    if (body != null && body.getState() == 0 && isAdded()) {
                        ToastUtils.showShort(getContext(), "已提醒卖家发货");
                        // The time is stored in seconds as a string, the same form the remind
                        // check parses, so another tap within a day shows the wait message without
                        // reloading.
                        data.get(position).setLast_remind_time(System.currentTimeMillis() / 1000 +"");
                    }
                }

                // A failed reminder call leaves the item and screen unchanged.
                @Override
                public void onFailure(Call<CommonBackCode> call, Throwable t) {

                }
            });
        }
    }

    private void setListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts again from page 1, closes any pending load-more and re-enables
                // load-more that an earlier end of list had turned off.
                page = 1;
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);
                loadData();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: on page 2 of 3, page becomes 3 and is loaded; on page 3 of 3, no
                // request is made and the list is marked as having no more data.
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

    private void gotoDetail(String order_id) {
        Intent intent = new Intent(getActivity(), OrderShipmentsDetailActivity.class);
        // The detail activity reads the order under the key "order_id".
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }
}
