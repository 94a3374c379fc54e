/*
 * Shows one user's posts as a paged list, with that user's avatar and nickname in a collapsing
 * header, for the user id passed in the "user_id" extra. loadData fetches pages of ten through
 * Retrofit into the shared data list, and page and totalPage track how far the list has been
 * loaded. Pull-to-refresh starts again at page 1, and load-more steps forward until the server's
 * last page. When the shown user is the logged-in user, each post gets a delete button and the
 * toolbar gets a menu for writing a new post. Results from the writing and detail screens reload
 * the list or remove a post from it.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommunityBean;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.Constant;
import com.quaveno.lzl.mgoldenbird.utils.EmotionUtiles;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.NineGridTestLayout;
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
 * The adapter is built in onCreate before initView, but its rows only bind after initRv attaches
 * it. By then rv is set, which the delete callback relies on.
 */
public class UserIssueActivity extends NoActionBarActivity {

    private Toolbar toolbar;
    private RecyclerView rv;
    private CommonAdapter adapter;

    /**
     * Backing list of the adapter, shared by every load, delete and result handler; each change to
     * it is followed by a notify on whichever adapter rv currently shows.
     */
    private List<CommunityBean.DataBean.ListBean> data = new ArrayList<>();
    /**
     * Page number of the request in flight or last loaded; 1 means the next response replaces the
     * list instead of appending to it.
     */
    private int page = 1;
    /**
     * Starts at 1, so a load-more before the first successful response finds page == totalPage and
     * reports no more data.
     */
    private int totalPage = 1;
    /**
     * Stays null until a response reports state 1, which is when the no-data footer and its
     * wrapper are built.
     */
    private View footerView;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private RatioImageView headview;
    private TextView nickname;
    private SmartRefreshLayout refresh;
    /**
     * Holds -1 when the extra is missing; loadData then leaves user_id out of the request.
     */
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_issue_layout);

        user_id = getIntent().getIntExtra("user_id",-1);
        adapter = new CommonAdapter<CommunityBean.DataBean.ListBean>(UserIssueActivity.this,R.layout.user_issue_rv_item_layout,data) {

            @Override
            protected void convert(ViewHolder holder, final CommunityBean.DataBean.ListBean bean, final int position) {
                RatioImageView headview = holder.getView(R.id.community_issue_info_headview);

                RequestOptions options = new RequestOptions()
                        .error(R.color.color_f8f8f8);
                Glide.with(UserIssueActivity.this)
                        .load(bean.getUser_avatar())
                        .apply(options)
                        .into(headview);
                holder.setText(R.id.community_issue_info_nickname,bean.getNickname());
                holder.setText(R.id.community_issue_info_issue_time,bean.getCreate_time());

                TextView content_tv = holder.getView(R.id.user_issue_rv_item_content_tv);
                content_tv.setText(EmotionUtiles.getEmotionContent(EmotionUtiles.EMOTION_CLASSIC_TYPE, UserIssueActivity.this,content_tv,bean.getContent()));
                // The content view is hidden when the converted text is empty, so a post without
                // text leaves no blank line above the images, and shown again otherwise.
                if(content_tv.getText().toString().isEmpty()){
                    content_tv.setVisibility(View.GONE);
                }else{
                    content_tv.setVisibility(View.VISIBLE);
                }
                // Every row is compared against the same activity-wide user_id, so either all
                // posts get a delete button or none do.
                if(user_id == SharedUtils.getUserId()){
                    Button delete_btn = holder.getView(R.id.community_issue_info_delete);
                    delete_btn.setVisibility(View.VISIBLE);
                    delete_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.popupDialog(mContext, rv, "确认删除这条动态吗?", "删除后不可恢复", new PopupUtils.OnConfirmClickListener() {
                                @Override
                                public void onConfirmClickListener() {
                                    // Runs only after the user confirms the dialog, and the list
                                    // is only changed when the server answers with state 0.
                                    RetrofitUtils.getIMGoldBird().deleteDynamic(bean.getDynamic_id()).enqueue(new Callback<CommonBackCode>() {
                                        @Override
                                        public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                                            CommonBackCode body = response.body();
                                            if(body != null){
                                                if(body.getState() == 0){
                                                    ToastUtils.showShort(mContext,"删除成功");
                                                    // Removes the entry at the position captured when
                                                    // this row was bound, then redraws the whole list.
                                                    data.remove(position);
                                                    rv.getAdapter().notifyDataSetChanged();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<CommonBackCode> call, Throwable t) {

                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                NineGridTestLayout ninegrid_layout = holder.getView(R.id.user_issue_rv_item_ninegridtestlayout);
                // Asks the grid to show all images of the post, taken from bean.getImages().
                ninegrid_layout.setIsShowAll(true);
                ninegrid_layout.setUrlList(bean.getImages());

                //item点击事件
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UserIssueActivity.this,PostDetailActivity.class);
                        intent.putExtra("community_post_detail", bean);
                        intent.putExtra("community_post_index", position);
                        // Request code 1007 pairs with onActivityResult, which removes the post at
                        // the passed index when the detail screen returns 1013.
                        startActivityForResult(intent,1007);
                    }
                });
            }

        };

        // initView must run before initRv and loadData, since both use rv and refresh through
        // fields it assigns.
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void initView() {
        rv = (RecyclerView) findViewById(R.id.user_issue_recyclerview);
        toolbar = (Toolbar) findViewById(R.id.user_issue_toolbar);
        if(user_id == SharedUtils.getUserId()) {
            toolbar.inflateMenu(R.menu.user_issue_menu);
        }
        appBar = (AppBarLayout) findViewById(R.id.user_issue_appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.user_issue_collapsing_toolbar_layout);
        headview = (RatioImageView) findViewById(R.id.user_issue_headview);
        nickname = (TextView) findViewById(R.id.user_issue_name);
        refresh = (SmartRefreshLayout) findViewById(R.id.user_issue_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    private void loadData() {
        Map<String ,Integer> map = new HashMap<>();
        map.put("is_self", Constant.SELF_DYNAMIC_PARAMS);
        map.put("page",page);
        // Fixed page size of 10 rows; with the page field, page 3 asks for rows 21 to 30 as the
        // server counts them.
        map.put("list_row",10);
        // Re-reads the extra instead of using the field; both hold the same value.
        if(user_id != -1) {
            map.put("user_id", getIntent().getIntExtra("user_id",-1));
        }
        RetrofitUtils.getIMGoldBird().getDynamicList(map).enqueue(new Callback<CommunityBean>() {
            @Override
            public void onResponse(Call<CommunityBean> call, Response<CommunityBean> response) {
                CommunityBean body = response.body();
                if(body != null){
                    if(body.getState() == 0){
                        // A no-data footer left over from an earlier empty response is hidden once
                        // real data arrives.
                        if(mHeaderAndFooterWrapper != null && footerView != null){
                            footerView.setVisibility(View.GONE);
                        }
                        // The server's last page bounds load-more; for example, last_page 3 allows
                        // page to climb 1, 2, 3 and then stops.
                        totalPage = body.getData().getLast_page();
                        // A refresh or a reload after posting sets page to 1 before calling here,
                        // so the old rows are dropped instead of duplicated.
                        if(page == 1){
                            data.clear();
                        }
                        data.addAll(body.getData().getList());
                        // The list may show the no-data wrapper, which does not pass on the inner
                        // adapter's changes, so whichever adapter it shows is notified.
                        rv.getAdapter().notifyDataSetChanged();

                        // The header shows the author of the first post, since every post in this
                        // list belongs to the same user.
                        ImageUtils.setCircleImage(headview,body.getData().getList().get(0).getUser_avatar());
                        nickname.setText(body.getData().getList().get(0).getNickname());
                    } else if(body.getState() == 1){
                        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
                        footerView = LayoutInflater.from(UserIssueActivity.this).inflate(R.layout.no_data_2_layout, null);
                        footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ((ImageView)footerView.findViewById(R.id.no_data_2_image)).setImageResource(R.drawable.wuxiaoxi_wupinglun);
                        ((TextView)footerView.findViewById(R.id.no_data_2_tv)).setText(R.string.no_invite_record_data);
                        mHeaderAndFooterWrapper.addFootView(footerView);
                        rv.setAdapter(mHeaderAndFooterWrapper);
                    }
                }
                // Both spinners are stopped whatever the state, including a null body, so neither
                // gesture stays stuck.
                refresh.finishRefresh(true);
                refresh.finishLoadMore(true);
            }

            @Override
            public void onFailure(Call<CommunityBean> call, Throwable t) {
                // The page that failed is asked for again by the next load-more.
                if(page > 1){
                    page--;
                }
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
                ToastUtils.showShort(UserIssueActivity.this,getString(R.string.no_internet_toast));
            }
        });
    }

    private void setListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserIssueActivity.this.finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the post editor with request code 1000; a result of 1006 from it reloads
                // the list from page 1.
                Intent intent = new Intent(UserIssueActivity.this,IssueActivity.class);
                startActivityForResult(intent,1000);
                // Returning false leaves the menu item unconsumed; the editor has already been
                // started.
                return false;
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarting at page 1 makes the response clear the list before adding rows.
                page = 1;
                refresh.finishLoadMore(true);
                // Clears the no-more-data state that load-more sets on the last page, so paging
                // works again after the refresh.
                refresh.setNoMoreData(false);
                loadData();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: with totalPage 3, page 2 becomes 3 and is loaded, while at page 3 the
                // footer switches to no more data without a request.
                if(page < totalPage) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1006 for request 1000 is acted on; other result codes from the editor change
        // nothing.
        switch (requestCode){
            case 1000:
                switch (resultCode){
                    case 1006:
                        page = 1;
                        loadData();
                        break;
                }
                break;
        }
        // The data parameter hides the list field here, which is why the list is reached as
        // this.data below.
        if(requestCode == 1007 && resultCode == 1013){
            // -1 is the fallback when the detail screen sent no index, and in that case nothing is
            // removed.
            int index = data.getIntExtra("community_post_index", -1);
            if(index != -1) {
                this.data.remove(index);
                rv.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
