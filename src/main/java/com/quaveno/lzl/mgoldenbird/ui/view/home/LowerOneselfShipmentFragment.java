/*
 * Shows a paged list of orders fetched with shenhe_status "1", ten per page, with pull-to-refresh
 * and load-more. The outer adapter is made in onCreate over the data field, so both outlive the
 * fragment's view; each new view reattaches that adapter and fetches page 1 again. Each order row
 * builds a nested list: a header with avatar, nickname and status title, one row per goods entry,
 * and a footer with the order amount, each opening the detail screen. page and totalPage are
 * shared by the two listeners and the reply, which clears, appends or rolls page back.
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
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LowerOneselfShipmentFragment extends Fragment {

    private SmartRefreshLayout refresh;
    private RecyclerView rv;

    // 定义适配器
    private CommonAdapter adapter;
    /**
     * Sent as the shenhe_status parameter of every page request.
     */
    private final String ONESELF_SHIPMENTS_ORDER_STATUS = "1";
    // 数据源
    private List<Order.DataBean.ListBean> data = new ArrayList<>();
    // 没有订单的item布局
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * The no-data footer; it stays null until a reply with a nonzero state, and a later successful
     * reply hides it rather than taking the wrapper off the list.
     */
    private View footerView;
    // 定义当前页数page
    private int page = 1;
    // 定义总页数
    private int totalPage = 1;

    /**
     * Building the adapter here rather than in onViewCreated keeps it, and the data list it reads,
     * across a destroyed and rebuilt view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CommonAdapter<Order.DataBean.ListBean>(getContext(), R.layout.order_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, final Order.DataBean.ListBean listBean, int position) {
                // 获取商品列表，无数据就隐藏
                final List<Order.DataBean.ListBean.GoodsListBean> goods_list = data.get(position).getGoods_list();
                // A recycled row first drops the goods, header and footer of the order it showed
                // before.
                ((RecyclerView) holder.getConvertView().findViewById(R.id.order_item_rv)).setAdapter(null);
                // After the reset above, an order with a null or empty goods list shows no nested
                // header, goods or footer at all.
                if (goods_list != null && goods_list.size() > 0) {
                    RecyclerView itemRv = holder.getConvertView().findViewById(R.id.order_item_rv);
                    itemRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    // A new nested adapter, wrapper, header and footer are made on every bind, so
                    // a row shows only the order it is bound to.
                    CommonAdapter itemAdapter = new CommonAdapter<Order.DataBean.ListBean.GoodsListBean>(getContext(), R.layout.order_product_layout, goods_list) {
                        @Override
                        protected void convert(ViewHolder holder, Order.DataBean.ListBean.GoodsListBean goodsListBean, int itemPosition) {
                            RatioImageView image = (RatioImageView) holder.getView(R.id.order_product_image);
                            ImageUtils.loadImage(image, goodsListBean.getThumb());
                            holder.setText(R.id.order_product_name, goodsListBean.getGoods_name());
                            TextView specTv = holder.getView(R.id.order_product_specification);
                            if (goodsListBean.getSpec_key_name() != null && !goodsListBean.getSpec_key_name().isEmpty()) {
                                specTv.setText(goodsListBean.getSpec_key_name());
                            }
                            holder.setText(R.id.order_product_price, goodsListBean.getGoods_price());
                            holder.setText(R.id.order_product_num, goodsListBean.getGoods_num());
                            // 添加监听
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoDetail(listBean.getOrder_id());
                                }
                            });
                        }
                    };
                    // Header and footer are added to this wrapper before it is set on the nested
                    // list.
                    final HeaderAndFooterWrapper mItemHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(itemAdapter);
                    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.order_lower_state_layout, null);
                    // 下级头像
                    RatioImageView headImage = headerView.findViewById(R.id.order_lower_state_image);
                    ImageUtils.loadImage(headImage, listBean.getAvatar());
                    // 下级名字
                    TextView nameTv = headerView.findViewById(R.id.order_lower_state_name);
                    nameTv.setText(listBean.getNickname());
                    // 下级代发状态
                    TextView stateTv = headerView.findViewById(R.id.order_lower_state_state);
                    stateTv.setText(listBean.getShenhe_status_title());
                    // 添加头布局
                    mItemHeaderAndFooterWrapper.addHeaderView(headerView);
                    // 尾布局
                    View footerView = LayoutInflater.from(getContext()).inflate(R.layout.order_lower_foot_layout, null);
                    TextView salePrice = footerView.findViewById(R.id.order_lower_summation_paymoney);
                    salePrice.setText(listBean.getOrder_amount());
                    // 添加尾布局
                    mItemHeaderAndFooterWrapper.addFootView(footerView);
                    itemRv.setAdapter(mItemHeaderAndFooterWrapper);
                    // 添加头部局监听
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDetail(listBean.getOrder_id());
                        }
                    });
                    // 添加尾监听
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

    /**
     * initRv and setListener run again for every new view because the RecyclerView and the refresh
     * layout are new objects, while the adapter is the one from onCreate.
     */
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


    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        rv = view.findViewById(R.id.order_state_recyclerview);
        refresh = view.findViewById(R.id.order_state_refresh);
    }

    /**
     * 初始化数据源
     */
    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new decoration is added per view, since each view brings a fresh RecyclerView with
        // none.
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));
        rv.setAdapter(adapter);
        // A tap reaching the outer row opens OrderReceiveGoodsDetailActivity, a different screen
        // from the one gotoDetail opens; position indexes data directly because the outer adapter
        // has no header.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getActivity(), OrderReceiveGoodsDetailActivity.class);
                intent.putExtra("order_id", data.get(position).getOrder_id());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }


    /**
     * 填充数据
     */
    private void loadData() {
        // 储存url后面的参数
        Map<String, String> map = new HashMap<>();
        // page goes out as a string; the row count is fixed at 10, and totalPage is later taken
        // from the reply's last_page.
        map.put("page", page + "");
        map.put("list_rows", 10 + "");
        map.put("shenhe_status", ONESELF_SHIPMENTS_ORDER_STATUS);
        RetrofitUtils.getIMGoldBird()
                .getLowerOrderList(map)
                .enqueue(new Callback<Order>() {
                    @Override
                    public void onResponse(Call<Order> call, Response<Order> response) {
                        // A reply that comes after the fragment has left its screen has no views to fill.
                        if (!isAdded()) {
                            return;
                        }
                        Order order = response.body();
                        // The list is cleared on page 1 before the reply is checked, so a page-1
                        // reply with no body or a nonzero state leaves it empty.
                        if (page == 1) {
                            data.clear();
                        }
                        if (order != null && order.getState() == 0) {
                            // If an earlier reply put up the no-data footer, a successful one
                            // hides it; the wrapper stays the list's adapter.
                            if (mHeaderAndFooterWrapper != null && footerView != null) {
                                footerView.setVisibility(View.GONE);
                            }
                            //获取总页数
                            totalPage = order.getData().getLast_page();
                            // Appended to the list the outer adapter holds, so page 2 follows page
                            // 1 in order.
                            data.addAll(order.getData().getList());
                        }
                        // Each such reply builds a fresh wrapper and footer around the same
                        // adapter and sets it on the list, replacing any earlier wrapper.
                        if (order != null && order.getState() != 0) {
                            // 添加无商品布局
                            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
                            footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_2_layout, null);
                            // Sized to match the list in both directions.
                            footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            ImageView image = footerView.findViewById(R.id.no_data_2_image);
                            image.setImageResource(R.drawable.wudingdan);
                            TextView noDataTv = footerView.findViewById(R.id.no_data_2_tv);
                            noDataTv.setText(R.string.no_oneself_shipmengts_order_data);
                            mHeaderAndFooterWrapper.addFootView(footerView);
                            rv.setAdapter(mHeaderAndFooterWrapper);
                        }
                        // A load-more that brought no page leaves page where it was, so the next pull asks
                        // for that page again.
                        if ((order == null || order.getState() != 0) && page > 1) {
                            page--;
                        }
                        //完成刷新
                        refresh.finishRefresh(true);
                        // Both are finished whichever gesture started the load, since nothing
                        // records which one did.
                        refresh.finishLoadMore(true);
                        // The list may show the no-data wrapper, which does not pass on the inner adapter's
                        // changes, so whichever adapter it shows is notified.
                        rv.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<Order> call, Throwable t) {
                        //完成刷新
                        // The page that failed is asked for again by the next load-more.
                        if (page > 1) {
                            page--;
                        }
                        // Passing false marks the refresh or load-more as failed; the list and its
                        // adapter are left as they were.
                        refresh.finishRefresh(false);
                        refresh.finishLoadMore(false);
                    }
                });
    }


    /**
     * 设置监听
     */
    private void setListener() {
        // A refresh starts over: page returns to 1, any open load-more is closed, and the
        // no-more-data flag is cleared so load-more works again after the last page was reached.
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
                // Example: with totalPage 3, pulls at page 1 and 2 fetch pages 2 and 3; at page 3
                // nothing is fetched and load-more stays marked as finished until the next
                // refresh.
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
     * 跳转到订单详情
     *
     * @param order_id 订单号
     */
    private void gotoDetail(String order_id) {
        // The detail activity reads the id back from this same "order_id" extra.
        Intent intent = new Intent(getActivity(), LowerOneselfShipmentDetailActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }


}
