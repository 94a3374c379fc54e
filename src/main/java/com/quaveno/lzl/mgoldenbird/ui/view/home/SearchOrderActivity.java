/*
 * Searches the signed-in user's orders, or the orders of the lower level, by keyword and lists the
 * results in pages of ten, with up to four past queries shown as a two-column grid above them. The
 * "order_type" extra picks which list is queried and which detail screens a row opens. With no
 * extra it stays -1 and loadData sends nothing. A search saves the query into four cache slots,
 * rebuilds historyData from them, clears data and asks for page 1. Later pages come through
 * load-more and are appended to the same data list. Every request replaces searchCall, and
 * callbacks for any older call are ignored, so only the latest search fills the list.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.Order;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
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

public class SearchOrderActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private EditText search_edit;
    private Button search_btn;
    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    /**
     * Set by the first addHistoryHead call that finds a saved query. From then on it, not adapter,
     * is the RecyclerView's adapter, which is why refreshes go through rv.getAdapter().
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private CommonAdapter historyAdapter;
    /**
     * Row adapter over data. data is only changed in place (clear, addAll), so this adapter and
     * the wrapper keep seeing the same list.
     */
    private CommonAdapter adapter;
    /**
     * Read from the cache on each my-order load. While it is non-null, every row shows this user's
     * avatar and name instead of the ones carried by the order.
     */
    private UserInfo userInfo;
    private ACache aCache;

    /**
     * Base of the four history keys. The fields below append 0 to 3, so SEARCH_HISTORY_KEY_1 is
     * the newest slot (suffix 0) and SEARCH_HISTORY_KEY_4 the oldest (suffix 3).
     */
    private String SEARCH_HISTORY_KEY = "SEARCH_HISTORY_KEY_";
    private String SEARCH_HISTORY_KEY_1 = SEARCH_HISTORY_KEY + 0;
    private String SEARCH_HISTORY_KEY_2 = SEARCH_HISTORY_KEY + 1;
    private String SEARCH_HISTORY_KEY_3 = SEARCH_HISTORY_KEY + 2;
    private String SEARCH_HISTORY_KEY_4 = SEARCH_HISTORY_KEY + 3;

    private List<Order.DataBean.ListBean> data = new ArrayList<>();
    /**
     * Non-empty history slots from newest to oldest, at most four, refilled in place by
     * loadHistoryAndUpdateData.
     */
    private List<String> historyData = new ArrayList<>();
    private int type;
    /**
     * Values of the "order_type" extra. Any other value, including the default -1, makes row
     * clicks and loadData do nothing.
     */
    private int ORDER_TYPE_MY_ORDER = 0;
    private int ORDER_TYPE_LOWER_ORDER = 1;

    /**
     * page is the last page asked for. totalPage is the server's last page, taken from each
     * successful answer and compared with page before a load-more.
     */
    private int page = 1, totalPage = 1;
    /** The latest search request; an answer to an older one is dropped. */
    private Call<Order> searchCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_order_layout);
        aCache = ACache.get(this);
        type = getIntent().getIntExtra("order_type", -1);
        initView();
        // initRv uses the rv found by initView, so initView must run first.
        initRv();
        setListener();
    }
    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.search_order_back);
        search_edit = (EditText) findViewById(R.id.search_order_edit);
        search_btn = (Button) findViewById(R.id.search_order_button);
        rv = (RecyclerView) findViewById(R.id.search_order_recyclerview);
        refresh = (SmartRefreshLayout) findViewById(R.id.search_order_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(40,40,0,30));
        adapter = new CommonAdapter<Order.DataBean.ListBean>(this,R.layout.search_order_item_layout,data) {
            @Override
            public void convert(ViewHolder holder, final Order.DataBean.ListBean bean, int position) {
                ImageView head_iv = holder.getView(R.id.search_order_item_icon);
                // userInfo is only loaded for my orders, so lower-order rows always use the avatar
                // and nickname carried by the order itself.
                ImageUtils.setCircleImage(head_iv,userInfo==null?bean.getAvatar():userInfo.getData().getAvatar());
                holder.setText(R.id.search_order_item_niname,userInfo==null?bean.getNickname():userInfo.getData().getName());
                holder.setText(R.id.search_order_item_time,bean.getCreate_time());
                // Joins goods names with "、" and no trailing separator: goods A, B, C give
                // "A、B、C". An empty goods list leaves the text empty.
                String productNames = "";
                for (int i = 0; i < bean.getGoods_list().size(); i++) {
                    if (i == bean.getGoods_list().size() - 1){
                        productNames += bean.getGoods_list().get(i).getGoods_name();
                    }else {
                        productNames += bean.getGoods_list().get(i).getGoods_name()+"、";
                    }
                }
                holder.setText(R.id.search_order_item_product_name,productNames);
                holder.setText(R.id.search_order_item_order_num,bean.getOrder_sn());
                // A new listener is set on each bind because recycled views are reused for other
                // orders. It captures the final bean, so a click opens the order bound last.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status that picks the detail screen comes from shipping_status for
                        // my orders and from shenhe_status for lower orders.
                        if (type == ORDER_TYPE_MY_ORDER) {
                            gotoDetail(bean.getShipping_status(),bean.getOrder_id());
                        }else if (type == ORDER_TYPE_LOWER_ORDER){
                            gotoDetail(bean.getShenhe_status(),bean.getOrder_id());
                        }
                    }
                });
            }
        };
        rv.setAdapter(adapter);
        loadHistoryAndUpdateData();
        if (historyData.size() > 0) {
            addHistoryHead();
        }
    }

    /**
     * Maps a status to a detail screen and passes the order id as "order_id". A status with no
     * case, for example 2 for my orders or 3 for lower orders, opens nothing. The receive,
     * wait-check and oneself-shipment screens are started for a result with request code 1000; the
     * others use plain startActivity.
     */
    private void gotoDetail(int status, String order_id) {
        if (type == ORDER_TYPE_MY_ORDER) {
            switch (status) {
                case -1:
                    Intent refuseIntent = new Intent(this, OrderRefuseDetailActivity.class);
                    refuseIntent.putExtra("order_id",order_id);
                    startActivity(refuseIntent);
                    break;
                case 0:
                    Intent deliveryIntent = new Intent(this, OrderShipmentsDetailActivity.class);
                    deliveryIntent.putExtra("order_id",order_id);
                    startActivity(deliveryIntent);
                    break;
                case 1:
                    Intent receiveIntent = new Intent(this, OrderReceiveGoodsDetailActivity.class);
                    receiveIntent.putExtra("order_id",order_id);
                    startActivityForResult(receiveIntent,1000);
                    break;
                case 3:
                    Intent completeIntent = new Intent(this, OrderCompleteDetailActivity.class);
                    completeIntent.putExtra("order_id",order_id);
                    startActivity(completeIntent);
                    break;
            }
        }else if (type == ORDER_TYPE_LOWER_ORDER){
            switch (status) {
                case -1:
                    Intent checkDefeatIntent = new Intent(this, LowerCheckDefeatDetailActivity.class);
                    checkDefeatIntent.putExtra("order_id",order_id);
                    startActivity(checkDefeatIntent);
                    break;
                case 0:
                    Intent waitCheckIntent = new Intent(this, LowerWaitCheckDetailActivity.class);
                    waitCheckIntent.putExtra("order_id",order_id);
                    startActivityForResult(waitCheckIntent,1000);
                    break;
                case 1:
                    Intent oneselfShipmentIntent = new Intent(this, LowerOneselfShipmentDetailActivity.class);
                    oneselfShipmentIntent.putExtra("order_id",order_id);
                    startActivityForResult(oneselfShipmentIntent,1000);
                    break;
                case 2:
                    Intent commitSupIntent = new Intent(this, LowerCommitSupDetailActivity.class);
                    commitSupIntent.putExtra("order_id",order_id);
                    startActivity(commitSupIntent);
                    break;
            }
        }
    }

    //向RecyclerView添加Header
    private void addHistoryHead() {
        // With nothing in the newest slot there is no history to show, so no header or wrapper is
        // made and mHeaderAndFooterWrapper stays null. The search button tries again after it
        // saves its query.
        if (aCache.getAsString(SEARCH_HISTORY_KEY_1) == null || aCache.getAsString(SEARCH_HISTORY_KEY_1).isEmpty()) {
            return;
        }
            //使用了headView,需要使用HeaderAndFooterWrapper
            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
            //添加Header
            View headView = LayoutInflater.from(this).inflate(R.layout.search_history_layout, null);
            //这里就是为了我们的headView可以时wrap状态
            headView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mHeaderAndFooterWrapper.addHeaderView(headView);
            // From here the wrapper is the RecyclerView's adapter. It shifts item positions by the
            // header, so data changes must be notified on rv.getAdapter(), not on adapter.
            rv.setAdapter(mHeaderAndFooterWrapper);
            RecyclerView historyRv = (RecyclerView) headView.findViewById(R.id.search_history_rv);
            historyRv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));
            historyRv.setLayoutManager(new GridLayoutManager(this, 2));
            // historyAdapter shares historyData, so loadHistoryAndUpdateData can refill the list
            // in place and then just notify.
            historyAdapter = new CommonAdapter<String>(this, R.layout.search_history_item_layout, historyData) {
                @Override
                protected void convert(ViewHolder holder, final String s, int position) {
                    holder.setText(R.id.search_history_item_tv, s);
                    holder.setOnClickListener(R.id.search_history_item_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the search button, picking a history entry does not save it
                            // again, so the history order is unchanged.
                            search_edit.setText(s);
                            page = 1;
                            totalPage = 1;
                            data.clear();
                            // The list shows no rows until the answer comes, and may page again.
                            rv.getAdapter().notifyDataSetChanged();
                            refresh.setNoMoreData(false);
                            loadData();
                        }
                    });
                }
            };
            historyRv.setAdapter(historyAdapter);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: with totalPage 3, page 2 goes to 3 and loads. At page 3 the footer
                // stops and shows no more data until a new search resets it.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_order_back:
                finish();
                break;
            case R.id.search_order_button:
                page = 1;
                totalPage = 1;
                // Saving first makes the newest slot non-empty, so on the first search
                // addHistoryHead finds a query and builds the header. The null check keeps a
                // second header from being added later.
                saveHistorySearch();
                if (mHeaderAndFooterWrapper == null){
                    addHistoryHead();
                }
                // Reloads the slots that were just shifted, so the grid shows the new query first.
                loadHistoryAndUpdateData();
                if (data.size() > 0){
                    data.clear();
                }
                // The list shows no rows until the answer comes, and the new search may page again.
                rv.getAdapter().notifyDataSetChanged();
                refresh.setNoMoreData(false);
                loadData();
                break;
        }
    }

    private void loadData() {
        // type -1 means no "order_type" extra was given, so nothing is requested and the list
        // stays empty.
        if (type != -1) {
            Map<String,String> map = new HashMap<>();
            // Ten rows per page. search_key is trimmed here, while the history stores the
            // untrimmed text.
            map.put("list_rows","10");
            map.put("page",""+page);
            map.put("search_key",search_edit.getText().toString().trim());
            if (type == ORDER_TYPE_MY_ORDER) {
                // Assigned before enqueue so the callbacks' identity check compares against this
                // call. A later search or load-more replaces it, and the older answer is then
                // dropped.
                searchCall = RetrofitUtils.getIMGoldBird().getMyOrderList(map);
                searchCall.enqueue(new Callback<Order>() {
                    @Override
                    public void onResponse(Call<Order> call, Response<Order> response) {
                        if (call != searchCall) {
                            return; // a newer search has started
                        }
                        Order order = response.body();
                        if (order != null && order.getState() == 0){
                            // totalPage follows the latest answer, so load-more stops at the
                            // server's last page. An answer with a state other than 0 adds no rows
                            // but still ends the load-more spinner.
                            totalPage = order.getData().getLast_page();
                            data.addAll(order.getData().getList());
                        }
                        rv.getAdapter().notifyDataSetChanged();
                        refresh.finishLoadMore(true);
                    }

                    @Override
                    public void onFailure(Call<Order> call, Throwable t) {
                        if (call != searchCall) {
                            return; // a newer search has started
                        }
                        // The page that failed is asked for again by the next load-more.
                        if (page > 1) {
                            page--;
                        }
                        refresh.finishLoadMore(false);
                    }
                });
                // Read right after the request is queued; convert uses it for my-order rows.
                userInfo = (UserInfo) aCache.getAsObject("user_info");
            }else if (type == ORDER_TYPE_LOWER_ORDER){
                // Same flow as the my-order branch, but against the lower-order list and without
                // loading userInfo.
                searchCall = RetrofitUtils.getIMGoldBird().getLowerOrderList(map);
                searchCall.enqueue(new Callback<Order>() {
                    @Override
                    public void onResponse(Call<Order> call, Response<Order> response) {
                        if (call != searchCall) {
                            return; // a newer search has started
                        }
                        Order order = response.body();
                        if (order != null && order.getState() == 0){
                            totalPage = order.getData().getLast_page();
                            data.addAll(order.getData().getList());
                        }
                        rv.getAdapter().notifyDataSetChanged();
                        refresh.finishLoadMore(true);
                    }

                    @Override
                    public void onFailure(Call<Order> call, Throwable t) {
                        if (call != searchCall) {
                            return; // a newer search has started
                        }
                        // The page that failed is asked for again by the next load-more.
                        if (page > 1) {
                            page--;
                        }
                        refresh.finishLoadMore(false);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds historyData from the four slots, newest first, skipping null or empty ones, so it
     * holds zero to four entries. The grid is refreshed only once historyAdapter exists.
     */
    private void loadHistoryAndUpdateData() {
        if (historyData.size() > 0) {
            historyData.clear();
        }
        for (int i = 0; i < 4; i++) {
            String string = aCache.getAsString(SEARCH_HISTORY_KEY + i);
            if (string != null && !string.isEmpty()) {
                historyData.add(string);
            }
        }
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    //点击搜索按钮，将搜索内容保存
    private void saveHistorySearch() {
        // Slots shift from the oldest end so each value is copied before it is overwritten:
        // history a, b, c, d plus a search for e becomes e, a, b, c, and d is dropped. An empty
        // slot is not copied, so the slot after it keeps its old value.
        if (aCache.getAsString(SEARCH_HISTORY_KEY_3) != null && !aCache.getAsString(SEARCH_HISTORY_KEY_3).isEmpty()) {
            aCache.put(SEARCH_HISTORY_KEY_4, aCache.getAsString(SEARCH_HISTORY_KEY_3));
        }
        if (aCache.getAsString(SEARCH_HISTORY_KEY_2) != null && !aCache.getAsString(SEARCH_HISTORY_KEY_2).isEmpty()) {
            aCache.put(SEARCH_HISTORY_KEY_3, aCache.getAsString(SEARCH_HISTORY_KEY_2));
        }
        if (aCache.getAsString(SEARCH_HISTORY_KEY_1) != null && !aCache.getAsString(SEARCH_HISTORY_KEY_1).isEmpty()) {
            aCache.put(SEARCH_HISTORY_KEY_2, aCache.getAsString(SEARCH_HISTORY_KEY_1));
        }
        // The raw edit text is stored even if it is empty or already in the history, so a repeated
        // query takes another slot.
        aCache.put(SEARCH_HISTORY_KEY_1, search_edit.getText().toString());
    }
}
