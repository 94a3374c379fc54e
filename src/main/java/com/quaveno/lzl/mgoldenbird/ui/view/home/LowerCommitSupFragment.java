/*
 * Shows a paged, pull-to-refresh list of subordinates' orders filtered by review status "2". Each
 * order is drawn as a nested list of its goods, framed by a header (avatar, nickname, review
 * status title) and a footer (order amount and a button). The adapter and its data list are made
 * in onCreate and outlive the fragment's views, which onViewCreated rebuilds and reattaches.
 * loadData asks for the current page of 10 rows: refresh resets page to 1, load-more raises it
 * while it is below totalPage, and the reply either replaces the list (page 1) or extends it.
 * Tapping any part of an order opens LowerCommitSupDetailActivity with that order's id.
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

/**
 * 审核中的订单列表
 */
public class LowerCommitSupFragment extends Fragment {

    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    private CommonAdapter adapter;
    /**
     * Wrapper that holds the no-data footer; it is made only when a reply has a non-zero state,
     * and is then shown in place of the plain adapter.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * No-data view of that wrapper; a later reply with state 0 hides it.
     */
    private View footerView;
    private final String COMMIT_SUP_ORDER_STATUS = "2";//审核状态
    private List<Order.DataBean.ListBean> data = new ArrayList<>();
    /**
     * 1-based number of the page last asked for; the reply reads it on arrival to choose between
     * replacing and appending.
     */
    private int page = 1;
    /**
     * Set from the reply's last page and compared with page by load-more; it stays 1 until a reply
     * succeeds, so load-more asks for nothing before that.
     */
    private int totalPage = 1;

    public LowerCommitSupFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than with the view, so the orders already loaded survive the view being
        // destroyed and rebuilt.
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, final Order.DataBean.ListBean listBean, final int position) {
                List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);
                // An order with no goods keeps the adapter cleared above, so it shows neither
                // header nor footer.
                if (goods_list != null && goods_list.size() > 0){
                    RecyclerView itemRv = (RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv);
                    itemRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    // A new nested adapter, header and footer are built on every bind of the row.
                    CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext(), R.layout.order_product_layout, goods_list) {
                        @Override
                        protected void convert(ViewHolder holder, Order.DataBean.ListBean.GoodsListBean goodsListBean, int itemPosition) {
                            RatioImageView image = holder.getView(R.id.order_product_image);
                            ImageUtils.loadImage(image, goodsListBean.getThumb());
                            holder.setText(R.id.order_product_name, goodsListBean.getGoods_name());
                            TextView specTv = holder.getView(R.id.order_product_specification);
                            // A null or empty spec leaves the spec text as the view already had
                            // it.
                            if (goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty()){
                                specTv.setText(goodsListBean.getSpec_key_name());
                            }
                            holder.setText(R.id.order_product_price, goodsListBean.getGoods_price());
                            holder.setText(R.id.order_product_num, goodsListBean.getGoods_num());

                            // Every part of the row opens the same detail screen for this order:
                            // the goods rows, the header, the footer and the footer button.
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoDetail(listBean.getOrder_id());
                                }
                            });
                        }
                    };
                    // The nested wrapper places the header above the goods and the footer after
                    // the last one.
                    HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper(itemAdapter);

                    // Header and footer are inflated with no parent and handed to the wrapper,
                    // which lays them out as rows of the nested list.
                    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.order_lower_state_layout, null);
                    RatioImageView headImage = (RatioImageView) headerView.findViewById(R.id.order_lower_state_image);
                    ImageUtils.loadImage(headImage, listBean.getAvatar());
                    TextView nameTv = (TextView) headerView.findViewById(R.id.order_lower_state_name);
                    nameTv.setText(listBean.getNickname());
                    TextView stateTv = (TextView) headerView.findViewById(R.id.order_lower_state_state);
                    stateTv.setText(listBean.getShenhe_status_title());
                    mItemHeaderAndFooterWrapper.addHeaderView(headerView);

                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_lower_foot_layout, null);
                    TextView salePrice = (TextView) footerView.findViewById(R.id.order_lower_summation_paymoney);
                    salePrice.setText(listBean.getOrder_amount());
                    Button checkBtn = (Button) footerView.findViewById(R.id.order_lower_summation_button);
                    checkBtn.setVisibility(View.VISIBLE);
                    checkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDetail(listBean.getOrder_id());
                        }
                    });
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_order_state_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initView must run first so that rv and refresh exist for initRv and setListener.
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

    private void loadData() {
        Map<String, String> map = new HashMap<>();
        // The page number is sent as text, with 10 rows asked for per page.
        map.put("page", "" + page);
        map.put("list_rows", "10");
        map.put("shenhe_status", COMMIT_SUP_ORDER_STATUS);
        // Asynchronous; refresh and load-more both change page, and the reply reads page only when
        // it arrives.
        RetrofitUtils.getIMGoldBird().getLowerOrderList(map).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // A reply that comes after the fragment has left its screen has no views to fill.
                if (!isAdded()) {
                    return;
                }
                Order order = response.body();
                // On page 1 the list is emptied before the reply is checked, so a refresh answered
                // by a null body or a non-zero state ends with an empty list.
                if (page == 1) {
                    data.clear();
                }
                if (order != null && order.getState() == 0) {
                    //无数据布局
                    if (mHeaderAndFooterWrapper != null && footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    // For example, with last_page 3, load-more then asks for pages 2 and 3, and
                    // after page 3 it marks that there is no more data.
                    totalPage = order.getData().getLast_page();
                    data.addAll(order.getData().getList());
                }
                if (order != null && order.getState() != 0){
                    // A non-zero state is treated as no data: a fresh wrapper around the same
                    // adapter gets a full-size empty-state footer and becomes the list's adapter.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    ImageView mImageView = (ImageView) footerView.findViewById(R.id.no_data_2_image);
                    mImageView.setImageResource(R.drawable.wudingdan);
                    TextView text = (TextView) footerView.findViewById(R.id.no_data_2_tv);
                    text.setText(R.string.no_commit_sup_order_data);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }
                // A load-more that brought no page leaves page where it was, so the next pull asks
                // for that page again.
                if ((order == null || order.getState() != 0) && page > 1) {
                    page--;
                }
                // One callback serves both refresh and load-more, so both are finished whichever
                // of them started the load.
                refresh.finishRefresh(true);
                refresh.finishLoadMore(true);
                // The list may show the no-data wrapper, which does not pass on the inner adapter's
                // changes, so whichever adapter it shows is notified.
                rv.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                // On failure, page keeps any increment made by load-more, and the list is left as
                // it was.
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
                page = 1;
                // Clearing the no-more-data flag lets load-more run again after a refresh that
                // followed the last page.
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);
                loadData();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, page 2 with totalPage 3 moves to page 3 and loads it; at page 3 the
                // footer is closed and marked as having no more data.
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
        // The detail screen reads this id back from the "order_id" extra to fetch the order.
        Intent intent = new Intent(getActivity(), LowerCommitSupDetailActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }
}
