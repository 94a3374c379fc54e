/*
 * Lists lower-level orders whose shenhe_status is "-1", ten per page, with pull-to-refresh and
 * load-more. Each outer row holds a nested RecyclerView for that order's goods. The goods are
 * wrapped with a header (avatar, nickname, status title) and a footer (order amount). Tapping any
 * of them opens LowerCheckDefeatDetailActivity for the order id. The listeners and the reply
 * callback share page and totalPage: refresh resets page to 1, load-more raises it only while
 * below totalPage, and a later page that brings nothing steps it back. A reply whose state is not
 * 0 swaps the list's adapter for a wrapper that shows a no-data footer.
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

public class LowerCheckDefeatFragment extends Fragment {

    private static final String CHECK_DEFEATED_ORDER_STATUS = "-1";   //审核失败的订单状态

    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    private CommonAdapter adapter;

    /**
     * Stays null until a reply with a non-zero state builds the no-data wrapper around adapter.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    private List<Order.DataBean.ListBean> data = new ArrayList<>();

    /**
     * page is the page last asked for, starting at 1; totalPage holds last_page from the latest
     * good reply and bounds load-more.
     */
    private int page = 1;
    private int totalPage = 1;
    /**
     * The no-data view shown by the wrapper; a later good reply hides it rather than removing it.
     */
    private View footerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and data are made in onCreate, not with the view, so they outlive a view
        // being rebuilt; the adapter reads data by reference.
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {

            @Override
            protected void convert(ViewHolder holder, Order.DataBean.ListBean listBean, int position) {
                // Goods are read through data.get(position), while the header, footer and clicks
                // use listBean, the item passed in.
                List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);

                // An order with null or empty goods gets no nested adapter, so its row shows no
                // goods, header or footer.
                if (goods_list != null && goods_list.size() > 0) {
                    RecyclerView itemRv = (RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv);
                    // A fresh layout manager and adapter are built on every bind of the row.
                    itemRv.setLayoutManager(new LinearLayoutManager(getContext()));

                    CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext()
                            , R.layout.order_product_layout, goods_list) {

                        @Override
                        protected void convert(ViewHolder holder, Order.DataBean.ListBean.GoodsListBean goodsListBean, int itemPosition) {

                            RatioImageView image = holder.getView(R.id.order_product_image);
                            ImageUtils.loadImage(image, goodsListBean.getThumb());
                            holder.setText(R.id.order_product_name, goodsListBean.getGoods_name());
                            TextView specTv = holder.getView(R.id.order_product_specification);
                            // A null or empty spec leaves the spec text view untouched.
                            if (goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty())
                                specTv.setText(goodsListBean.getSpec_key_name());
                            holder.setText(R.id.order_product_price, goodsListBean.getGoods_price());
                            holder.setText(R.id.order_product_num, goodsListBean.getGoods_num());

                            // Clicking a goods row opens the detail of the outer order, not of the
                            // goods item.
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gotoDetail(listBean.getOrder_id());
                                }
                            });
                        }
                    };

                    HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(itemAdapter);

                    //添加头部布局
                    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.order_lower_state_layout, null);
                    RatioImageView headImage = (RatioImageView) headerView.
                            findViewById(R.id.order_lower_state_image);
                    ImageUtils.loadImage(headImage, listBean.getAvatar());
                    TextView nameTv = (TextView) headerView.findViewById(R.id.order_lower_state_name);
                    nameTv.setText(listBean.getNickname());
                    TextView stateTv = (TextView) headerView.findViewById(R.id.order_lower_state_state);
                    stateTv.setText(listBean.getShenhe_status_title());

                    mItemHeaderAndFooterWrapper.addHeaderView(headerView);

                    //添加底部布局
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_lower_foot_layout, null);
                    TextView salePrice = (TextView) footerView.findViewById(R.id.order_lower_summation_paymoney);
                    salePrice.setText(listBean.getOrder_amount());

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
        return inflater.inflate(R.layout.fragment_order_state_layout, container, false);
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
        rv = (RecyclerView) view.findViewById(R.id.order_state_recyclerview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.order_state_refresh);

    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration's last argument of 30 adds a gap after each order row.
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));

        rv.setAdapter(adapter);
    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();
        // The page number goes as a decimal string; page 3 sends "3", with ten rows asked per
        // page.
        map.put("page", page + "");
        map.put("list_rows", "10");
        map.put("shenhe_status", CHECK_DEFEATED_ORDER_STATUS);

        RetrofitUtils.getIMGoldBird().getLowerOrderList(map).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // A reply that comes after the fragment has left its screen has no views to fill.
                if (!isAdded()) {
                    return;
                }
                Order order = response.body();
                // Page 1 clears the list before the reply is checked, so a refresh whose reply has
                // no good data also drops the old rows.
                if (page == 1) {
                    data.clear();
                }
                if (order != null && order.getState() == 0) {
                    // Once the no-data wrapper exists, a good reply hides its footer so only
                    // orders show.
                    if (mHeaderAndFooterWrapper != null && footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    // last_page becomes the bound that onLoadMore checks before asking for the
                    // next page.
                    totalPage = order.getData().getLast_page();
                    data.addAll(order.getData().getList());
                }

                if (order != null && order.getState() != 0) {
                    // Each non-zero state reply builds a new wrapper and no-data footer and sets
                    // it on the list.
                    mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                    footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    ImageView image = (ImageView) footerView.findViewById(R.id.no_data_2_image);
                    image.setImageResource(R.drawable.wudingdan);
                    TextView no_data_tv = (TextView) footerView.findViewById(R.id.no_data_2_tv);
                    no_data_tv.setText(R.string.no_check_defeated_order_data);
                    mHeaderAndFooterWrapper.addFootView(footerView);
                    rv.setAdapter(mHeaderAndFooterWrapper);
                }

                // A load-more that brought no page leaves page where it was, so the next pull asks
                // for that page again.
                if ((order == null || order.getState() != 0) && page > 1) {
                    page--;
                }

                // Both gestures are finished on every reply, whichever of them started the
                // request.
                refresh.finishRefresh(true);
                refresh.finishLoadMore(true);
                // The list may show the no-data wrapper, which does not pass on the inner adapter's
                // changes, so whichever adapter it shows is notified.
                rv.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                // Marks both gestures as failed. The data list is left unchanged.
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
                // A refresh restarts at page 1, ends any pending load-more and clears the
                // no-more-data flag set by an earlier last page.
                page = 1;
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);
                loadData();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With totalPage 3, page 2 becomes 3 and is fetched; at page 3 no request is made
                // and load-more is marked as having no more data.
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
        // The order id travels as the "order_id" extra, which LowerCheckDefeatDetailActivity reads
        // to fetch the order.
        Intent intent = new Intent(getActivity(), LowerCheckDefeatDetailActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }
}
