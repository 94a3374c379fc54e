/*
 * Shows the home screen: a spacer sized by SystemUtils.getStatusHeight, a title bar, the saved
 * balance, three achievement figures and a three-column grid of six function entries. onCreate
 * fills the menu once. onViewCreated binds the views, builds the grid, shows the saved balance and
 * requests achievement data. A successful reply saves the new balance through SharedUtils and then
 * refreshes the balance and figures. Each function code indexes both FUNCTION_NAMES and
 * FUNCTION_PAGES, so the codes and both arrays must stay aligned.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.AchievementBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.HomeListBean;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页：余额、我的业绩，以及订单、下级订单、报表和代理功能的菜单
 */
public class HomeFragment extends Fragment {
    /**
     * Codes are array indexes: code 2, for example, picks R.string.report_forms and ChartActivity.
     * A new function needs the next index in both arrays, or the lookup mismatches or goes out of
     * bounds.
     */
    private static final int FUNCTION_MY_ORDER = 0;
    private static final int FUNCTION_LOWER_ORDER = 1;
    private static final int FUNCTION_REPORT_FORMS = 2;
    private static final int FUNCTION_AGENT_JOIN = 3;
    private static final int FUNCTION_AGENT_UPGRADE = 4;
    private static final int FUNCTION_AGENT_PRICE = 5;
    //菜单文字，下标为功能码
    private static final int[] FUNCTION_NAMES = {R.string.my_order, R.string.lower_order, R.string.report_forms,
            R.string.dailijiameng, R.string.agent_upgrade, R.string.agent_price};
    private static final Class[] FUNCTION_PAGES = {MyOrderActivity.class, LowerOrderActivity.class, ChartActivity.class,
            AgentJoinActivity.class, AgentUpActivity.class, AgentPriceActivity.class};

    /**
     * Filled in onCreate, not onViewCreated, so a recreated view reuses the same six items instead
     * of adding them a second time.
     */
    private final List<HomeListBean> menu = new ArrayList<>();
    /**
     * These views stay null until onViewCreated runs, which is why setBalance and the reply
     * handler check them before writing.
     */
    private TextView balance_tv;
    private TextView month_amount_tv;
    private TextView month_orders_tv;
    private TextView total_amount_tv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With three columns, insertion order sets the layout: codes 0 to 2 fill the first row and
        // codes 3 to 5 the second.
        menu.add(new HomeListBean(R.drawable.home_menu_my_order, FUNCTION_MY_ORDER));
        menu.add(new HomeListBean(R.drawable.home_menu_lower_order, FUNCTION_LOWER_ORDER));
        menu.add(new HomeListBean(R.drawable.home_menu_report_forms, FUNCTION_REPORT_FORMS));
        menu.add(new HomeListBean(R.drawable.home_menu_agent_join, FUNCTION_AGENT_JOIN));
        menu.add(new HomeListBean(R.drawable.home_menu_agent_upgrade, FUNCTION_AGENT_UPGRADE));
        menu.add(new HomeListBean(R.drawable.home_menu_agent_price, FUNCTION_AGENT_PRICE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View stateView = view.findViewById(R.id.home_state_view);
        stateView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusHeight(getContext())));
        // Below Lollipop the spacer is hidden, so it takes no space.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stateView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.common_bar_back).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.common_bar_title)).setText(R.string.home);
        balance_tv = view.findViewById(R.id.home_balance_tv);
        month_amount_tv = view.findViewById(R.id.home_month_amount_tv);
        month_orders_tv = view.findViewById(R.id.home_month_orders_tv);
        total_amount_tv = view.findViewById(R.id.home_total_amount_tv);
        initMenu((RecyclerView) view.findViewById(R.id.home_menu_recyclerview));
        // The saved balance shows at once, and the reply to loadData overwrites it later.
        setBalance();
        loadData();
    }

    private void initMenu(RecyclerView rv) {
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv.setAdapter(new CommonAdapter<HomeListBean>(getContext(), R.layout.home_menu_item_layout, menu) {
            @Override
            protected void convert(ViewHolder holder, final HomeListBean bean, int position) {
                holder.setImageResource(R.id.home_menu_item_image, bean.getDrawable_resid());
                // The label is looked up by function code, not by position, so reordering the menu
                // keeps each name with its own entry.
                holder.setText(R.id.home_menu_item_name, getString(FUNCTION_NAMES[bean.getFunction()]));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the lower-order screen marks every message in the "admin_Order"
                        // conversation as read; a null conversation is skipped.
                        if (bean.getFunction() == FUNCTION_LOWER_ORDER) {
                            //下级订单的消息看过了，首页角标清零
                            EMConversation orderConversation = EMClient.getInstance().chatManager().getConversation("admin_Order");
                            if (orderConversation != null) {
                                orderConversation.markAllMessagesAsRead();
                            }
                        }
                        startActivity(new Intent(getContext(), FUNCTION_PAGES[bean.getFunction()]));
                    }
                });
            }
        });
    }

    /**
     * 显示本地保存的余额；页面还没创建时不做任何事
     */
    public void setBalance() {
        // Reads only SharedUtils, so a new balance must be saved there before this is called.
        if (balance_tv != null) {
            balance_tv.setText(SharedUtils.getBalance());
        }
    }

    /**
     * 请求我的业绩，并保存、显示其中的余额
     */
    public void loadData() {
        RetrofitUtils.getIMGoldBird().getAchievementData().enqueue(new Callback<AchievementBean>() {
            @Override
            public void onResponse(Call<AchievementBean> call, Response<AchievementBean> response) {
                AchievementBean body = response.body();
                // Only a non-null body with state 0 and non-null data is applied. Anything else,
                // including an HTTP error whose body is null, leaves the screen as it was.
                if (body != null && body.getState() == 0 && body.getData() != null) {
                    // Saved before setBalance runs, because setBalance reads the value back from
                    // SharedUtils rather than from the reply.
                    SharedUtils.saveBalance(body.getData().getBalance());
                    setBalance();
                    // The three figure views are assigned together in onViewCreated, so checking
                    // one of them covers all three.
                    if (month_amount_tv != null) {
                        month_amount_tv.setText(body.getData().getMonth_amount());
                        month_orders_tv.setText(body.getData().getMonth_orders());
                        total_amount_tv.setText(body.getData().getTotal_amount());
                    }
                }
            }

            @Override
            public void onFailure(Call<AchievementBean> call, Throwable t) {
            }
        });
    }
}
