/*
 * Shows contacts as groups with child rows in an ExpandableListView, topped by a header row that
 * summarises unread messages from the "admin" chat conversation. On view creation the shared
 * groupArray/childArray lists are filled first from the ACache entry "contact_list" and then from
 * a Retrofit request, which refills both lists and rewrites the cache when the server state is 0.
 * The adapter is built in onCreate around those same list objects, so every reload clears and
 * refills them rather than replacing them. Pull-to-refresh repeats the request. While resumed, a
 * message listener recomputes the unread count and header text, and onPause removes that listener.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.contacts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.adapter.MyExpandableAdapter;
import com.quaveno.lzl.mgoldenbird.bean.entity.ContactBean;
import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.utils.ACache;
import com.quaveno.lzl.mgoldenbird.utils.Constant;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;
import com.quaveno.lzl.mgoldenbird.utils.PopupUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout back_rl;

    private ExpandableListView expandableListView;

    private ACache aCache;

    /**
     * Parallel lists: childArray.get(i) holds the child rows of groupArray.get(i), so both must
     * always be cleared and appended together to stay index-aligned.
     */
    private List<ContactBean.DataBean.ItemsBean> groupArray;
    private List<List<ContactBean.DataBean.ItemsBean.ListBean>> childArray;

    private SmartRefreshLayout refresh;

    private MyExpandableAdapter adapter;

    private RelativeLayout message_root;
    private TextView message_count;
    private TextView message_content;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aCache = ACache.get(getContext());

        groupArray = new ArrayList<>();
        childArray = new ArrayList<>();

        // The adapter is created before any view exists and keeps these two list references; later
        // loads must mutate the lists and then call notifyDataSetChanged.
        adapter = new MyExpandableAdapter(getActivity(), groupArray, childArray);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initView finds expandableListView and refresh, initExpandableLv needs
        // them and creates message_root, and setListener needs message_root.
        initView(view);

        initExpandableLv();

        // Cached contacts are shown at once and stay until the network response replaces them.
        readCacheData();
        LoadData();

        setListener();
    }

    private void initView(View view) {

        View stateView = view.findViewById(R.id.contacts_state_view);
        // The spacer is given the status bar height reported by SystemUtils, and on API levels
        // below Lollipop it is hidden instead.
        stateView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusHeight(getContext())));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stateView.setVisibility(View.GONE);
        }

        back_rl = view.findViewById(R.id.common_bar_back);
        back_rl.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.common_bar_title)).setText(R.string.contact);

        expandableListView = view.findViewById(R.id.contacts_expandablelistview);

        refresh = view.findViewById(R.id.contacts_refresh);
    }

    private void readCacheData() {
        // Reads the snapshot LoadData stores under the same key; null when nothing has been cached
        // yet.
        ContactBean contactBean = (ContactBean) aCache.getAsObject("contact_list");

        if (contactBean != null) {
            // Only snapshots with state 0 are used; both lists are cleared first so a reload never
            // appends to old rows.
            if (contactBean.getState() == 0) {
                groupArray.clear();
                childArray.clear();

                // Each item becomes one group and its getList() becomes that group's children.
                for (int i = 0; i < contactBean.getData().getItems().size(); i++) {
                    addInfo(contactBean.getData().getItems().get(i), contactBean.getData().getItems().get(i).getList());
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    public void LoadData() {

        // Asynchronous call; Retrofit on Android delivers these callbacks on the main thread, so
        // views can be updated directly.
        RetrofitUtils.getIMGoldBird().getContactList().enqueue(new Callback<ContactBean>() {
            @Override
            public void onResponse(Call<ContactBean> call, Response<ContactBean> response) {
                ContactBean contactBean = response.body();

                if (contactBean != null) {
                    if (contactBean.getState() == 0) {
                        // Only successful responses are cached, so readCacheData never restores an
                        // error response.
                        aCache.put("contact_list", contactBean);

                        groupArray.clear();
                        childArray.clear();

                        for (int i = 0; i < contactBean.getData().getItems().size(); i++) {
                            addInfo(contactBean.getData().getItems().get(i), contactBean.getData().getItems().get(i).getList());
                        }

                        adapter.notifyDataSetChanged();
                    } else if (contactBean.getState() == Constant.LOGIN_DATE_CODE && isAdded()) {
                        EMClient.getInstance().logout(true);
                        PopupUtils.popupDialog(getContext(), expandableListView, "登录过期", "是否重新登录？", "退出", "重新登录", new PopupUtils.OnConfirmClickListener() {
                            @Override
                            public void onConfirmClickListener() {
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }, new PopupUtils.OnCancleClickListener() {
                            @Override
                            public void onCancleClickListener() {
                                SharedUtils.saveLoginKey("");
                                getActivity().finish();
                            }
                        });
                    }
                }

                // Reached for every delivered response, including a null body or an unrecognised
                // state, so the refresh header always stops spinning in its success state.
                refresh.finishRefresh(true);
            }

            @Override
            public void onFailure(Call<ContactBean> call, Throwable t) {
                // A failure after the fragment has left its screen has nothing to show.
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showShort(getContext(), getString(R.string.no_internet_toast));
                // A network failure ends the refresh in its failed state after the toast.
                refresh.finishRefresh(false);
            }
        });
    }

    /**
     * add the information for Expandlistview
     */
    private void addInfo(ContactBean.DataBean.ItemsBean group, List<ContactBean.DataBean.ItemsBean.ListBean> child) {
        // The child list must be non-null; its elements are copied one by one into a new list,
        // which is then stored at the same index as the group.
        groupArray.add(group);

        List<ContactBean.DataBean.ItemsBean.ListBean> childItem = new ArrayList<>();
        for (int i = 0; i < child.size(); i++) {
            childItem.add(child.get(i));
        }

        childArray.add(childItem);
    }

    private void initExpandableLv() {
        // Removes the default expand/collapse arrow from group rows.
        expandableListView.setGroupIndicator(null);

        // The header holds the message summary row; the three views found here are the ones
        // setMessageCount updates.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.expandable_listview_head_layout, null);

        message_root = headerView.findViewById(R.id.expandable_listview_head_message_root);
        message_count = headerView.findViewById(R.id.expandable_listview_head_message_number);
        message_content = headerView.findViewById(R.id.expandable_listview_head_message_title);

        // The header is added before setAdapter, which older Android versions require for list
        // headers.
        expandableListView.addHeaderView(headerView);

        expandableListView.setAdapter(adapter);
    }

    private void setListener() {
        message_root.setOnClickListener(this);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // Resets the footer state before reloading so a refreshed list is not stuck
                // showing "no more data".
                refresh.finishLoadMore(true);
                refresh.setNoMoreData(false);

                LoadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expandable_listview_head_message_root:
                Intent intent = new Intent(getContext(), MessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Requires the host to be MainActivity. A positive count shows the badge, passes the count to
     * the activity with 1 as the second argument, and builds a summary from the conversation's
     * last message according to its "MbirdMessageType" attribute.
     */
    public void setMessageCount(int messageCount) {
        MainActivity activity = (MainActivity) getActivity();

        if (messageCount > 0) {
            message_count.setText("" + messageCount);
            message_count.setVisibility(View.VISIBLE);
            activity.setMessageNumber(messageCount, 1);

            EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin");
            EMMessage lastMessage = conversation.getLastMessage();

            String content = getString(R.string.no_message);
            // The type is read from the message's extension attributes; any value not handled
            // below leaves the no_message text.
            String type = (String) lastMessage.ext().get("MbirdMessageType");

            // A null type is mapped to "" because switching on a null String throws
            // NullPointerException.
            switch (type != null ? type : "") {
                case "APP_SystemMessage":
                    EMTextMessageBody body = (EMTextMessageBody) lastMessage.getBody();
                    content = "[系统消息]" + body.getMessage();
                    break;
                case "Member_UpLevel":
                    String name = (String) lastMessage.ext().get("name");
                    // String.valueOf accepts whatever object type the attribute holds (null
                    // becomes "null"); the result is turned into a grade name by
                    // MBirdUtils.getGradeNameByCode.
                    String new_level = String.valueOf(lastMessage.ext().get("new_level"));
                    String user_level = MBirdUtils.getGradeNameByCode("" + new_level);

                    // For example, name "A" with new_level 3 gives the upgrade prefix, then "A"
                    // quoted, then the grade name for "3" quoted, then the level suffix.
                    content = "[代理升级]\"" + name + "\"请求升级成为\"" + user_level + "\"级别代理";
                    break;
                case "Member_Join":
                    String name2 = (String) lastMessage.ext().get("name");
                    String user_level_id = String.valueOf(lastMessage.ext().get("user_level_id"));
                    String user_level2 = MBirdUtils.getGradeNameByCode("" + user_level_id);

                    content = "[代理加盟]\"" + name2 + "\"申请成为\"" + user_level2 + "\"级别代理";
                    break;
                default:
                    break;
            }

            message_content.setText(content);
        } else {
            // Zero or a negative count hides the badge, resets the summary text and reports 0 to
            // the activity.
            message_count.setVisibility(View.GONE);
            message_content.setText(getString(R.string.no_message));
            activity.setMessageNumber(0, 1);
        }
    }

    /**
     * Only new messages change the header; the other callbacks are deliberately empty.
     */
    private EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // getMessageCount updates views, so the work is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMessageCount();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.e("1234567", "onResume: ");
        // The listener is registered in onResume and removed in onPause, so live updates happen
        // only while this fragment is resumed.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);

        // Recounts at once because messages may have arrived while the listener was removed.
        getMessageCount();

    }

    private void getMessageCount() {

        // When no conversation with "admin" exists, getConversation returns null and the count is
        // treated as zero.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin");

        if (conversation != null) {
            int msgCount = conversation.getUnreadMsgCount();
            setMessageCount(msgCount);
        } else {
            setMessageCount(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }
}
