/*
 * Shows one community post with its comment thread, and lets the user comment, reply, delete,
 * like, collect and share the post. onCreate reads the post bean from the intent, builds the list
 * with the post as a header row, requests the first page of comments through Retrofit, and wires
 * the click and refresh listeners. Paging state lives in page and totalPage, which loadData and
 * the refresh listeners share. Like and collect change the shown count at once, send a request
 * only after a 500 ms pause, and then resync the count and the post bean from the server reply.
 * The post bean, with any changed counts, goes back to the caller when the screen is left by the
 * back bar or back key; the post's list index is returned when the post is deleted.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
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
import com.quaveno.lzl.mgoldenbird.bean.entity.AddCommentBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CollectBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommentBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommunityBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.LikeBackCode;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.CommentClickableSpan;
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
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks on the back bar and the bottom bar in onClick. The top-level comment list and
 * each comment's nested reply list are built from CommonAdapter instances over the bean lists they
 * show, so adding to or removing from those lists and then notifying updates the screen.
 */
public class PostDetailActivity extends NoActionBarActivity implements View.OnClickListener {
    private RecyclerView rv;
    private CheckBox likeCb;
    private CheckBox collectCb;
    private TextView likeNum;
    private TextView collectNum;
    private LinearLayout comment_root;
    private RelativeLayout share_root;
    private RelativeLayout likeRoot;
    private RelativeLayout collectRoot;
    /**
     * The post shown here, read from the intent extra community_post_detail. When it is absent,
     * loadData, setData and setHeaderView do nothing. like() and collect() write updated counts
     * and ids back into it, and the back handlers return it to the caller.
     */
    private CommunityBean.DataBean.ListBean dynamic_bean;
    /**
     * Top-level comments that back the adapter. The list is cleared when page 1 arrives and
     * appended to for later pages; comments posted from the bottom bar are added at its end.
     */
    private List<CommentBean.DataBean.ListBean> data = new ArrayList<>();
    private RelativeLayout back_rl;
    /**
     * The 1-based page of comments to request next. Pull-to-refresh sets it to 1, load-more raises
     * it while it is below totalPage, and it is lowered again when a later-page request fails.
     */
    private int page = 1;
    private int list_rows = 10;
    /**
     * The last page number from the latest successful response, which bounds load-more. For
     * example, with totalPage 3 and page 3, load-more sends nothing and marks that there is no
     * more data.
     */
    private int totalPage = 1;
    private CommonAdapter adapter;
    private SmartRefreshLayout refresh;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * A no-data footer inflated when a response carries no list, and hidden again once comments
     * are present.
     */
    private View footerView;
    /**
     * The post link used by every share target. While it stays empty, tapping share does not open
     * the panel.
     */
    private String shareUrl = "";
    /**
     * The position of this post in the caller's list, or -1 when no index extra was given. It is
     * returned with the result only when the post is deleted.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail_layout);
        // The bean arrives as a Serializable extra, so this screen works on its own deserialized
        // copy, and changes reach the caller only through the result intent.
        dynamic_bean = (CommunityBean.DataBean.ListBean) getIntent().getSerializableExtra("community_post_detail");
        index = getIntent().getIntExtra("community_post_index",-1);
        if (dynamic_bean != null) {
            shareUrl = dynamic_bean.getLink();
        }
        // The order matters. initView finds rv and the bar views before initRv uses them, and
        // initRv creates adapter and mHeaderAndFooterWrapper before loadData, whose callback
        // notifies both.
        initView();
        initRv();
        loadData();
        setData();
        setListener();
    }

    private void initView() {
        back_rl = (RelativeLayout) findViewById(R.id.common_bar_back);
        TextView title_tv = (TextView) findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.post_detail);
        rv = (RecyclerView) findViewById(R.id.post_detail_recyclerview);

        comment_root = (LinearLayout) findViewById(R.id.community_user_operate_comment_root);

        share_root = (RelativeLayout) findViewById(R.id.community_operate_share_root);

        likeRoot = (RelativeLayout) findViewById(R.id.community_operate_like_root);
        likeCb = (CheckBox) findViewById(R.id.community_user_operate_dianzan_cb);
        likeNum = (TextView) findViewById(R.id.community_user_operate_dianzan_number);

        collectRoot = (RelativeLayout) findViewById(R.id.community_operate_collect_root);
        collectCb = (CheckBox) findViewById(R.id.community_user_operate_collect_cb);
        collectNum = (TextView) findViewById(R.id.community_user_operate_collect_number);

        refresh = (SmartRefreshLayout) findViewById(R.id.post_detail_refresh);
    }

    /**
     * Sets the bottom bar from the bean. A non-empty zan_id or collect_id means the user already
     * liked or collected the post, and a count of zero shows the label text in place of 0.
     */
    private void setData() {
        if (dynamic_bean != null) {
            if (dynamic_bean.getZan_id() != null && dynamic_bean.getZan_id().length() > 0) {
                likeCb.setChecked(true);
            } else {
                likeCb.setChecked(false);
            }
            likeNum.setText(dynamic_bean.getZan_num() == 0 ? "点赞" : dynamic_bean.getZan_num() + "");
            if (dynamic_bean.getCollect_id() != null && dynamic_bean.getCollect_id().length() > 0) {
                collectCb.setChecked(true);
            } else {
                collectCb.setChecked(false);
            }
            collectNum.setText(dynamic_bean.getCollect_num() == 0 ? "收藏" : dynamic_bean.getCollect_num() + "");
        }
    }

    /**
     * Requests one page of comments using the post id, page and list_rows. Only a body with state
     * 0 updates the list and ends the refresh and load-more indicators.
     */
    private void loadData() {
        if(dynamic_bean != null){
            Map<String, Integer> map = new HashMap<>();
            map.put("dynamic_id", dynamic_bean.getDynamic_id());
            map.put("page", page);
            map.put("list_rows", list_rows);
            RetrofitUtils.getIMGoldBird().getDynamicCommentList(map).enqueue(new Callback<CommentBean>() {
                @Override
                public void onResponse(Call<CommentBean> call, Response<CommentBean> response) {
                    CommentBean body = response.body();
                    if (body != null && body.getState() == 0) {
                        // last_page from this reply becomes the bound that load-more checks before
                        // it asks for another page.
                        totalPage = body.getData().getLast_page();
                        if (page == 1) {
                            data.clear();
                        }
                        // Only a null list counts as "no comments" and adds the no-comment footer;
                        // an empty list is simply appended and adds no footer.
                        if(body.getData().getList() != null){
                            // When comments arrive after an earlier empty reply, the footer from
                            // that reply is hidden rather than removed.
                            if(mHeaderAndFooterWrapper != null && footerView != null){
                                footerView.setVisibility(View.GONE);
                            }
                            data.addAll(body.getData().getList());
                        }else{
                            // A fresh footer is inflated and added each time a reply has no list,
                            // and footerView keeps only the latest one.
                            footerView = LayoutInflater.from(PostDetailActivity.this).inflate(R.layout.no_data_layout,null);
                            TextView no_data_tv = (TextView)footerView.findViewById(R.id.no_data_tv);
                            no_data_tv.setText(R.string.no_comment_toast);
                            mHeaderAndFooterWrapper.addFootView(footerView);
                        }
                        // Both adapters are notified, because the wrapper's rows are the header
                        // and footer placed around the rows of data.
                        adapter.notifyDataSetChanged();
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                        refresh.finishRefresh(true);
                        refresh.finishLoadMore(true);
                    }
                }

                @Override
                public void onFailure(Call<CommentBean> call, Throwable t) {
                    // The page that failed is asked for again by the next load-more.
                    if (page > 1) {
                        page--;
                    }
                    refresh.finishRefresh(false);
                    refresh.finishLoadMore(false);
                    ToastUtils.showShort(PostDetailActivity.this, getString(R.string.no_internet_toast));
                }
            });
        }
    }

    /**
     * Fills the header row with the author's avatar, name and post time, the emotion-rendered
     * text, the image grid and the comment count. The avatar and the name both open the author's
     * page.
     */
    private void setHeaderView(View headerView) {
        if (dynamic_bean != null) {
            RatioImageView headview = (RatioImageView) headerView.findViewById(R.id.community_issue_info_headview);
            // If the avatar fails to load, a flat color is shown in its place.
            RequestOptions options = new RequestOptions().error(R.color.color_f8f8f8);
            Glide.with(this).load(dynamic_bean.getUser_avatar()).apply(options).into(headview);
            skipUserIssueActivity(headview, dynamic_bean.getUser_id());
            TextView nickname = (TextView) headerView.findViewById(R.id.community_issue_info_nickname);
            nickname.setText(dynamic_bean.getNickname());
            skipUserIssueActivity(nickname, dynamic_bean.getUser_id());
            TextView issue_time = (TextView) headerView.findViewById(R.id.community_issue_info_issue_time);
            issue_time.setText(dynamic_bean.getCreate_time());

            TextView con_tv = (TextView) headerView.findViewById(R.id.post_detail_header_content_text);
            // EmotionUtiles turns the post text into a spannable for con_tv, so emotion codes in
            // the content are rendered rather than shown as raw text.
            con_tv.setText(EmotionUtiles.getEmotionContent(EmotionUtiles.EMOTION_CLASSIC_TYPE, PostDetailActivity.this, con_tv, dynamic_bean.getContent()));

            NineGridTestLayout layout = (NineGridTestLayout) headerView.findViewById(R.id.post_detail_header_ninegridtestlayout);
            layout.setIsShowAll(true);
            layout.setUrlList(dynamic_bean.getImages());

            TextView comment_num = (TextView) headerView.findViewById(R.id.post_detail_header_comment_num);
            // The comment count comes from the bean as received and is not changed when comments
            // are added or deleted here.
            comment_num.setText(dynamic_bean.getComment_num() + "");

            Button delete_btn = (Button) headerView.findViewById(R.id.community_issue_info_delete);
            // Delete is offered only when the post's author id equals the stored user id; for
            // other users the button keeps the visibility set in the layout.
            if (dynamic_bean.getUser_id() == SharedUtils.getUserId()) {
                delete_btn.setVisibility(View.VISIBLE);
                delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDynamic(dynamic_bean.getDynamic_id());
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation in a popup anchored on rv, then deletes the post on the server. On
     * state 0 it passes the index back with result code 1013 when the caller gave one, and closes
     * the screen. A failure or a non-zero state leaves the screen open.
     */
    private void deleteDynamic(final int dynamic_id) {
        PopupUtils.popupDialog(this, rv, "确认删除这条动态吗?", "删除后不可恢复", new PopupUtils.OnConfirmClickListener() {
            @Override
            public void onConfirmClickListener() {
                RetrofitUtils.getIMGoldBird().deleteDynamic(dynamic_id).enqueue(new Callback<CommonBackCode>() {
                    @Override
                    public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                        CommonBackCode body = response.body();
                        if(body != null && body.getState() == 0){
                            Toast.makeText(PostDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            if(index != -1){
                                Intent intent = new Intent();
                                intent.putExtra("community_post_index", index);
                                setResult(1013,intent);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonBackCode> call, Throwable t) {

                    }
                });
            }
        });
    }

    /**
     * Builds the comment list. A CommonAdapter over data is wrapped so that the post header sits
     * at wrapper position 0, and the header views are filled once it is attached.
     */
    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<CommentBean.DataBean.ListBean>(this, R.layout.post_detail_comment_item_layout, data) {
            @Override
            public void convert(ViewHolder holder, final CommentBean.DataBean.ListBean bean, final int position) {
                RatioImageView headview = (RatioImageView) holder.getView(R.id.post_detail_comment_item_headview);
                ImageUtils.setCircleImage(headview, bean.getAvatar());
                // user_id is a string on comment beans and is parsed to int for the profile link;
                // a non-numeric value makes Integer.parseInt throw NumberFormatException during
                // binding.
                skipUserIssueActivity(headview, Integer.parseInt(bean.getUser_id()));
                holder.setText(R.id.post_detail_comment_item_nickname, bean.getNickname());
                skipUserIssueActivity(holder.getView(R.id.post_detail_comment_item_nickname), Integer.parseInt(bean.getUser_id()));
                holder.setText(R.id.post_detail_comment_item_time, SystemUtils.getSimpleDateTime(bean.getCreate_time()));

                TextView content_tv = (TextView) holder.getView(R.id.post_detail_comment_item_content);
                content_tv.setText(EmotionUtiles.getEmotionContent(EmotionUtiles.EMOTION_CLASSIC_TYPE, content_tv.getContext(), content_tv, bean.getContent()));
                final RecyclerView comment_rv = (RecyclerView) holder.getView(R.id.post_detail_comment_item_recyclerview);
                // The nested list is bound only when replies exist. It receives this comment's
                // author id, so that replies aimed at that author are shown without a reply-to
                // name.
                if (bean.getSon_list() != null && bean.getSon_list().size() > 0) {
                    comment_rv.setVisibility(View.VISIBLE);
                    setCommentRv(comment_rv, bean.getSon_list(), bean.getUser_id(), position);
                } else {
                    comment_rv.setVisibility(View.GONE);
                }
                holder.getView(R.id.post_detail_comment_item_comment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is a reply to a top-level comment. parent_id is this comment's id
                        // and ruser_id is its author, so the server places the new reply under
                        // this comment.
                        Map<String, String> map = new HashMap<>();
                        map.put("dynamic_id", bean.getDynamic_id());
                        map.put("parent_id", bean.getComment_id());
                        map.put("ruser_id", bean.getUser_id());
                        ShowEmotionDialogUtils.showCommontDialog(PostDetailActivity.this, map, "   评论" + bean.getNickname() + ":", new ShowEmotionDialogUtils.OnSendSucceedListener() {
                            @Override
                            public void onSendSucceedListener(AddCommentBackCode addCommentBackCode) {
                                if (addCommentBackCode.getState() == 0 && addCommentBackCode.getData() != null) {
                                    CommentBean.DataBean.ListBean.SonListBean sonListBean = new CommentBean.DataBean.ListBean.SonListBean();
                                    sonListBean.setComment_id(addCommentBackCode.getData().getComment_id());
                                    sonListBean.setContent(addCommentBackCode.getData().getContent());
                                    sonListBean.setNickname(addCommentBackCode.getData().getNickname());
                                    sonListBean.setRnickname(addCommentBackCode.getData().getRnickname());
                                    sonListBean.setUser_id(addCommentBackCode.getData().getUser_id());
                                    sonListBean.setParent_id(addCommentBackCode.getData().getParent_id());
                                    sonListBean.setDynamic_id(addCommentBackCode.getData().getDynamic_id());
                                    sonListBean.setRuser_id(addCommentBackCode.getData().getRuser_id());
                                    // convert calls setCommentRv only for comments that already
                                    // have replies, so the first reply to a comment needs the
                                    // nested list and its adapter set up here, over a son_list
                                    // created if it was null, before the add.
                                    if (bean.getSon_list() == null || bean.getSon_list().size() == 0) {
                                        if (bean.getSon_list() == null) {
                                            bean.setSon_list(new ArrayList<CommentBean.DataBean.ListBean.SonListBean>());
                                        }
                                        comment_rv.setVisibility(View.VISIBLE);
                                        setCommentRv(comment_rv, bean.getSon_list(), bean.getUser_id(), position);
                                    }
                                    // The nested adapter was built over this same son_list object,
                                    // so adding to it and then notifying shows the new reply
                                    // without a reload.
                                    bean.getSon_list().add(sonListBean);
                                    comment_rv.getAdapter().notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        };
        // The header is added before the wrapper is set on rv and filled afterwards. The wrapper's
        // getHeadersCount is later used to turn wrapper positions into indexes in data.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        View headerView = LayoutInflater.from(this).inflate(R.layout.post_detail_header_layout, null);
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        rv.setAdapter(mHeaderAndFooterWrapper);
        setHeaderView(headerView);
    }

    /**
     * Binds one comment's replies into its nested list. supCommentUserId is the id of the
     * top-level comment's author, and pos is the outer row position, which is carried through to
     * deleteComment so the reply can be found again in data.
     */
    private void setCommentRv(final RecyclerView comment_rv, final List<CommentBean.DataBean.ListBean.SonListBean> sonList, final String supCommentUserId, final int pos) {
        comment_rv.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<CommentBean.DataBean.ListBean.SonListBean> comment_adapter = new CommonAdapter<CommentBean.DataBean.ListBean.SonListBean>(this, R.layout.post_detail_comment_below_reply_layout, sonList) {
            @Override
            public void convert(ViewHolder holder, final CommentBean.DataBean.ListBean.SonListBean sonListBean, final int position) {
                final TextView textView = (TextView) holder.getView(R.id.comment_below_reply_tv);
                Context context = textView.getContext();
                final String comment_nickname = sonListBean.getNickname();
                String reply_nickname = sonListBean.getRnickname();
                String comemnt_content = sonListBean.getContent();
                final String comment;
                // When a reply targets the top-level author, it reads "name:content"; otherwise it
                // reads "name回复target:content". For example, name Ann, target Bo and content hi
                // give "Ann回复Bo:hi".
                if (sonListBean.getRuser_id().equals(supCommentUserId)) {
                    comment = String.format("%s:%s", comment_nickname, comemnt_content);
                } else {
                    comment = String.format("%s回复%s", comment_nickname, reply_nickname + ":" + comemnt_content);
                }
                // nameL marks where the replier's name ends in the formatted text, so the first
                // clickable span covers characters 0 to nameL and opens the replier's page.
                int nameL = comment_nickname.length();
                final String userId = sonListBean.getUser_id();
                SpannableString spannableString = EmotionUtiles.getEmotionContent(EmotionUtiles.EMOTION_CLASSIC_TYPE, context, textView, comment);
                SpannableStringBuilder span = new SpannableStringBuilder(spannableString);
                span.setSpan(new CommentClickableSpan(context, ContextCompat.getColor(context, R.color.color_128181), UserIssueActivity.class, "user_id", Integer.parseInt(userId)), 0, nameL, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                if (!sonListBean.getRuser_id().equals(supCommentUserId)) {
                    String parUserId = sonListBean.getRuser_id();
                    // The target's name starts after the replier's name and the two characters of
                    // 回复. For Ann (3 characters) and Bo (2 characters), this span runs from 5 to 7
                    // and opens Bo's page.
                    span.setSpan(new CommentClickableSpan(context, ContextCompat.getColor(context, R.color.color_128181), UserIssueActivity.class, "user_id", Integer.parseInt(parUserId)), (nameL + 2), (nameL + 2 + reply_nickname.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setText(span);
                // LinkMovementMethod lets the CommentClickableSpan ranges in the text receive
                // taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on one's own reply opens the delete popup with the outer and inner
                        // positions. A tap on anyone else's reply opens a reply dialog whose
                        // parent_id is the reply's parent_id, so the answer joins the same
                        // son_list.
                        if (SharedUtils.getUserId() == Integer.parseInt(userId)) {
                            showPopup(sonListBean.getDynamic_id(), sonListBean.getComment_id(), textView, pos, position);
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("dynamic_id", sonListBean.getDynamic_id());
                            map.put("parent_id", sonListBean.getParent_id());
                            map.put("ruser_id", sonListBean.getUser_id());

                            ShowEmotionDialogUtils.showCommontDialog(PostDetailActivity.this, map, "  回复" + comment_nickname + ":", new ShowEmotionDialogUtils.OnSendSucceedListener() {
                                @Override
                                public void onSendSucceedListener(AddCommentBackCode addCommentBackCode) {
                                    if (addCommentBackCode.getState() == 0 && addCommentBackCode.getData() != null) {
                                        CommentBean.DataBean.ListBean.SonListBean sonListBean = new CommentBean.DataBean.ListBean.SonListBean();
                                        sonListBean.setComment_id(addCommentBackCode.getData().getComment_id());
                                        sonListBean.setContent(addCommentBackCode.getData().getContent());
                                        sonListBean.setNickname(addCommentBackCode.getData().getNickname());
                                        sonListBean.setRnickname(addCommentBackCode.getData().getRnickname());
                                        sonListBean.setUser_id(addCommentBackCode.getData().getUser_id());
                                        sonListBean.setParent_id(addCommentBackCode.getData().getParent_id());
                                        sonListBean.setDynamic_id(addCommentBackCode.getData().getDynamic_id());
                                        sonListBean.setRuser_id(addCommentBackCode.getData().getRuser_id());
                                        // sonList is the list this nested adapter shows, so the
                                        // new reply appears at the end after the notify.
                                        sonList.add(sonListBean);
                                        comment_rv.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        comment_rv.setAdapter(comment_adapter);
    }

    // 点击自己的回复时弹出删除菜单
    private void showPopup(final String dynamic_id, final String comment_id, View view, final int groupPos, final int childPos) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_operate_layout, null);
        TextView delete_tv = (TextView) contentView.findViewById(R.id.pop_operate_tv);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.pop_operate_root);
        popupWindow.setWidth(SystemUtils.getSmartScaleWidthPx(135));
        popupWindow.setAnimationStyle(R.style.community_add_scale_style);
        // The offsets go through the scaling helpers: x is 132, and y is minus the view's height
        // plus 63, which places the popup above the tapped reply. For a view 40 high, y is -103
        // before scaling.
        popupWindow.showAsDropDown(view, SystemUtils.getSmartScaleWidthPx(132), SystemUtils.getSmartScaleHeightPx((view.getHeight() + 63) * -1));
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteComment(dynamic_id, comment_id, groupPos, childPos);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Deletes a reply on the server and, on state 0, removes it from its parent's son_list.
     * groupPos is taken to include the header row, so subtracting the wrapper's header count gives
     * the index in data: with one header, groupPos 3 gives data index 2. childPos indexes
     * son_list.
     */
    private void deleteComment(final String dynamic_id, final String comment_id, final int groupPos, final int childPos) {
        RetrofitUtils.getIMGoldBird().delComment(dynamic_id, comment_id).enqueue(new Callback<CommonBackCode>() {


            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                CommonBackCode body = response.body();
                if (body != null && body.getState() == 0) {
                    Toast.makeText(PostDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    data.get(groupPos - mHeaderAndFooterWrapper.getHeadersCount()).getSon_list().remove(childPos);
                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {

            }

        });
    }

    /**
     * Every bar view sends its clicks to onClick. The like and collect boxes and their surrounding
     * areas are registered separately, and onClick tells them apart.
     */
    private void setListener() {
        back_rl.setOnClickListener(this);
        comment_root.setOnClickListener(this);
        likeCb.setOnClickListener(this);
        likeRoot.setOnClickListener(this);
        collectCb.setOnClickListener(this);
        collectRoot.setOnClickListener(this);
        share_root.setOnClickListener(this);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts again from page 1 and clears the no-more-data flag set by
                // load-more, so paging can run again after a refresh.
                page = 1;
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);   //恢复没有数据的状态
                loadData();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more fetches the next page while page is below totalPage. At the last page
                // it ends the indicator and marks that there is no more data; for example, with
                // page 2 and totalPage 2 no request is sent.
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
            // The back bar returns the bean under result code 1008, so the caller can pick up
            // changed like and collect counts. The back key does the same.
            case R.id.common_bar_back: {
                Intent intent = new Intent();
                intent.putExtra("community_post_detail", dynamic_bean);
                setResult(1008, intent);
                finish();
            }
            break;
            case R.id.community_user_operate_comment_root: {
                // A top-level comment sends only dynamic_id, with no parent_id or ruser_id, which
                // sets it apart from the replies sent from the list rows.
                Map<String, String> map = new HashMap<>();
                map.put("dynamic_id", dynamic_bean.getDynamic_id() + "");
                ShowEmotionDialogUtils.showCommontDialog(PostDetailActivity.this, map, "  评论" + dynamic_bean.getNickname() + ":", new ShowEmotionDialogUtils.OnSendSucceedListener() {
                    @Override
                    public void onSendSucceedListener(AddCommentBackCode addCommentBackCode) {
                        if (addCommentBackCode.getState() == 0 && addCommentBackCode.getData() != null) {
                            // The no-data footer is hidden when the first comment goes into an
                            // empty list.
                            if(data.size() == 0 && mHeaderAndFooterWrapper != null && footerView != null){
                                footerView.setVisibility(View.GONE);
                            }
                            CommentBean.DataBean.ListBean listBean = new CommentBean.DataBean.ListBean();
                            listBean.setComment_id(addCommentBackCode.getData().getComment_id());
                            listBean.setContent(addCommentBackCode.getData().getContent());
                            listBean.setNickname(addCommentBackCode.getData().getNickname());
                            listBean.setRnickname(addCommentBackCode.getData().getRnickname());
                            listBean.setAvatar(addCommentBackCode.getData().getAvatar());
                            listBean.setCreate_time(addCommentBackCode.getData().getCreate_time());
                            listBean.setRnickname(addCommentBackCode.getData().getRnickname());
                            listBean.setUser_id(addCommentBackCode.getData().getUser_id());
                            listBean.setParent_id(addCommentBackCode.getData().getParent_id());
                            listBean.setDynamic_id(addCommentBackCode.getData().getDynamic_id());
                            listBean.setRuser_id(addCommentBackCode.getData().getRuser_id());
                            // The new comment is appended to the end of data whatever page is
                            // loaded, and it stays there until the next refresh reloads page 1.
                            data.add(listBean);
                            adapter.notifyDataSetChanged();
                            // While there is one header, the inner adapter's item count equals the
                            // last wrapper position. With 3 comments, the wrapper rows are 0 to 3,
                            // and the list scrolls to row 3.
                            rv.scrollToPosition(adapter.getItemCount());
                        }
                    }
                });
            }
            break;
            // A tap on the area around the box flips the box by hand and falls through to the
            // box's own case, because a tap on the CheckBox itself has already toggled it. Both
            // paths reach the request with the box in its new state.
            case R.id.community_operate_collect_root:
                collectCb.setChecked(collectCb.isChecked() ? false : true);
            case R.id.community_user_operate_collect_cb:
                collectRequest();
                break;
            case R.id.community_operate_like_root:
                likeCb.setChecked(likeCb.isChecked() ? false : true);
            case R.id.community_user_operate_dianzan_cb:
                // The like case checks for a bean before sending; the collect case above sends
                // without that check.
                if (dynamic_bean != null) {
                    likeRequest();
                }
                break;
            case R.id.community_operate_share_root:
                // Share opens the panel only when the post had a non-empty link.
                if (!shareUrl.isEmpty()) {
                    //弹出分享
                    ToastShare();
                }
                break;
        }
    }

    /**
     * 点赞
     */
    private long beforeClickTime = 0;

    /**
     * Debounced like toggle. The count shown is changed at once, but the request waits 500 ms.
     * Each click stamps beforeClickTime, so a timer whose click was followed by a newer one within
     * 500 ms sees less than 500 ms elapsed and sends nothing. For example, taps at 0 ms and 300 ms
     * give one check at 500 ms (500 − 300 = 200, skipped) and one at 800 ms (500, checked), which
     * sends only if the box then differs from the like the server holds.
     */
    private void likeRequest() {
        // beginState is whether the server holds this user's like (zan_id set).
        final boolean beginState;
        if (dynamic_bean.getZan_id() != null && dynamic_bean.getZan_id().length() > 0) {
            beginState = true;
        } else {
            beginState = false;
        }
        beforeClickTime = System.currentTimeMillis();

        // The count is updated from the text now shown, not from the bean, and the label text
        // stands for zero. Checking from the label shows 1, and unchecking from 1 brings the label
        // back; for example, 4 shown with the box just checked gives 5.
        String likeStr = likeNum.getText().toString();

        if (likeCb.isChecked()) {
            if (likeStr.equals(getString(R.string.like))) {
                likeNum.setText("1");
            } else {
                int num = Integer.parseInt(likeStr) + 1;
                likeNum.setText(num + "");
            }
        } else {
            if (!likeStr.equals(getString(R.string.like))) {
                int num = Integer.parseInt(likeStr) - 1;
                if (num == 0) {
                    likeNum.setText(getString(R.string.like));
                } else {
                    likeNum.setText(num + "");
                }
            }
        }


        // Each click schedules its own one-shot check 500 ms later. beginState is captured when
        // the click happens, so every check compares against the server's state as it was at that
        // click.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The request goes out only if no newer click came within 500 ms and the box no
                // longer shows the server's state, so taps that bring the box back send nothing.
                if (System.currentTimeMillis() - beforeClickTime >= 500) {   //如果从上次点击事件到现在过了500ms
                    if (beginState) {
                        if (!likeCb.isChecked()) {
                            like();
                        }
                    } else {
                        if (likeCb.isChecked()) {
                            like();
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Sends a like toggle for the post, and the reply says which way it went. A reply message
     * equal to the cancel-like text clears the box; any other successful reply sets the box. The
     * shown number is then rebuilt from the bean, which replaces the count shown by likeRequest.
     */
    private void like() {
        RetrofitUtils.getIMGoldBird().like(dynamic_bean.getDynamic_id()).enqueue(new Callback<LikeBackCode>() {
            @Override
            public void onResponse(Call<LikeBackCode> call, Response<LikeBackCode> response) {
                LikeBackCode body = response.body();
                if (body != null && body.getState() == 0) {
                    if (body.getMessage().equals("取消赞成功")) {
                        likeCb.setChecked(false);
                        // The bean's count and zan_id change only when its state actually flips;
                        // otherwise the current count is shown again. For example, zan_num 5 with
                        // zan_id set and an un-like reply shows 4, sets the bean to 4 and clears
                        // zan_id.
                        if (dynamic_bean.getZan_id() != null && dynamic_bean.getZan_id().length() > 0) {
                            likeNum.setText(dynamic_bean.getZan_num() - 1 == 0 ? "点赞" : (dynamic_bean.getZan_num() - 1) + "");
                            dynamic_bean.setZan_num(dynamic_bean.getZan_num() - 1);
                            dynamic_bean.setZan_id(null);
                        } else {
                            likeNum.setText(dynamic_bean.getZan_num() == 0 ? "点赞" : dynamic_bean.getZan_num() + "");
                        }
                    } else {
                        likeCb.setChecked(true);
                        if (dynamic_bean.getZan_id() != null && dynamic_bean.getZan_id().length() > 0) {
                            likeNum.setText(dynamic_bean.getZan_num() == 0 ? "点赞" : dynamic_bean.getZan_num() + "");
                        } else {
                            likeNum.setText((dynamic_bean.getZan_num() + 1) + "");
                            dynamic_bean.setZan_num(dynamic_bean.getZan_num() + 1);
                            // The new zan_id comes from the reply data, so a later tap on this
                            // screen takes the server as holding the like.
                            dynamic_bean.setZan_id(body.getData().getZan_id());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LikeBackCode> call, Throwable t) {

            }
        });
    }

    private long collectBeforeClickTime = 0;

    /**
     * 收藏
     */
    private void collectRequest() {
        // Same debounce as likeRequest, using collectBeforeClickTime and a 500 ms timer; beginState
        // is whether the server holds this user's collect (collect_id set).
        final boolean beginState;
        if (dynamic_bean.getCollect_id() != null && dynamic_bean.getCollect_id().length() > 0) {
            beginState = true;
        } else {
            beginState = false;
        }
        collectBeforeClickTime = System.currentTimeMillis();


        // Updates the count in the same way as likeRequest, with the collect label standing for
        // zero.
        String collecStr = collectNum.getText().toString();

        if (collectCb.isChecked()) {
            if (collecStr.equals(getString(R.string.collect))) {
                collectNum.setText("1");
            } else {
                int num = Integer.parseInt(collecStr) + 1;
                collectNum.setText(num + "");
            }
        } else {
            if (!collecStr.equals(getString(R.string.collect))) {
                int num = Integer.parseInt(collecStr) - 1;
                if (num == 0) {
                    collectNum.setText(getString(R.string.collect));
                } else {
                    collectNum.setText(num + "");
                }
            }
        }


        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // As in likeRequest, only the last click in a burst passes this test, and it sends
                // only if the box differs from the collect state the server held at that click.
                if (System.currentTimeMillis() - collectBeforeClickTime >= 500) {   //如果从上次点击事件到现在过了500ms
                    if (beginState) {
                        if (!collectCb.isChecked()) {
                            collect();
                        }
                    } else {
                        if (collectCb.isChecked()) {
                            collect();
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Mirrors like() for collect_num and collect_id and keys on the cancel-collect message. For
     * example, collect_num 0 with no collect_id and a collect reply shows 1, sets the bean to 1
     * and stores the server's collect_id.
     */
    private void collect() {
        RetrofitUtils.getIMGoldBird().collect(dynamic_bean.getDynamic_id()).enqueue(new Callback<CollectBackCode>() {
            @Override
            public void onResponse(Call<CollectBackCode> call, Response<CollectBackCode> response) {
                CollectBackCode body = response.body();
                if (body != null && body.getState() == 0) {
                    if (body.getMessage().equals("取消收藏成功")) {
                        collectCb.setChecked(false);
                        if (dynamic_bean.getCollect_id() != null && dynamic_bean.getCollect_id().length() > 0) {
                            collectNum.setText(dynamic_bean.getCollect_num() - 1 == 0 ? "收藏" : (dynamic_bean.getCollect_num() - 1) + "");
                            dynamic_bean.setCollect_num(dynamic_bean.getCollect_num() - 1);
                            dynamic_bean.setCollect_id(null);
                        } else {
                            collectNum.setText(dynamic_bean.getCollect_num() == 0 ? "收藏" : dynamic_bean.getCollect_num() + "");
                        }
                    } else {
                        collectCb.setChecked(true);
                        if (dynamic_bean.getCollect_id() != null && dynamic_bean.getCollect_id().length() > 0) {
                            collectNum.setText(dynamic_bean.getCollect_num() == 0 ? "收藏" : dynamic_bean.getCollect_num() + "");
                        } else {
                            collectNum.setText((dynamic_bean.getCollect_num() + 1) + "");
                            dynamic_bean.setCollect_num(dynamic_bean.getCollect_num() + 1);
                            dynamic_bean.setCollect_id(body.getData().getCollect_id());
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
     * Each time the panel opens, it sets up the QQ, Weibo and WeChat share objects before showing
     * itself at the bottom over a dimmed window. Every share target dismisses the panel after
     * starting its share.
     */
    private void ToastShare() {
        initQqShare();
        initWbShare();
        initWechatShare();
        View contentView = LayoutInflater.from(PostDetailActivity.this).inflate(R.layout.share_commodity_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(PostDetailActivity.this, contentView, R.id.share_commodity_root);
        // The panel is anchored to the comment list view, with no x or y offset from the bottom
        // edge.
        popupWindow.showAtLocation((View) findViewById(R.id.post_detail_recyclerview), Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(PostDetailActivity.this, popupWindow);
        LinearLayout wechat_friend_root = (LinearLayout) contentView.findViewById(R.id.share_wechat_friend_root);
        LinearLayout sina_wb_root = (LinearLayout) contentView.findViewById(R.id.share_sina_wb_root);
        LinearLayout qq_root = (LinearLayout) contentView.findViewById(R.id.share_qq_root);
        LinearLayout friend_circle_root = (LinearLayout) contentView.findViewById(R.id.share_wechat_friend_circle_root);
        ImageView close_iv = (ImageView) contentView.findViewById(R.id.share_commodity_close);

        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        wechat_friend_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene1);
                popupWindow.dismiss();
            }
        });

        friend_circle_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene2);
                popupWindow.dismiss();
            }
        });

        sina_wb_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWb();
                popupWindow.dismiss();
            }
        });

        qq_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQQ(v);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sets a listener on view that opens UserIssueActivity with user_id as an int extra, replacing
     * any click listener the view had.
     */
    private void skipUserIssueActivity(View view, final int user_id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, UserIssueActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only when repeatCount is 0 means a held back key finishes the screen once, with
        // the same result code and bean as the back bar.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("community_post_detail", dynamic_bean);
            setResult(1008, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 分享微博
     */
    private TextObject getTextObj() {
        // The Weibo text is a fixed phrase followed by shareUrl; the title and the action link are
        // fixed values.
        TextObject textObject = new TextObject();
        textObject.text = "分享了一条动态" + shareUrl;
        textObject.title = "示例应用";
        textObject.actionUrl = "http://www.baidu.com";
        return textObject;
    }

    // 1.首先分享微博要创建WbShareHandler对象并调用WbSdk.install()进行SDK注册：

    private void initWbShare() {
        // Registers the Weibo SDK and creates a new handler and callback each time the panel
        // opens. onNewIntent later hands share results to this callback.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://203.0.113.10", ""));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareWbListener = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                Toast.makeText(PostDetailActivity.this, "分享到微博成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbShareCancel() {
                Toast.makeText(PostDetailActivity.this, "取消分享到微博", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbShareFail() {
                Toast.makeText(PostDetailActivity.this, "分享到微博失败", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Both stay null until initWbShare runs the first time the share panel opens.
     */
    private WbShareHandler shareHandler;
    private WbShareCallback shareWbListener;

    // 2.调用WbShareHandler的shareMessage()方法进行分享：

    private void shareToWb() {
        // Builds a text-only Weibo message from getTextObj and passes it to the handler from
        // initWbShare.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 分享QQ
     */
    private Tencent mTencent;

    private IUiListener shareQqListener;

    private void initQqShare() {
        // Creates a new Tencent instance and listener each time the panel opens. onActivityResult
        // passes QQ's result to shareQqListener, which shows one of three toasts.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        shareQqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(PostDetailActivity.this, "分享到QQ成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(PostDetailActivity.this, "分享到QQ失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(PostDetailActivity.this, "取消分享到QQ", Toast.LENGTH_SHORT).show();
            }
        };
    }

    // shareToQQ方法调用
    public void shareToQQ(View view) {
        // Builds a QQ share bundle: the link is shareUrl, and the summary is the post content, or
        // empty when there is no bean. The view argument is not read.
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", shareUrl);
        bundle.putString("title", "分享了一条动态");
        bundle.putString("imageUrl", "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg");
        bundle.putString("summary", dynamic_bean != null ? dynamic_bean.getContent() : "");
        bundle.putString("appName", "??代替返回");
        mTencent.shareToQQ(this, bundle, shareQqListener);
    }

    /**
     * 分享微信
     */
    private IWXAPI wxApi;
    /**
     * These scene values are the WeChat SDK's chat and Moments targets, which the two panel
     * buttons choose between.
     */
    private int mTargetScene1 = SendMessageToWX.Req.WXSceneSession;
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;

    private void initWechatShare() {
        // A new API object is created for each panel opening and used by shareToWechat.
        wxApi = WXAPIFactory.createWXAPI(PostDetailActivity.this, "YOUR_WECHAT_APP_ID");
    }

    //targetScene是设置分享到的位置，有两个 WXSceneSession是聊天界面,WXSceneTimeline朋友圈
    private void shareToWechat(int targetScene) {
        // Shares shareUrl as a web page card. The description is the post content, or a fixed app
        // name when there is no bean.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "分享了一条动态";
        msg.description = dynamic_bean != null ? dynamic_bean.getContent() : "示例应用";
        // The app logo is decoded from resources and converted to bytes to serve as the card's
        // thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
        msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" followed by the current time in milliseconds, which
        // gives each request its own tag.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = targetScene;
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // When the type is null, the tag is only the millisecond time; otherwise the type is used
        // as a prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns share results as a new intent, and they go to the callback built in
        // initWbShare. shareHandler is assigned only there, when the share panel opens.
        shareHandler.doResultIntent(intent, shareWbListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ returns its share result through onActivityResult, and Tencent.onActivityResultData
        // passes it on to shareQqListener.
        Tencent.onActivityResultData(requestCode,resultCode,data,shareQqListener);

    }
}
