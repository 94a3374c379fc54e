/*
 * Searches goods by keyword and shows the results in a paged list. It keeps the last four search
 * terms in ACache under the keys GOODS_SEARCH_HISTORY_KEY_0 to _3. A search click resets paging,
 * shifts the saved terms, stores the new term, refills historyData, clears the results and calls
 * loadData. The load-more listener asks for the next page until page reaches totalPage. Once slot
 * 0 holds a term, the history appears as a header grid above the results, and tapping a term
 * searches for it again. searchCall holds the latest request, so answers to older requests are
 * ignored.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.store;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.GoodsBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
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
 * 商品搜索
 */
public class SearchGoodsActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private EditText search_edit;
    private Button search_button;
    private RecyclerView rv;
    private CommonAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private SmartRefreshLayout refresh;
    private List<GoodsBean.DataBean.ListBean> data = new ArrayList<>();
    private List<String> historyData = new ArrayList<>();
    private ACache aCache;
    private CommonAdapter historyAdapter;
    /**
     * This is the prefix for the four history slots. Slot i is this prefix plus i, which
     * loadHistoryAndUpdateData reads in a loop.
     */
    private String GOODS_SEARCH_HISTORY_KEY = "GOODS_SEARCH_HISTORY_KEY_";
    /**
     * The numbers differ by one: _1 names slot 0, the newest term, and _4 names slot 3, the
     * oldest.
     */
    private String GOODS_SEARCH_HISTORY_KEY_1 = "GOODS_SEARCH_HISTORY_KEY_0";
    private String GOODS_SEARCH_HISTORY_KEY_2 = "GOODS_SEARCH_HISTORY_KEY_1";
    private String GOODS_SEARCH_HISTORY_KEY_3 = "GOODS_SEARCH_HISTORY_KEY_2";
    private String GOODS_SEARCH_HISTORY_KEY_4 = "GOODS_SEARCH_HISTORY_KEY_3";
    /**
     * page is the 1-based page last asked for. totalPage is last_page from the latest successful
     * answer and stays 1 until then.
     */
    private int page = 1;
    private int totalPage = 1;
    /** The latest search request; an answer to an older one is dropped. */
    private Call<GoodsBean> searchCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods_layout);
        // aCache must exist before initRv, which reads the saved history.
        aCache = ACache.get(this);
        initViews();
        initRv();
        setListener();
    }

    private void initViews() {
        back_rl = (RelativeLayout) findViewById(R.id.search_goods_back);
        search_edit = (EditText) findViewById(R.id.search_goods_edit);
        search_button = (Button) findViewById(R.id.search_goods_button);
        rv = (RecyclerView) findViewById(R.id.search_goods_recyclerview);
        refresh = (SmartRefreshLayout) findViewById(R.id.search_goods_refresh);

    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 10));
        adapter = new CommonAdapter<GoodsBean.DataBean.ListBean>(this, R.layout.search_goods_item_layout, data) {

            @Override
            protected void convert(ViewHolder holder, final GoodsBean.DataBean.ListBean listBean, int position) {
                RatioImageView image = holder.getView(R.id.search_goods_item_image);
                ImageUtils.loadImage(image, listBean.getOriginal_img());
                holder.setText(R.id.search_goods_item_name, listBean.getGoods_name());
                holder.setText(R.id.search_goods_item_price, listBean.getProxy_price());
                holder.setText(R.id.search_goods_item_num, listBean.getSales_sum() + "人已购买");
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchGoodsActivity.this, StoreDetailActivity.class);
                        intent.putExtra("goods_id", listBean.getGoods_id());
                        startActivity(intent);
                        // Finishing removes the search screen, so going back from the detail
                        // screen does not land here.
                        finish();
                    }
                });
            }
        };
        rv.setAdapter(adapter);
        // The saved terms are loaded first. The header is only attempted when some slot holds a
        // term, and addHistoryHead also needs slot 0 to hold one.
        loadHistoryAndUpdateData();
        if (historyData.size() > 0) {
            addHistoryHead();
        }
    }

    /**
     * The keyword is read from the edit box on every call, so a load-more page uses whatever text
     * the box holds at that moment. searchCall is assigned before enqueue so the callbacks can
     * compare against it.
     */
    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("list_rows", "10");
        map.put("keyword", search_edit.getText().toString().trim());
        searchCall = RetrofitUtils.getIMGoldBird().getGoodsListData(map);
        searchCall.enqueue(new Callback<GoodsBean>() {
            @Override
            public void onResponse(Call<GoodsBean> call, Response<GoodsBean> response) {
                if (call != searchCall) {
                    return; // a newer search has started
                }
                GoodsBean goodsBean = response.body();
                // A missing body or a non-zero state adds no rows and leaves totalPage unchanged.
                // Load-more is still finished as a success.
                if (goodsBean != null && goodsBean.getState() == 0) {
                    totalPage = goodsBean.getData().getLast_page();
                    data.addAll(goodsBean.getData().getList());
                }
                rv.getAdapter().notifyDataSetChanged();
                refresh.finishLoadMore(true);
            }

            @Override
            public void onFailure(Call<GoodsBean> call, Throwable t) {
                if (call != searchCall) {
                    return; // a newer search has started
                }
                // The page that failed is asked for again by the next load-more.
                if (page > 1) {
                    // For example, if load-more raised page from 2 to 3, a failure sets it back to
                    // 2, and the next load-more raises it to 3 again. Page 1 is never lowered.
                    page--;
                }
                refresh.finishLoadMore(false);
            }
        });


    }

    /**
     * historyData is refilled in place from slots 0 to 3, newest first, skipping null or empty
     * values, so it holds zero to four terms. historyAdapter is null until addHistoryHead has
     * built it.
     */
    private void loadHistoryAndUpdateData() {
        if (historyData.size() > 0) {
            historyData.clear();
        }
        for (int i = 0; i < 4; i++) {
            String historyItem = aCache.getAsString(GOODS_SEARCH_HISTORY_KEY + i);
            if (historyItem != null && !historyItem.isEmpty()) {
                historyData.add(historyItem);
            }
        }
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }


    private void addHistoryHead() {
        // The header needs slot 0 to hold a term. Otherwise nothing is built and
        // mHeaderAndFooterWrapper stays null, and onClick checks for that to try again on the next
        // search.
        if (aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_1) != null && !aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_1).isEmpty()) {
            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
            View headView = LayoutInflater.from(this).inflate(R.layout.search_history_layout, null);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            headView.setLayoutParams(params1);
            mHeaderAndFooterWrapper.addHeaderView(headView);
            // From here on rv shows the wrapper, so rv.getAdapter() in the callbacks notifies the
            // wrapper rather than the inner adapter.
            rv.setAdapter(mHeaderAndFooterWrapper);
            RecyclerView historyRv = (RecyclerView) headView.findViewById(R.id.search_history_rv);

            historyRv.addItemDecoration(new CommonItemDecoration(30, 0, 0, 30));
            historyRv.setLayoutManager(new GridLayoutManager(this, 2));
            // This adapter reads historyData directly. loadHistoryAndUpdateData refills that same
            // list object, so this reference stays current.
            historyAdapter = new CommonAdapter<String>(this, R.layout.search_history_item_layout, historyData) {
                @Override
                protected void convert(ViewHolder holder, final String text, int position) {
                    TextView tv = (TextView) holder.getView(R.id.search_history_item_tv);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    // Each term cell is 495 by 94 scaled px.
                    params.width = SystemUtils.getSmartScaleWidthPx(495);
                    params.height = SystemUtils.getSmartScaleWidthPx(94);
                    tv.setLayoutParams(params);
                    tv.setText(text);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tapped term starts a fresh search but is not passed to
                            // saveHistorySearch, so the saved order does not change.
                            search_edit.setText(text);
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
    }

    /**
     * 保存搜索记录
     */
    private void saveHistorySearch() {
        // Terms are shifted one slot older, starting with the oldest pair so that no term is
        // overwritten before it is copied. For example, slots a, b, c, d and a search for e give
        // e, a, b, c, and d is dropped. An empty slot is not copied over the next one, and the
        // same term may fill several slots.
        if (aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_3) != null && !aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_3).isEmpty()) {
            aCache.put(GOODS_SEARCH_HISTORY_KEY_4, aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_3));
        }
        if (aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_2) != null && !aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_2).isEmpty()) {
            aCache.put(GOODS_SEARCH_HISTORY_KEY_3, aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_2));
        }
        if (aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_1) != null && !aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_1).isEmpty()) {
            aCache.put(GOODS_SEARCH_HISTORY_KEY_2, aCache.getAsString(GOODS_SEARCH_HISTORY_KEY_1));
        }
        // The raw, untrimmed text is written, even when it is empty, while loadData sends the
        // trimmed text as the keyword.
        aCache.put(GOODS_SEARCH_HISTORY_KEY_1, search_edit.getText().toString());

    }


    private void setListener() {

        back_rl.setOnClickListener(this);
        search_button.setOnClickListener(this);

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with totalPage 3, load-more asks for pages 2 and 3, and the pull
                // after that marks that no more data remains.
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
        switch (v.getId()) {
            case R.id.search_goods_back:
                finish();
                break;
            case R.id.search_goods_button:
                // With page and totalPage both 1, load-more stays blocked until the first answer
                // sets the real page count.
                page = 1;
                totalPage = 1;
                // Saving first puts the term in slot 0, which addHistoryHead needs in order to
                // build the header on a first search when no history existed.
                saveHistorySearch();
                if (mHeaderAndFooterWrapper == null) {
                    addHistoryHead();
                }
                // This runs after addHistoryHead so that a newly created historyAdapter is
                // notified of the refilled list.
                loadHistoryAndUpdateData();//加载历史记录保存到 historyData
                if (data.size() > 0) {
                    data.clear();
                }
                // The list shows no rows until the answer comes, and the new search may page again.
                rv.getAdapter().notifyDataSetChanged();
                refresh.setNoMoreData(false);
                loadData();
                break;
        }
    }
}
