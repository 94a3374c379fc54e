/*
 * Shows the user's collected posts as a paged list and lets the user like, collect or comment on
 * each one. It fetches pages from getCollectList into the shared data list, which the row adapter
 * reads. Pull-to-refresh resets to page 1, and load-more moves forward until totalPage. A tap on
 * like or collect changes the count text at once. After 500 ms with no further taps, the change is
 * sent to the server only if the box now differs from the server state recorded on the row's bean.
 * The server's reply then sets the box, the count and the bean. Opening a post stores its row
 * index, so the bean the detail screen returns can replace that row.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.CollectBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommunityBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.LikeBackCode;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.PostDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.UserIssueActivity;
import com.quaveno.lzl.mgoldenbird.utils.EmotionUtiles;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ShowEmotionDialogUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.NineGridTestLayout;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCollectActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;


    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    private CommonAdapter adapter;
    /**
     * Page number sent to the server, starting at 1. Load-more raises it, refresh and a successful
     * un-collect reset it to 1, and a failed load lowers it again.
     */
    private int page = 1;
    /**
     * Number of rows asked for per page.
     */
    private int list_rows = 10;
    /**
     * Backing list shared by the adapter, loadData and the like/collect handlers. Those handlers
     * find a post's bean by its row position in this list.
     */
    private List<CommunityBean.DataBean.ListBean> data = new ArrayList<>();
    /**
     * Taken from last_page in the latest successful response. Load-more stops once page reaches
     * it.
     */
    private int totalPage = 1;
    /**
     * Stays null until a response arrives with state 1. From then on it wraps the adapter with an
     * empty-state footer and replaces it on the RecyclerView.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private View footerView;
    private Button issue_btn;
    /**
     * Position of the row last opened in the detail screen. onActivityResult writes the returned
     * bean back to this row.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect_layout);

        // initView must run first, because initRv and setListener use the rv and refresh views it
        // looks up.
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView title = findViewById(R.id.common_bar_title);
        title.setText(R.string.collect_list);

        rv = findViewById(R.id.my_collect_recycleview);
        refresh = findViewById(R.id.my_collect_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // convert runs on every bind. All listeners are set again each time, so a recycled holder
        // always acts on the bean and position of its current row.
        adapter = new CommonAdapter<CommunityBean.DataBean.ListBean>(this, R.layout.community_rv_item_layout, data) {
            @Override
            public void convert(ViewHolder holder, CommunityBean.DataBean.ListBean bean, final int position) {

                RatioImageView head_iv = holder.getView(R.id.community_issue_info_headview);
                RequestOptions options = new RequestOptions().error(R.color.color_f8f8f8);
                Glide.with(MyCollectActivity.this).load(bean.getUser_avatar()).apply(options).into(head_iv);
                // The avatar and the nickname both open the poster's UserIssueActivity, passing
                // the bean's user_id.
                head_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollectActivity.this, UserIssueActivity.class);
                        intent.putExtra("user_id", bean.getUser_id());
                        startActivity(intent);
                    }
                });

                holder.setText(R.id.community_issue_info_nickname, bean.getNickname());
                holder.getView(R.id.community_issue_info_nickname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCollectActivity.this, UserIssueActivity.class);
                        intent.putExtra("user_id", bean.getUser_id());
                        startActivity(intent);
                    }
                });
                holder.setText(R.id.community_issue_info_issue_time, bean.getCreate_time());

                TextView content_tv = holder.getView(R.id.community_rv_item_content_text);
                // The content goes through the emoticon parser first. The view is hidden when the
                // result is empty, so a post with only images leaves no blank text line.
                content_tv.setText(EmotionUtiles.getEmotionContent(EmotionUtiles.EMOTION_CLASSIC_TYPE, MyCollectActivity.this, content_tv, bean.getContent()));
                if (content_tv.getText().toString().isEmpty()) {
                    content_tv.setVisibility(View.GONE);
                } else {
                    content_tv.setVisibility(View.VISIBLE);
                }

                NineGridTestLayout ninegrid_layout = holder.getView(R.id.community_rv_item_ninegridtestlayout);
                // The image grid is told to show every image and is given the bean's image URL
                // list.
                ninegrid_layout.setIsShowAll(true);
                ninegrid_layout.setUrlList(bean.getImages());

                TextView comment_tv = holder.getView(R.id.community_user_operate_comment_tv);
                // A count of zero shows the label word instead of "0". The like and collect counts
                // below use the same rule, and likeRequest/collectRequest rely on it when they
                // parse the text.
                if (bean.getComment_num() == 0) {
                    comment_tv.setText(getString(R.string.comment));
                } else {
                    comment_tv.setText("" + bean.getComment_num());
                }

                RelativeLayout comment_root = holder.getView(R.id.community_operate_comment_root);
                comment_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<>();
                        // The dialog receives the post's dynamic_id as a string in the request
                        // map.
                        map.put("dynamic_id", bean.getDynamic_id() + "");

                        ShowEmotionDialogUtils.showCommontDialog(MyCollectActivity.this, map, "说点什么了...", null);
                    }
                });

                final RelativeLayout likeRoot = holder.getView(R.id.community_operate_like_root);
                final CheckBox likeCb = holder.getView(R.id.community_user_operate_dianzan_cb);
                // A non-empty zan_id means the server holds this user's like. Null or an empty
                // string leaves the box unchecked.
                if (bean.getZan_id() != null && bean.getZan_id().length() > 0) {
                    likeCb.setChecked(true);
                } else {
                    likeCb.setChecked(false);
                }
                final TextView likeNum = holder.getView(R.id.community_user_operate_dianzan_number);
                if (bean.getZan_num() == 0) {
                    likeNum.setText(getString(R.string.like));
                } else {
                    likeNum.setText("" + bean.getZan_num());
                }

                final RelativeLayout collectRoot = holder.getView(R.id.community_operate_collect_root);
                final CheckBox collectCb = holder.getView(R.id.community_user_operate_collect_cb);
                if (bean.getCollect_id() != null && bean.getCollect_id().length() > 0) {
                    collectCb.setChecked(true);
                } else {
                    collectCb.setChecked(false);
                }
                final TextView collectNum = holder.getView(R.id.community_user_operate_collect_number);
                if (bean.getCollect_num() == 0) {
                    collectNum.setText(getString(R.string.collect));
                } else {
                    collectNum.setText("" + bean.getCollect_num());
                }

                // A tap on the surrounding area flips the box by hand. A tap on the box itself is
                // already toggled by the CheckBox. Either way, likeRequest sees the box in its new
                // state.
                likeRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeCb.setChecked(!likeCb.isChecked());
                        likeRequest(likeCb, likeNum, bean.getDynamic_id(), position);
                    }
                });
                likeCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeRequest(likeCb, likeNum, bean.getDynamic_id(), position);
                    }
                });
                collectRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectCb.setChecked(!collectCb.isChecked());
                        collectRequest(collectCb, collectNum, bean.getDynamic_id(), position);
                    }
                });
                collectCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectRequest(collectCb, collectNum, bean.getDynamic_id(), position);
                    }
                });

                // A tap anywhere else on the row opens the post detail for a result, with request
                // code 1007, after storing the row in index.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        index = position;
                        Intent intent = new Intent(MyCollectActivity.this, PostDetailActivity.class);
                        intent.putExtra("community_post_detail", (Serializable) data.get(position));
                        startActivityForResult(intent, 1007);
                    }
                });
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));
        rv.setAdapter(adapter);
    }

    private void loadData() {
        // Fetches the current page with list_rows rows. The callbacks run on the main thread, so
        // they can touch data and the views directly.
        RetrofitUtils.getIMGoldBird().getCollectList(page, list_rows).enqueue(new Callback<CommunityBean>() {
            @Override
            public void onResponse(Call<CommunityBean> call, Response<CommunityBean> response) {
                CommunityBean body = response.body();
                if (body != null) {
                    // State 0 is a normal page. Page 1 clears the list first, so a refresh
                    // replaces the rows; later pages are appended. An empty-state footer from an
                    // earlier response is hidden again.
                    if (body.getState() == 0) {
                        if (page == 1) {
                            data.clear();
                        }
                        if (mHeaderAndFooterWrapper != null) {
                            if (footerView != null) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                        totalPage = body.getData().getLast_page();
                        data.addAll(body.getData().getList());
                    }

                    // State 1 empties the list and installs a new wrapper whose footer shows the
                    // no-data image. Every such response builds a fresh wrapper and footer.
                    if (body.getState() == 1) {
                        data.clear();

                        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<CommunityBean.DataBean.ListBean>(adapter);
                        footerView = LayoutInflater.from(MyCollectActivity.this).inflate(R.layout.no_data_2_layout, null);
                        footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ImageView noDataIv = footerView.findViewById(R.id.no_data_2_image);
                        noDataIv.setImageResource(R.drawable.wuxiaoxi_wupinglun);

                        mHeaderAndFooterWrapper.addFootView(footerView);
                        rv.setAdapter(mHeaderAndFooterWrapper);
                    }
                }
                // Notifies whichever adapter rv currently holds, plain or wrapped. This happens
                // even when the body is null. Both indicators are then ended with success.
                rv.getAdapter().notifyDataSetChanged();
                refresh.finishRefresh(true);
                refresh.finishLoadMore(true);
            }

            @Override
            public void onFailure(Call<CommunityBean> call, Throwable t) {
                // The page that failed is asked for again by the next load-more.
                if (page > 1) {
                    page--;
                }
                // Both the refresh and the load-more indicators end in their failed state.
                refresh.finishRefresh(false);
                refresh.finishLoadMore(false);
            }
        });
    }

    /**
     * Time of the most recent like click on each post (by dynamic_id), read by the delayed task to
     * tell whether a newer click on that post has arrived.
     */
    private final Map<Integer, Long> beforeClickTime = new ConcurrentHashMap<>();

    /**
     * Updates the count text right away from the box's new state. For example, "3" becomes "4"
     * when checked; "1" becomes 0 when unchecked and shows the label; an unchecked box on the
     * label stays as it is. The server call happens later in a timer task.
     */
    private void likeRequest(final CheckBox likeCb, final TextView likeNum, final int dynamic_id, final int positon) {
        // Whether the server holds this user's like (zan_id set on the row's bean).
        final boolean beginState = data.get(positon).getZan_id() != null && data.get(positon).getZan_id().length() > 0;
        // The time is stamped before the task is scheduled, so this click's task and any earlier
        // tasks compare against the latest click.
        beforeClickTime.put(dynamic_id, System.currentTimeMillis());

        String likeStr = likeNum.getText().toString();
        if (likeCb.isChecked()) {
            // The label text stands for zero, so checking from the label shows "1".
            if (likeStr.equals(getString(R.string.like))) {
                likeNum.setText("1");
            } else {
                int num = Integer.parseInt(likeStr);
                num++;
                likeNum.setText("" + num);
            }
        } else {
            if (!likeStr.equals(getString(R.string.like))) {
                int num = Integer.parseInt(likeStr);
                num--;
                if (num == 0) {
                    likeNum.setText(getString(R.string.like));
                } else {
                    likeNum.setText("" + num);
                }
            }
        }

        // Send the request only after 500 ms without further clicks, and only if the box differs from the server's state
        Timer timer = new Timer();
        // Each click creates its own Timer. For clicks at 0 ms and 300 ms, the first task runs at
        // 500 ms and sees a gap of 200, so it skips. The second runs at 800 ms, sees 500, and
        // proceeds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only the task of the last click on this post within 500 ms passes. Earlier tasks
                // see a newer beforeClickTime and do nothing.
                if (System.currentTimeMillis() - beforeClickTime.get(dynamic_id) >= 500) {
                    // beginState was read when the click happened. For a post that was already
                    // liked and is tapped twice, the box ends checked again, so no request is
                    // sent.
                    if (beginState) {
                        if (!likeCb.isChecked()) {
                            like(likeCb, likeNum, dynamic_id, positon);
                        }
                    } else {
                        if (likeCb.isChecked()) {
                            like(likeCb, likeNum, dynamic_id, positon);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * The same endpoint serves both liking and unliking. A reply message equal to the literal
     * below marks an unlike. The box and count are then taken from the bean, not from the
     * optimistic text, and the bean is updated so the next beginState sees the new server state.
     */
    private void like(final CheckBox likeCb, final TextView likeNum, int dynamic_id, final int position) {
        RetrofitUtils.getIMGoldBird().like(dynamic_id).enqueue(new Callback<LikeBackCode>() {
            @Override
            public void onResponse(Call<LikeBackCode> call, Response<LikeBackCode> response) {
                LikeBackCode body = response.body();
                if (body != null && body.getState() == 0) {
                    if (body.getMessage().equals("取消赞成功")) {
                        likeCb.setChecked(false);
                        if (data.get(position).getZan_id() != null && data.get(position).getZan_id().length() > 0) {
                            // Example: zan_num 5 with zan_id set gives text "4", zan_num 4 and
                            // zan_id null. A result of 0 shows the literal label instead.
                            likeNum.setText((data.get(position).getZan_num() - 1 == 0 ? "点赞" : ("" + (data.get(position).getZan_num() - 1))));
                            data.get(position).setZan_num(data.get(position).getZan_num() - 1);
                            data.get(position).setZan_id(null);
                        } else {
                            // The bean already had no like, so the count is shown from the bean
                            // unchanged.
                            likeNum.setText((data.get(position).getZan_num() == 0 ? "点赞" : ("" + data.get(position).getZan_num())));
                        }
                    } else {
                        likeCb.setChecked(true);
                        if (data.get(position).getZan_id() != null && data.get(position).getZan_id().length() > 0) {
                            likeNum.setText((data.get(position).getZan_num() == 0 ? "点赞" : ("" + data.get(position).getZan_num())));
                        } else {
                            // A new like: the count goes up by one, and the zan_id from the reply
                            // is stored so the row now counts as liked. For example, zan_num 0
                            // becomes "1".
                            likeNum.setText("" + (data.get(position).getZan_num() + 1));
                            data.get(position).setZan_num(data.get(position).getZan_num() + 1);
                            data.get(position).setZan_id(body.getData().getZan_id());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeBackCode> call, Throwable t) {

            }
        });
    }

    /**
     * Time of the most recent collect click on each post, keyed by dynamic_id. It works the same
     * way beforeClickTime does for likes.
     */
    private final Map<Integer, Long> collectBeforeClickTime = new ConcurrentHashMap<>();

    /**
     * Same flow as likeRequest, but it uses the collect fields, the collect label and
     * collectBeforeClickTime.
     */
    private void collectRequest(final CheckBox collectCb, final TextView collectNum, final int dynamic_id, final int positon) {
        final boolean beginState = data.get(positon).getCollect_id() != null && data.get(positon).getCollect_id().length() > 0;
        collectBeforeClickTime.put(dynamic_id, System.currentTimeMillis());

        String collecStr = collectNum.getText().toString();
        if (collectCb.isChecked()) {
            if (collecStr.equals(getString(R.string.collect))) {
                collectNum.setText("1");
            } else {
                int num = Integer.parseInt(collecStr);
                num++;
                collectNum.setText("" + num);
            }
        } else {
            if (!collecStr.equals(getString(R.string.collect))) {
                int num = Integer.parseInt(collecStr);
                num--;
                if (num == 0) {
                    collectNum.setText(getString(R.string.collect));
                } else {
                    collectNum.setText("" + num);
                }
            }
        }

        // Send the request only after 500 ms without further clicks, and only if the box differs from the server's state
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only the task of the last click within 500 ms goes on. It sends the toggle only
                // when the box differs from beginState.
                if (System.currentTimeMillis() - collectBeforeClickTime.get(dynamic_id) >= 500) {
                    if (beginState) {
                        if (!collectCb.isChecked()) {
                            collect(collectCb, collectNum, dynamic_id, positon);
                        }
                    } else {
                        if (collectCb.isChecked()) {
                            collect(collectCb, collectNum, dynamic_id, positon);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Same toggle handling as like. The difference is that a successful un-collect also shows a
     * toast and reloads from page 1, since this list holds collected posts.
     */
    private void collect(final CheckBox collectCb, final TextView collectNum, int dynamic_id, final int position) {
        RetrofitUtils.getIMGoldBird().collect(dynamic_id).enqueue(new Callback<CollectBackCode>() {
            @Override
            public void onResponse(Call<CollectBackCode> call, Response<CollectBackCode> response) {
                CollectBackCode body = response.body();
                if (body != null && body.getState() == 0) {
                    if (body.getMessage().equals("取消收藏成功")) {
                        collectCb.setChecked(false);
                        if (data.get(position).getCollect_id() != null && data.get(position).getCollect_id().length() > 0) {
                            collectNum.setText((data.get(position).getCollect_num() - 1 == 0 ? "收藏" : ("" + (data.get(position).getCollect_num() - 1))));
                            data.get(position).setCollect_num(data.get(position).getCollect_num() - 1);
                            data.get(position).setCollect_id(null);
                        } else {
                            collectNum.setText((data.get(position).getCollect_num() == 0 ? "收藏" : ("" + data.get(position).getCollect_num())));
                        }

                        ToastUtils.showShort(MyCollectActivity.this, "取消收藏成功");
                        // Resetting to page 1 makes loadData clear data before adding the fresh
                        // rows.
                        page = 1;
                        loadData();
                        rv.getAdapter().notifyDataSetChanged();
                    } else {
                        collectCb.setChecked(true);
                        if (data.get(position).getCollect_id() != null && data.get(position).getCollect_id().length() > 0) {
                            collectNum.setText((data.get(position).getCollect_num() == 0 ? "收藏" : ("" + data.get(position).getCollect_num())));
                        } else {
                            collectNum.setText("" + (data.get(position).getCollect_num() + 1));
                            data.get(position).setCollect_num(data.get(position).getCollect_num() + 1);
                            data.get(position).setCollect_id(body.getData().getCollect_id());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CollectBackCode> call, Throwable t) {

            }
        });
    }

    /**
     * Refresh starts again from page 1. It ends any load-more in progress and clears the
     * no-more-data flag, so load-more works again after a refresh.
     */
    private void setListener() {
        back_rl.setOnClickListener(this);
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
                // Example: with totalPage 3, pages 2 and 3 load. At page 3 the layout is marked as
                // having no more data and no request is sent.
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
        // Only the back area of the title bar is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 1007 from a row tap combined with result code 1008. The
        // returned bean replaces data[index] and only that row is redrawn. The parameter named
        // data hides the field, which is why the list is reached as this.data.
        if (requestCode == 1007 && resultCode == 1008) {
            CommunityBean.DataBean.ListBean listBean = (CommunityBean.DataBean.ListBean) data.getSerializableExtra("community_post_detail");
            this.data.set(index, listBean);
            adapter.notifyItemChanged(index);
        }
    }
}
