/*
 * Lists messages from the "admin" conversation, newest first, in a RecyclerView, paging through
 * the local chat database. loadData uses msgId as a cursor with pageSize 10; pull-to-refresh
 * resets the cursor and isLast, and load-more continues until a page comes back shorter than
 * pageSize. Each row is rendered by its "MbirdMessageType" attribute. System messages show their
 * text and are marked read when bound. Upgrade and join requests show applicant details and open
 * InviteRecordDetailActivity with request code 1015, and onActivityResult writes the returned
 * review state into the message at the returned index before rebinding that row.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.CommonItemDecoration;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.InviteRecordDetailActivity;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;

    private TextView title;

    private RecyclerView rv;

    private EMConversation conversation;

    /**
     * Paging cursor: the id of the oldest message loaded so far; null means the next load starts
     * from the newest message and replaces the list.
     */
    private String msgId;

    private int pageSize = 10;

    private List<EMMessage> data = new ArrayList<>();

    private SmartRefreshLayout refresh;

    /**
     * Set once a page comes back shorter than pageSize; load-more then stops querying the
     * database.
     */
    private boolean isLast = false;

    private CommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_layout);

        // May be null when no such conversation exists; loadData then only ends the refresh and
        // load-more states as failed.
        conversation = EMClient.getInstance().chatManager().getConversation("admin");

        initViews();

        initRv();

        loadData();

        setListener();
    }

    private void initViews() {
        back_rl = findViewById(R.id.common_bar_back);
        title = findViewById(R.id.common_bar_title);
        title.setText(R.string.message);

        rv = findViewById(R.id.message_recyclerview);

        refresh = findViewById(R.id.message_refresh);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(40, 40, 40, 0));

        adapter = new CommonAdapter<EMMessage>(this, R.layout.message_rv_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, EMMessage message, int position) {

                TextView messageType = holder.getView(R.id.message_rv_item_message_type);
                TextView tv1 = holder.getView(R.id.message_rv_item_tv_1);
                TextView tv2 = holder.getView(R.id.message_rv_item_tv_2);
                TextView tv3 = holder.getView(R.id.message_rv_item_tv_3);
                TextView tv4 = holder.getView(R.id.message_rv_item_tv_4);
                TextView timeTv = holder.getView(R.id.message_rv_item_message_time);
                // getMsgTime is in milliseconds and is divided by 1000 before formatting, e.g.
                // 12345678 ms becomes "12345".
                timeTv.setText(SystemUtils.getSimpleDateTime("" + message.getMsgTime() / 1000));
                final View isRead = holder.getView(R.id.message_rv_item_unread_message_point);

                // The dot reflects the message's unread flag at bind time.
                if (message.isUnread()) {
                    isRead.setVisibility(View.VISIBLE);
                } else {
                    isRead.setVisibility(View.GONE);
                }

                TextView systemMessage = holder.getView(R.id.message_rv_item_system_message);
                RelativeLayout otherMessageRoot = holder.getView(R.id.message_rv_item_other);

                // Rows are recycled, so each case must set the visibility of both systemMessage
                // and otherMessageRoot itself.
                final String type = (String) message.ext().get("MbirdMessageType");

                // Only upgrade and join messages open a detail; a recycled row drops its old tap.
                holder.getConvertView().setOnClickListener(null);
                if (type != null) {
                    switch (type) {
                        case "APP_SystemMessage":
                            messageType.setText(R.string.system_message);
                            systemMessage.setVisibility(View.VISIBLE);
                            otherMessageRoot.setVisibility(View.GONE);

                            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                            systemMessage.setText(body.getMessage());

                            // System messages have no detail screen, so binding one marks it read.
                            conversation.markMessageAsRead(message.getMsgId());
                            break;
                        case "Member_UpLevel":
                            messageType.setText(R.string.agent_upgrade);

                            final String mobile = (String) message.ext().get("mobile");
                            final String name = (String) message.ext().get("name");

                            // String.valueOf lets the attribute be stored as a number or as a
                            // string; Integer.parseInt below expects its text to be numeric.
                            final String is_shenhe = String.valueOf(message.ext().get("is_shenhe"));
                            final String new_level = String.valueOf(message.ext().get("new_level"));

                            tv1.setText("申请人：" + name);
                            tv2.setText("手机号：" + mobile);
                            tv3.setText("新等级：" + MBirdUtils.getGradeNameByCode(new_level));
                            tv4.setText("审核状态：" + MBirdUtils.getInviteStateByCode(Integer.parseInt(is_shenhe)));

                            systemMessage.setVisibility(View.GONE);
                            otherMessageRoot.setVisibility(View.VISIBLE);

                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    conversation.markMessageAsRead(message.getMsgId());
                                    isRead.setVisibility(View.GONE);

                                    Intent intent = new Intent(MessageActivity.this, InviteRecordDetailActivity.class);
                                    // The review state is passed only when the level code is above
                                    // 2, otherwise -1; e.g. new_level "3" with is_shenhe "1" sends
                                    // 1, while new_level "2" sends -1.
                                    intent.putExtra("shenhe_state", Integer.parseInt(new_level) > 2 ? Integer.parseInt(is_shenhe) : -1);
                                    intent.putExtra("emmessage_object", message);
                                    // The bound position is sent along and comes back in the
                                    // result, so onActivityResult can update the same item in
                                    // data.
                                    intent.putExtra("message_click_index", position);
                                    startActivityForResult(intent, 1015);
                                }
                            });
                            break;
                        case "Member_Join":
                            messageType.setText(R.string.agent_invite_message);

                            String name1 = (String) message.ext().get("name");
                            String mobile1 = (String) message.ext().get("mobile");
                            final String user_level_id = String.valueOf(message.ext().get("user_level_id"));
                            final String is_shenhe1 = String.valueOf(message.ext().get("is_shenhe"));
                            String create_time = (String) message.ext().get("create_time");

                            tv1.setText("申请人：" + name1);
                            tv2.setText("手机号：" + mobile1);
                            tv3.setText("申请等级：" + MBirdUtils.getGradeNameByCode("" + user_level_id));
                            tv4.setText("审核状态：" + MBirdUtils.getInviteStateByCode(Integer.parseInt(is_shenhe1)));
                            // Join rows overwrite the formatted message time with the
                            // "create_time" attribute text.
                            timeTv.setText("" + create_time);

                            systemMessage.setVisibility(View.GONE);
                            otherMessageRoot.setVisibility(View.VISIBLE);

                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    conversation.markMessageAsRead(message.getMsgId());
                                    isRead.setVisibility(View.GONE);

                                    Intent intent = new Intent(MessageActivity.this, InviteRecordDetailActivity.class);
                                    intent.putExtra("shenhe_state", Integer.parseInt(user_level_id) > 2 ? Integer.parseInt(is_shenhe1) : -1);
                                    intent.putExtra("emmessage_object", message);
                                    intent.putExtra("message_click_index", position);
                                    startActivityForResult(intent, 1015);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        rv.setAdapter(adapter);
    }

    private void loadData() {

        if (conversation != null) {
            // Loads up to pageSize stored messages before msgId (from the newest when msgId is
            // null); they arrive in time order and are reversed so the newest comes first.
            List<EMMessage> messages = conversation.loadMoreMsgFromDB(msgId, pageSize);

            Collections.reverse(messages);

            // Only a first-page load (msgId null) clears the list; later pages are appended below.
            if (data != null && msgId == null) {
                data.clear();
            }

            // A short page marks the end, e.g. 7 messages with pageSize 10 sets isLast.
            if (messages.size() < pageSize) {
                isLast = true;
            }

            data.addAll(messages);
            // After the reverse, the last element is the oldest message, which becomes the next
            // cursor; an empty page keeps the previous cursor.
            if (!messages.isEmpty()) {
                msgId = messages.get(messages.size() - 1).getMsgId();
            }
            rv.getAdapter().notifyDataSetChanged();

            refresh.finishLoadMore(true);
            refresh.finishRefresh(true);
        } else {
            refresh.finishLoadMore(false);
            refresh.finishRefresh(false);
        }
    }

    private void setListener() {
        back_rl.setOnClickListener(this);

        refresh.setOnRefreshListener(new OnRefreshListener() { //下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // Clearing the cursor and isLast makes loadData treat this as a first page,
                // clearing the list and reading from the newest message again.
                msgId = null;

                isLast = false;

                refresh.finishLoadMore(true);
                // The refresh header is closed here, and loadData closes it again with its own
                // result.
                refresh.finishRefresh(false);

                loadData();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() { //上拉加载
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Once isLast is set, no database call is made and the footer switches to its
                // no-more-data state.
                if (!isLast) {
                    loadData();
                } else {
                    refresh.finishLoadMore(true);
                    refresh.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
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

        if (requestCode == 1015 && resultCode == RESULT_OK) {
            // Index -1 means the detail screen sent no index, and the result is ignored.
            int pos = data.getIntExtra("message_click_index", -1);

            int is_shenhe = data.getIntExtra("message_shenhe_state", 0);

            if (pos != -1) {
                // The review state is written into the message's attributes, which convert reads
                // again when notifyItemChanged rebinds the row.
                this.data.get(pos).setAttribute("is_shenhe", is_shenhe);
                adapter.notifyItemChanged(pos);
            }
        }
    }
}
