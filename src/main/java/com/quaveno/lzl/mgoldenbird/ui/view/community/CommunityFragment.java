/*
 * Shows a paged, pull-to-refresh feed of community posts. It first fills the list from a cached
 * copy of page one, then fetches page one from the server. Each row shows the author, the text
 * with emotion markup, an image grid and counters for like, collect, comment and share. Like and
 * collect taps change the label at once and reach the server only after a 500 ms quiet period,
 * first through likeRequest or collectRequest and then like or collect, whose replies rewrite the
 * row's bean. The fields data, page and totalPage tie loading, load-more and screen results
 * together: page one replaces the list and the cache, and later pages append.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.bean.entity.CollectBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommunityBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.LikeBackCode;
import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.MyCollectActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.Constant;
import com.quaveno.lzl.mgoldenbird.utils.EmotionUtiles;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.ShowEmotionDialogUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;
import com.quaveno.lzl.mgoldenbird.widget.NineGridTestLayout;
import com.quaveno.lzl.mgoldenbird.widget.RatioImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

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

public class CommunityFragment extends Fragment {
    /**
     * Backing list shared with the adapter, so every change to it must be followed by a notify
     * call. Indexes into it are the row positions that convert, likeRequest, collectRequest and
     * onActivityResult all use.
     */
    private List<CommunityBean.DataBean.ListBean> data = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * Page of the latest request. Page 1 makes loadData replace the list and the cache; a higher
     * page appends to the list.
     */
    private Integer page = 1;
    /**
     * Last page number from the latest successful response. It starts at 1, so a load-more gesture
     * before any response reports that no more data is left.
     */
    private int totalPage = 1;
    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    private RelativeLayout back_rl;
    private Button issue_btn;
    private ACache aCache;
    /**
     * Position of the row last opened in the detail screen. onActivityResult writes an edited post
     * back at this position.
     */
    private int index = 0;
    private IWXAPI wxApi;
    private Tencent mTencent;
    private WbShareHandler shareHandler;
    private IUiListener shareQqListener;
    /**
     * Link of the post whose share control was tapped last. Every share builder reads this field,
     * so it has to be set before the share popup opens.
     */
    private String shareUrl = "";
    /**
     * WeChat target for the friend option: a chat session. mTargetScene2 is the timeline, used by
     * the friend-circle option.
     */
    private int mTargetScene1 = SendMessageToWX.Req.WXSceneSession;
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;
    /**
     * Time of the latest like tap on each post (by dynamic_id), so only a newer tap on the same
     * post holds back its request.
     */
    private final Map<Integer, Long> beforeClickTime = new ConcurrentHashMap<>();
    /**
     * Same role as beforeClickTime, but for collect taps. It is kept separate so that a like tap
     * never delays a collect request on the same post, or the reverse.
     */
    private final Map<Integer, Long> collectBeforeClickTime = new ConcurrentHashMap<>();

    /**
     * The adapter and its list are built here, not in onCreateView. If the fragment's view is
     * destroyed and created again, initRv attaches the same adapter, and the rows already loaded
     * are kept.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Cache
         */
        aCache = ACache.get(getContext());

        /**
         * RecyclerView
         */
        adapter = new CommonAdapter<CommunityBean.DataBean.ListBean>(getContext(), R.layout.community_rv_item_layout, data) {
            // Runs each time a row is bound. Rows are recycled, so every check state, visibility,
            // text and listener is set again on every call. The listeners capture this bean and
            // this position.
            @Override
            public void convert(ViewHolder holder, CommunityBean.DataBean.ListBean bean, int position) {
                //头像
                RatioImageView head_iv = holder.getView(R.id.community_issue_info_headview);
                // If the avatar fails to load, a flat colour is shown in its place.
                RequestOptions options = new RequestOptions()
                        .error(R.color.color_f8f8f8);
                Glide.with(CommunityFragment.this.getContext()).load(bean.getUser_avatar()).apply(options).into(head_iv);
                // Tapping the avatar or the nickname opens the author's post list, passing user_id
                // as an extra.
                head_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommunityFragment.this.getActivity(), UserIssueActivity.class);
                        intent.putExtra("user_id", bean.getUser_id());
                        startActivity(intent);
                    }
                });
                //昵称
                holder.setText(R.id.community_issue_info_nickname, bean.getNickname());
                holder.getView(R.id.community_issue_info_nickname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommunityFragment.this.getActivity(), UserIssueActivity.class);
                        intent.putExtra("user_id", bean.getUser_id());
                        startActivity(intent);
                    }
                });
                //创建时间
                holder.setText(R.id.community_issue_info_issue_time, bean.getCreate_time());
                //内容
                TextView content_tv = holder.getView(R.id.community_rv_item_content_text);
                // The body is converted by EmotionUtiles before it is shown. The emptiness check
                // below reads the converted text.
                content_tv.setText(EmotionUtiles.getEmotionContent(EmotionUtiles.EMOTION_CLASSIC_TYPE,
                        CommunityFragment.this.getContext(), content_tv, bean.getContent()));
                // An empty post body hides the text view so no blank gap is left above the images;
                // any other body shows it again on a recycled row.
                if (content_tv.getText().toString().isEmpty()) {
                    content_tv.setVisibility(View.GONE);
                } else {
                    content_tv.setVisibility(View.VISIBLE);
                }
                //图片
                NineGridTestLayout ninegrid_layout = holder.getView(R.id.community_rv_item_ninegridtestlayout);
                ninegrid_layout.setIsShowAll(true);
                ninegrid_layout.setUrlList(bean.getImages());
                //评论数量与跳转
                TextView comment_tv = holder.getView(R.id.community_user_operate_comment_tv);
                // A count of zero shows the word label from resources instead of "0". likeRequest
                // and collectRequest rely on the same rule: a label equal to that resource string
                // means zero, and any other label is parsed as a number.
                if (bean.getComment_num() == 0) {
                    comment_tv.setText(getString(R.string.comment));
                } else {
                    comment_tv.setText(bean.getComment_num() + "");
                }
                RelativeLayout comment_root = holder.getView(R.id.community_operate_comment_root);
                comment_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment dialog receives the post's id under the key dynamic_id,
                        // together with a fixed hint text.
                        Map<String, String> map = new HashMap<>();
                        map.put("dynamic_id", bean.getDynamic_id() + "");
                        ShowEmotionDialogUtils.showCommontDialog(CommunityFragment.this.getActivity(),
                                map, "说点什么了...", null);
                    }
                });

                //分享
                RelativeLayout share_root = holder.getView(R.id.community_operate_share_root);
                share_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link is stored before ToastShare runs, because the share builders
                        // read it from the field.
                        shareUrl = bean.getLink();
                        ToastShare(bean.getContent());
                    }
                });
                //点赞
                RelativeLayout likeRoot = holder.getView(R.id.community_operate_like_root);
                CheckBox likeCb = holder.getView(R.id.community_user_operate_dianzan_cb);
                // The box is checked only when zan_id is non-null and non-empty. A null zan_id and
                // an empty one both count as not liked.
                if (bean.getZan_id() != null && bean.getZan_id().length() > 0) {
                    likeCb.setChecked(true);
                } else {
                    likeCb.setChecked(false);
                }
                TextView likeNum = holder.getView(R.id.community_user_operate_dianzan_number);
                // The label text written here is what likeRequest later parses or compares when
                // the user taps.
                if (bean.getZan_num() == 0) {
                    likeNum.setText(getString(R.string.like));
                } else {
                    likeNum.setText(bean.getZan_num() + "");
                }
                //收藏
                RelativeLayout collectRoot = holder.getView(R.id.community_operate_collect_root);
                CheckBox collectCb = holder.getView(R.id.community_user_operate_collect_cb);
                // Same rule as for likes: a collect_id that is null or empty leaves the box
                // unchecked.
                if (bean.getCollect_id() != null && bean.getCollect_id().length() > 0) {
                    collectCb.setChecked(true);
                } else {
                    collectCb.setChecked(false);
                }
                TextView collectNum = holder.getView(R.id.community_user_operate_collect_number);
                // Zero collects shows the word label, which collectRequest compares against before
                // parsing.
                if (bean.getCollect_num() == 0) {
                    collectNum.setText(getString(R.string.collect));
                } else {
                    collectNum.setText(bean.getCollect_num() + "");
                }
                /**
                 * 点击事件
                 */
                //点赞根布局点击事件
                likeRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row area does not toggle the CheckBox, so it is flipped
                        // here by hand. A tap on the box itself has already toggled it before the
                        // handler below runs. Either way, likeRequest receives the box in its new
                        // state.
                        likeCb.setChecked(!likeCb.isChecked());
                        likeRequest(likeCb, likeNum, bean.getDynamic_id(), position);
                    }
                });
                //点赞CheckBox点击事件
                likeCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeRequest(likeCb, likeNum, bean.getDynamic_id(), position);
                    }
                });
                //收藏根布局点击事件
                collectRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as for likes: flip the box by hand for a row-area tap, then
                        // hand the new state to collectRequest.
                        collectCb.setChecked(!collectCb.isChecked());
                        collectRequest(collectCb, collectNum, bean.getDynamic_id(), position);
                    }
                });
                //收藏CheckBox点击事件
                collectCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectRequest(collectCb, collectNum, bean.getDynamic_id(), position);
                    }
                });
                //跳转到详情页面根布局
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is recorded so that an edit result, code 1008, knows which
                        // row to replace.
                        index = position;
                        Intent intent = new Intent(CommunityFragment.this.getActivity(), PostDetailActivity.class);
                        // The bean is sent as a Serializable extra, so ListBean has to implement
                        // Serializable or the intent cannot carry it. The index is sent too, so
                        // that a delete result can name the row.
                        intent.putExtra("community_post_detail", (Serializable) data.get(position));
                        intent.putExtra("community_post_index", position);
                        // Request code 1007 is matched in onActivityResult. Result code 1013
                        // removes the row, and 1008 replaces it.
                        startActivityForResult(intent, 1007);
                    }
                });
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.e("123456", "CommunityFragmentonCreateView: ");
        // The layout is inflated without attaching it, and the container supplies only the layout
        // parameters.
        View view = inflater.inflate(R.layout.fragment_community_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.e("123456", "CommunityFragmentonViewCreated: ");
        // Order matters. initView finds the views, and initRv attaches the adapter before any data
        // arrives, so the notify calls from the cache read and from loadData reach an attached
        // list.
        initView(view);
        initRv();
        // Loading happens only while page is still 1. If the view is created again after load-more
        // has reached, say, page 3, no request is made and the rows kept in data are shown again.
        if (page == 1) {
            // The cached page one appears at once. loadData then replaces it when the server
            // answers.
            readCacheData();
            loadData();
        }
        setListener();

    }

    private void initView(View view) {
        //statebar
        View stateView = view.findViewById(R.id.community_state_view);
        // The spacer is sized to the status bar height. It is hidden below API 21.
        stateView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusHeight(getContext())));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stateView.setVisibility(View.GONE);
        }
        //bar
        back_rl = view.findViewById(R.id.common_bar_back);
        // This screen shows no back control in its bar. The bar button is turned into the options
        // button by setBarBtn.
        back_rl.setVisibility(View.GONE);
        issue_btn = view.findViewById(R.id.common_bar_button);
        setBarBtn();
        ((TextView) view.findViewById(R.id.common_bar_title)).setText(R.string.community);
        //rv
        rv = view.findViewById(R.id.community_recyclerview);
        //refresh
        refresh = view.findViewById(R.id.community_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 30));
        rv.setAdapter(adapter);
    }

    private void readCacheData() {
        // The "community_list" entry is written by loadData only after a successful response for
        // page 1.
        CommunityBean communityBean = (CommunityBean) aCache.getAsObject("community_list");
        if (communityBean != null) {
            // State 0 marks a successful reply, here and in every other response check in this
            // class.
            if (communityBean.getState() == 0) {
                data.clear();
                data.addAll(communityBean.getData().getList());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadData() {
        // The query asks for 10 rows per page, the current page, and the is_self value from
        // Constant.
        Map<String, Integer> map = new HashMap<>();
        map.put("is_self", Constant.COMMUNITY_DYNAMIC_PARAMS);
        map.put("page", page);
        map.put("list_row", 10);
        RetrofitUtils.getIMGoldBird()
                .getDynamicList(map)
                .enqueue(new Callback<CommunityBean>() {
                    @Override
                    public void onResponse(Call<CommunityBean> call, Response<CommunityBean> response) {
                        // When the response body is null, no list or cache change happens, and
                        // only the indicators below are closed.
                        CommunityBean body = response.body();
                        if (body != null) {
                            if (body.getState() == 0) {
                                // A page-1 response replaces both the cache entry and the list,
                                // which is how refresh and the reload after a new post discard old
                                // rows. Later pages are appended after the existing rows.
                                if (page == 1) {
                                    aCache.put("community_list", body);
                                    data.clear();
                                }
                                // totalPage is refreshed on every success, so a feed that grows or
                                // shrinks moves the load-more limit.
                                totalPage = body.getData().getLast_page();
                                data.addAll(body.getData().getList());
                                adapter.notifyDataSetChanged();
                            } else if (body.getState() == Constant.LOGIN_DATE_CODE && isAdded()) {
                                EMClient.getInstance().logout(true);
                                PopupUtils.popupDialog(getContext(), rv, "登录过期", "是否重新登录？", "退出", "重新登录",
                                        new PopupUtils.OnConfirmClickListener() {
                                            @Override
                                            public void onConfirmClickListener() {
                                                // Confirm opens the login screen and finishes the
                                                // host activity.
                                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                        }, new PopupUtils.OnCancleClickListener() {
                                            @Override
                                            public void onCancleClickListener() {
                                                // Cancel clears the saved login key and then
                                                // finishes the host activity.
                                                SharedUtils.saveLoginKey("");
                                                getActivity().finish();
                                            }
                                        });
                            }
                        }
                        // Both indicators are closed whichever gesture started the request, and
                        // also for non-zero states and null bodies.
                        refresh.finishRefresh(true);
                        refresh.finishLoadMore(true);
                    }

                    @Override
                    public void onFailure(Call<CommunityBean> call, Throwable t) {
                        // A network failure closes the indicators as failed and leaves the list
                        // unchanged; the page that failed is asked for again by the next load-more.
                        if (page > 1) {
                            // For example, a load-more for page 3 that fails sets page back to 2.
                            // A failed refresh stays at page 1.
                            page--;
                        }
                        refresh.finishRefresh(false);
                        refresh.finishLoadMore(false);
                        // After the fragment has left its screen nothing is shown.
                        if (isAdded()) {
                            ToastUtils.showShort(getContext(), getString(R.string.no_internet_toast));
                        }
                    }
                });
    }

    /**
     * Updates the label count at once, then waits 500 ms before sending. A newer tap on the post
     * within that time moves its beforeClickTime forward, so only the last tap of a burst can
     * reach the server.
     */
    private void likeRequest(CheckBox likeCb, TextView likeNum, int dynamic_id, int positon) {
        // Each tap takes its own snapshot of the server state. The timer uses that snapshot to
        // decide whether the final box state differs from the server.
        boolean beginState;
        // beginState is whether the server holds this user's like (zan_id set on the row's bean).
        if (data.get(positon).getZan_id() != null && data.get(positon).getZan_id().length() > 0) {
            beginState = true;
        } else {
            beginState = false;
        }
        // The tap time is stored before the label changes. Every pending timer for this post
        // compares against this single entry.
        beforeClickTime.put(dynamic_id, System.currentTimeMillis());
        String likeStr = likeNum.getText().toString();
        // The box already holds the new state here. For example, if it is checked and the label
        // reads 4, the label becomes 5. If it is checked and the label is the word label, it
        // becomes 1. If it is unchecked and the label reads 1, it goes back to the word label. If
        // it is unchecked and the label is already the word label, nothing changes.
        if (likeCb.isChecked()) {
            if (likeStr.equals(CommunityFragment.this.getString(R.string.like))) {
                likeNum.setText("1");
            } else {
                // parseInt relies on the label being either the word label or digits, as written
                // by convert, like and this method.
                int num = Integer.parseInt(likeStr) + 1;
                likeNum.setText(num + "");
            }
        } else {
            if (!likeStr.equals(CommunityFragment.this.getString(R.string.like))) {
                int num = Integer.parseInt(likeStr) - 1;
                if (num == 0) {
                    likeNum.setText(CommunityFragment.this.getString(R.string.like));
                } else {
                    likeNum.setText(num + "");
                }
            }
        }
        // Each tap creates its own Timer, which fires once. For example, taps at 0 ms and 300 ms
        // start two timers. The first fires at 500 ms and sees 500 − 300 = 200, so it skips. The
        // second fires at 800 ms, sees 500 and may send.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. A later tap within 500 ms on this post cancels this
                // send.
                if (System.currentTimeMillis() - beforeClickTime.get(dynamic_id) >= 500) {
                    // Sends only if the box differs from the server's state. If it was switched
                    // back, nothing is sent.
                    if (beginState) {
                        // If the server has the like, a request is sent only when the box ended up
                        // unchecked. If the server does not have it, a request is sent only when
                        // the box ended up checked.
                        if(!likeCb.isChecked()){
                            like(likeCb, likeNum, dynamic_id, positon);
                        }
                    } else {
                        if(likeCb.isChecked()){
                            like(likeCb, likeNum, dynamic_id, positon);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * The same call serves both like and unlike. The reply's message decides which way the box,
     * the label and the row's bean are updated.
     */
    private void like(CheckBox likeCb, TextView likeNum, int dynamic_id, int position) {
        RetrofitUtils.getIMGoldBird().like(dynamic_id)
                .enqueue(new Callback<LikeBackCode>() {
                    @Override
                    public void onResponse(Call<LikeBackCode> call, Response<LikeBackCode> response) {
                        LikeBackCode body = response.body();
                        if (body != null) {
                            if (body.getState() == 0) {
                                // A message equal to this fixed text is handled as an un-like. Any
                                // other successful message is handled as a like.
                                if (body.getMessage().equals("取消赞成功")) {
                                    likeCb.setChecked(false);
                                    // The count is lowered only while the bean still records a
                                    // like. For example, zan_num 1 becomes 0, the label shows the
                                    // word, and zan_id is cleared. If the bean has no like
                                    // recorded, the label is just redrawn from the stored count.
                                    if (data.get(position).getZan_id() != null && data.get(position).getZan_id().length() > 0) {
                                        likeNum.setText(data.get(position).getZan_num() - 1 == 0 ? "点赞" :
                                                (data.get(position).getZan_num() - 1) + "");
                                        data.get(position).setZan_num(data.get(position).getZan_num() - 1);
                                        data.get(position).setZan_id(null);
                                    } else {
                                        likeNum.setText(data.get(position).getZan_num() == 0 ? "点赞" :
                                                data.get(position).getZan_num() + "");
                                    }
                                } else {
                                    // The count is raised only when the bean records no like yet.
                                    // For example, zan_num 4 becomes 5, and the zan_id from the
                                    // reply is stored, so the next request knows the server has
                                    // the like.
                                    likeCb.setChecked(true);
                                    if (data.get(position).getZan_id() != null && data.get(position).getZan_id().length() > 0) {
                                        likeNum.setText(data.get(position).getZan_num() == 0 ? "点赞" :
                                                data.get(position).getZan_num() + "");
                                    } else {
                                        likeNum.setText(data.get(position).getZan_num() + 1 + "");
                                        data.get(position).setZan_num(data.get(position).getZan_num() + 1);
                                        data.get(position).setZan_id(body.getData().getZan_id());
                                    }
                                }
                            }
                        }
                    }

                    // A failed call changes nothing: the box and the label keep the values that
                    // likeRequest set.
                    @Override
                    public void onFailure(Call<LikeBackCode> call, Throwable t) {

                    }
                });
    }

    /**
     * Works like likeRequest, but uses collect_id, the collect label and collectBeforeClickTime.
     * The label updates at once, and only the last tap in a 500 ms burst is sent, and only if it
     * differs from the server's state.
     */
    private void collectRequest(CheckBox collectCb, TextView collectNum, int dynamic_id, int positon) {
        boolean beginState;
        // beginState is whether the server holds this user's collect (collect_id set).
        if (data.get(positon).getCollect_id() != null && data.get(positon).getCollect_id().length() > 0) {
            beginState = true;
        } else {
            beginState = false;
        }
        // The tap time for this post is stored first, and every pending collect timer for the post
        // compares against it.
        collectBeforeClickTime.put(dynamic_id, System.currentTimeMillis());
        // Same label arithmetic as for likes. For example, the word label becomes 1 when checked,
        // and 1 goes back to the word label when unchecked.
        String collecStr = collectNum.getText().toString();
        if (collectCb.isChecked()) {
            if (collecStr.equals(CommunityFragment.this.getString(R.string.collect))) {
                collectNum.setText("1");
            } else {
                int num = Integer.parseInt(collecStr) + 1;
                collectNum.setText(num + "");
            }
        } else {
            if (!collecStr.equals(CommunityFragment.this.getString(R.string.collect))) {
                int num = Integer.parseInt(collecStr) - 1;
                if (num == 0) {
                    collectNum.setText(CommunityFragment.this.getString(R.string.collect));
                } else {
                    collectNum.setText(num + "");
                }
            }
        }
        // Each tap has its own one-shot timer. An earlier timer finds less than 500 ms since the
        // newest tap and does nothing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only the last collect tap on this post within 500 ms is sent. It is sent only if
                // the box differs from the server's state.
                if (System.currentTimeMillis() - collectBeforeClickTime.get(dynamic_id) >= 500) {
                    // The snapshot taken at the tap is compared with the box's final state, so a
                    // collect that was switched back sends nothing.
                    if (beginState) {
                        if(!collectCb.isChecked()){
                            collect(collectCb, collectNum, dynamic_id, positon);
                        }
                    } else {
                        if(collectCb.isChecked()){
                            collect(collectCb, collectNum, dynamic_id, positon);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * One endpoint call toggles the collect. The reply's message tells this method which way to
     * update the box, the label and the bean.
     */
    private void collect(CheckBox collectCb, TextView collectNum, int dynamic_id, int position) {
        RetrofitUtils.getIMGoldBird().collect(dynamic_id)
                .enqueue(new Callback<CollectBackCode>() {
                    @Override
                    public void onResponse(Call<CollectBackCode> call, Response<CollectBackCode> response) {
                        CollectBackCode body = response.body();
                        if (body != null) {
                            if (body.getState() == 0) {
                                // A message equal to this fixed text is handled as removing the
                                // collect. Any other successful message is handled as adding it.
                                if (body.getMessage().equals("取消收藏成功")) {
                                    collectCb.setChecked(false);
                                    // The count is lowered only while collect_id is still set. For
                                    // example, collect_num 2 becomes 1, and collect_id is cleared.
                                    if (data.get(position).getCollect_id() != null && data.get(position).getCollect_id().length() > 0) {
                                        collectNum.setText(data.get(position).getCollect_num() - 1 == 0 ? "收藏" :
                                                (data.get(position).getCollect_num() - 1) + "");
                                        data.get(position).setCollect_num(data.get(position).getCollect_num() - 1);
                                        data.get(position).setCollect_id(null);
                                    } else {
                                        collectNum.setText(data.get(position).getCollect_num() == 0 ? "收藏" :
                                                data.get(position).getCollect_num() + "");
                                    }
                                } else {
                                    collectCb.setChecked(true);
                                    // The count is raised only when no collect_id is stored yet.
                                    // For example, collect_num 0 becomes 1, and the reply's
                                    // collect_id is saved on the bean.
                                    if (data.get(position).getCollect_id() != null && data.get(position).getCollect_id().length() > 0) {
                                        collectNum.setText(data.get(position).getCollect_num() == 0 ? "收藏" :
                                                data.get(position).getCollect_num() + "");
                                    } else {
                                        collectNum.setText(data.get(position).getCollect_num() + 1 + "");
                                        data.get(position).setCollect_num(data.get(position).getCollect_num() + 1);
                                        data.get(position).setCollect_id(body.getData().getCollect_id());
                                    }
                                }
                            }
                        }
                    }

                    // On failure, the box and the label keep the values that collectRequest set.
                    @Override
                    public void onFailure(Call<CollectBackCode> call, Throwable t) {

                    }
                });
    }

    private void setListener() {
        // Refresh goes back to page 1, closes any load-more still running, and re-enables
        // load-more, which may have been switched off at the last page.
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
                // For example, with totalPage 3 and page 2, page becomes 3 and that page is
                // fetched. With page 3, nothing is fetched, and the footer reports that no more
                // data is left.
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
     * Turns the shared bar button into a square icon button, sized and with a right margin by
     * screen-scaled widths. A tap on it opens the options popup.
     */
    private void setBarBtn() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) issue_btn.getLayoutParams();
        params.width = SystemUtils.getSmartScaleWidthPx(51);
        params.height = SystemUtils.getSmartScaleWidthPx(51);
        params.setMargins(0, 0, SystemUtils.getSmartScaleWidthPx(40), 0);
        issue_btn.setLayoutParams(params);
        issue_btn.setBackgroundResource(R.drawable.shequ_icon_jia);
        issue_btn.setVisibility(View.VISIBLE);
        issue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPopupWindow();
            }
        });
    }

    private void showOptionsPopupWindow() {
        // The menu layout is inflated with no parent, and the popup owns it.
        View optionsView = LayoutInflater.from(getContext()).inflate(R.layout.community_options_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(getContext(), optionsView,
                R.id.community_options_root);
        popupWindow.setWidth(SystemUtils.getSmartScaleWidthPx(361));
        popupWindow.setAnimationStyle(R.style.community_add_scale_style);
        // The popup is placed below the bar button, shifted by screen-scaled offsets.
        popupWindow.showAsDropDown(issue_btn, SystemUtils.getSmartScaleWidthPx(-310),
                SystemUtils.getSmartScaleHeightPx(36));

        LinearLayout issue_post_ll = optionsView.findViewById(R.id.community_options_issue_post_ll);
        issue_post_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IssueActivity.class);
                // Request code 1005 is matched in onActivityResult. Result 1006 reloads page 1 so
                // that the new post appears.
                startActivityForResult(intent, 1005);
                popupWindow.dismiss();
            }
        });
        LinearLayout my_issue_ll = optionsView.findViewById(R.id.community_options_my_issue_ll);
        my_issue_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserIssueActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        LinearLayout collect_post_ll = optionsView.findViewById(R.id.community_options_collect_post_ll);
        collect_post_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyCollectActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to the QQ SDK along with shareQqListener, so that QQ share
        // callbacks are delivered. This happens before the codes below are checked.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareQqListener);
        //删除动态
        if (requestCode == 1007 &&
                resultCode == 1013) {
            // The Intent parameter named data hides the list field, so the list is reached as
            // this.data. This local index also hides the index field inside this block only.
            int index = data.getIntExtra("community_post_index", -1);
            if (index != -1) {
                // The row is removed at the index the detail screen sent back, and the whole list
                // is redrawn.
                this.data.remove(index);
                rv.getAdapter().notifyDataSetChanged();
            }
        }
        //添加动态
        if (requestCode == 1005 &&
                resultCode == 1006) {
            // Setting page to 1 makes loadData replace the list and the cache with the fresh first
            // page.
            page = 1;
            loadData();
        }
        //修改动态
        if (requestCode == 1007 &&
                resultCode == 1008) {
            // The edited post comes back as a Serializable extra. It is written at the index
            // field, which was recorded when the row was tapped, because the local index is not in
            // scope here.
            CommunityBean.DataBean.ListBean listBean = (CommunityBean.DataBean.ListBean) data.
                    getSerializableExtra("community_post_detail");
            this.data.set(index, listBean);
            adapter.notifyItemChanged(index);
        }

    }

    /**
     * Each time it opens, the share sheet creates the QQ, Weibo and WeChat clients again, then
     * shows a popup at the bottom with the window dimmed. Each option sends the post's content and
     * shareUrl to its target and then closes the popup.
     */
    private void ToastShare(String content) {
        initQqShare();
        initWbShare();
        initWechatShare();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.share_commodity_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(getContext(), contentView, R.id.share_commodity_root);
        popupWindow.showAtLocation(rv, Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(getActivity(), popupWindow);
        LinearLayout wechat_friend_root = (LinearLayout) contentView.findViewById(R.id.share_wechat_friend_root);
        LinearLayout sina_wb_root = (LinearLayout) contentView.findViewById(R.id.share_sina_wb_root);
        LinearLayout qq_root = (LinearLayout) contentView.findViewById(R.id.share_qq_root);
        LinearLayout friend_circle_root = (LinearLayout) contentView.findViewById(R.id.share_wechat_friend_circle_root);
        ImageView close_iv = (ImageView) contentView.findViewById(R.id.share_commodity_close);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        wechat_friend_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend option sends to a chat session. The friend-circle option below sends
                // to the timeline.
                shareToWechat(mTargetScene1, content);
                popupWindow.dismiss();
            }
        });
        friend_circle_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene2, content);
                popupWindow.dismiss();
            }
        });
        sina_wb_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo receives only the text object from getTextObj. The post content is not
                // passed along.
                shareToWb();
                popupWindow.dismiss();
            }
        });
        qq_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQQ(content);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the Weibo text: a fixed prefix followed by shareUrl, a fixed title, and a fixed
     * action URL.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "分享了一条动态" + shareUrl;
        textObject.title = "米鸟金枝";
        textObject.actionUrl = "http://www.baidu.com";
        return textObject;
    }

    private void initQqShare() {
        // A new QQ instance is created for the current activity on every share. Its listener is
        // the one that onActivityResult forwards results to.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        //qq分享后回调
        shareQqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };
    }

    /**
     * The QQ bundle carries the post link, a fixed title, a fixed image URL and a fixed app name.
     */
    public void shareToQQ(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", shareUrl);
        bundle.putString("title", "分享了一条动态");
        bundle.putString("imageUrl",
                "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg");
        // An empty post body is replaced by a fixed fallback summary, so QQ never receives an
        // empty summary.
        bundle.putString("summary", content.isEmpty() ? "米鸟金枝" : content);
        bundle.putString("appName", "??代替返回");
        mTencent.shareToQQ(getActivity(), bundle, shareQqListener);
    }

    private void initWbShare() {
        //初始化新浪
        WbSdk.install(getContext(), new AuthInfo(getContext(), "YOUR_SINA_APP_KEY",
                "http://203.0.113.10", ""));
        // The handler is bound to the host activity and registered before any message is sent.
        // ToastShare calls this setup before the popup can be tapped.
        shareHandler = new WbShareHandler(getActivity());
        shareHandler.registerApp();
    }

    private void shareToWb() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.textObject = getTextObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    private void initWechatShare() {
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
    }

    /**
     * Builds a WeChat web-page message that links to shareUrl. It uses a fixed title and the post
     * text as the description, with the same fallback for empty text. The scene argument picks a
     * chat session or the timeline.
     */
    private void shareToWechat(int scene, String content) {

        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        //填充Url
        webpage.webpageUrl = shareUrl;
        //用WXWebpageObject对象初始化一个WXMediaMessage
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "分享了一条动态";
        msg.description = content.isEmpty() ? "米鸟金枝" : content;
        // The thumbnail is the app's logo drawable, turned into a byte array through ImageUtils.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
        msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);//封装为字节流
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current milliseconds, so each request
        // gets a distinct id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * A null type gives the milliseconds alone. Any other type is put in front of the milliseconds
     * with no separator.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
