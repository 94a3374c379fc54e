/*
 * Shows a sales report screen: a line chart of monthly totals for a chosen year, plus two tables
 * switched by a radio group. One table lists goods sold in a chosen month, the other lists
 * per-year summaries. onCreate finds the views and seeds the chart with twelve x labels and one
 * zero point. It then attaches header-wrapped adapters over mMonthList and mYearList and starts
 * two asynchronous Retrofit requests keyed by the text of chart_month_select_tv ("yyyy-MM") and
 * chart_year_select_tv ("yyyy"). Those two text views are the shared selection state: the month
 * popup and the year dropdown rewrite them and call the load methods again, which refill the lists
 * in place. initFormsRv must run before the loads, because the callbacks call getAdapter() on both
 * recycler views.
 */
package com.quaveno.lzl.mgoldenbird.ui.view.home;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.github.mikephil.charting.charts.LineChart;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.MonthSalesBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.YearSalesBean;
import com.quaveno.lzl.mgoldenbird.ui.base.WhiteStatusBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.LineChartUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;
import com.quaveno.lzl.mgoldenbird.widget.CommonPopupWindow;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartActivity extends WhiteStatusBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private TextView title_tv;
    private LineChart lineChart;
    /**
     * X-axis labels "1" to "12", filled once by initLineChart and reused on every redraw.
     */
    private List<String> xValue = new ArrayList<>();
    /**
     * Y values for the chart, one per month shown; cleared and refilled by each successful year
     * response.
     */
    private List<Float> list = new ArrayList<>();
    private TextView month_select;
    private RadioGroup radioGroup;
    private RecyclerView mYearRv;
    private RecyclerView mMonthRv;
    /**
     * Rows of the year summary table; the year callback clears and refills this list rather than
     * reassigning it, then notifies the adapter.
     */
    private List<YearSalesBean.DataBean.YearListBean> mYearList = new ArrayList<>();
    /**
     * Rows of the month goods table; filled in place the same way by loadMonthData.
     */
    private List<MonthSalesBean.DataBean.ListBean> mMonthList = new ArrayList<>();
    private HeaderAndFooterWrapper monthHeaderAndFooterWrapper;
    private HeaderAndFooterWrapper yearHeaderAndFooterWrapper;
    private TextView chart_month_select_tv;
    private TextView chart_year_select_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_layout);
        initView();
        initLineChart();
        initFormsRv();
        loadMonthData();
        loadYearData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.white_bar_back);
        title_tv = findViewById(R.id.white_bar_title);
        title_tv.setText(R.string.report_forms);

        chart_year_select_tv = findViewById(R.id.chart_year_show);
        chart_month_select_tv = findViewById(R.id.chart_month_show);
        // Calendar.MONTH is zero-based, so 1 is added: for March, MONTH is 2, giving 3, which is
        // padded to "03"; October gives 10 and stays unpadded. The "yyyy-MM" string doubles as the
        // month request key.
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH) + 1;
        chart_month_select_tv.setText(year + "-" + (month > 9 ? month : "0" + month));
        chart_year_select_tv.setText(year + "");

        month_select = findViewById(R.id.chart_month_select);
        year_select = findViewById(R.id.chart_year_select);

        lineChart = findViewById(R.id.chart_linechart);
        radioGroup = findViewById(R.id.chart_radiogroup);
        my_chart_rb = findViewById(R.id.chart_radiobutton_1);
        // The scaled size is passed with COMPLEX_UNIT_PX because getSmartScaleWidthPx returns
        // pixels, not sp.
        my_chart_rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemUtils.getSmartScaleWidthPx(42));
        lower_chart_rb = findViewById(R.id.chart_radiobutton_2);
        lower_chart_rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemUtils.getSmartScaleWidthPx(42));
        under_line_1 = findViewById(R.id.chart_index_view_1);
        under_line_2 = findViewById(R.id.chart_index_view_2);
        mYearRv = findViewById(R.id.chart_year_forms_recyclerview);
        monthSaleRoot = findViewById(R.id.chart_month_forms_root);
        yearSaleRoot = findViewById(R.id.chart_year_forms_root);
        mMonthRv = findViewById(R.id.chart_month_forms_recyclerview);
    }

    private void loadMonthData() {
        // The request parameter is read back from the displayed text, so the label and the loaded
        // data always share one source.
        Call<MonthSalesBean> call = RetrofitUtils.getIMGoldBird().getMonthSalesChart(chart_month_select_tv.getText().toString());
        call.enqueue(new Callback<MonthSalesBean>() {
            @Override
            public void onResponse(Call<MonthSalesBean> call, Response<MonthSalesBean> response) {
                MonthSalesBean body = response.body();
                // Only state 0 is treated as success; any other state, a null body or onFailure
                // leaves the table as it was.
                if (null != body && body.getState() == 0) {
                    mMonthList.clear();
                    // An empty result is replaced by three dash rows (the same bean object added
                    // three times), so the table keeps a visible shape instead of showing only its
                    // header.
                    if (body.getData().getList().size() > 0) {
                        mMonthList.addAll(body.getData().getList());
                    } else {
                        MonthSalesBean.DataBean.ListBean listBean = new MonthSalesBean.DataBean.ListBean();
                        listBean.setGoods_name("—");
                        listBean.setGoods_num("—");
                        mMonthList.add(listBean);
                        mMonthList.add(listBean);
                        mMonthList.add(listBean);
                    }
                    // getAdapter() returns the HeaderAndFooterWrapper set in initFormsRv, which
                    // shifts positions by its header row.
                    mMonthRv.getAdapter().notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(Call<MonthSalesBean> call, Throwable t) {

            }
        });
    }

    private void loadYearData() {
        Call<YearSalesBean> call = RetrofitUtils.getIMGoldBird().getYearSalesChart(chart_year_select_tv.getText().toString());
        call.enqueue(new Callback<YearSalesBean>() {
            @Override
            public void onResponse(Call<YearSalesBean> call, Response<YearSalesBean> response) {
                YearSalesBean body = response.body();
                if (null != body && body.getState() == 0) {
                    list.clear();
                    List<YearSalesBean.DataBean.ListBean> listBeen = body.getData().getList();

                    GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
                    int year = gc.get(Calendar.YEAR);
                    // The selected year is parsed from the label; this code only ever sets that
                    // label to an integer year, so parseInt gets digits.
                    int selYear = Integer.parseInt(chart_year_select_tv.getText().toString());

                    // A past year plots every entry the server returned.
                    if (selYear < year) {
                        for (int i = 0; i < listBeen.size(); i++) {
                            list.add(Float.valueOf(listBeen.get(i).getTotal_amount()));
                        }
                    }
                    // For the current year, only the first month entries are plotted, so the line
                    // stops at the current month. For example, if MONTH is 4, month is 5 and
                    // indices 0 to 4 are read, which requires the list to hold at least that many
                    // entries.
                    if (selYear == year) {
                        int month = gc.get(Calendar.MONTH) + 1;
                        for (int i = 0; i < month; i++) {
                            list.add(Float.valueOf(listBeen.get(i).getTotal_amount()));
                        }
                    }
                    // A future year gets one zero point, matching the placeholder drawn before any
                    // data arrived.
                    if (selYear > year) {
                        list.add(0f);
                    }

                    // The chart is rebuilt with the unchanged labels and the new values; fewer
                    // values than labels leave the later months empty.
                    LineChartUtils.initLineChart(ChartActivity.this, lineChart, xValue, list
                            , R.color.color_52ADFE, R.color.color_D5F5FC);
                    mYearList.clear();
                    // The same response also refreshes the year summary table, so one request
                    // feeds both the chart and the table.
                    mYearList.addAll(body.getData().getYear_list());
                    mYearRv.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<YearSalesBean> call, Throwable t) {

            }
        });
    }
    private void initLineChart() {
        // The loop runs with i from 1 to 12, producing twelve labels.
        for (int i = 1; i < 13; i++) {
            xValue.add(i + "");
        }
        // A single zero point gives the chart something to draw before the first year response.
        list.add(0f);
        LineChartUtils.initLineChart(this, lineChart, xValue, list
                , R.color.color_52ADFE, R.color.color_D5F5FC);
    }

    private void initFormsRv() {
        mYearRv.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<YearSalesBean.DataBean.YearListBean> yearAdapter = new CommonAdapter<YearSalesBean.DataBean.YearListBean>(this
                , R.layout.chart_rv_item_layout, mYearList) {
            @Override
            protected void convert(ViewHolder holder, YearSalesBean.DataBean.YearListBean o, int position) {
                LinearLayout root = holder.getView(R.id.chart_rv_item_root);
                // Odd positions get a light background and even ones have it cleared. Clearing is
                // needed because row views are recycled, and a reused odd row would otherwise keep
                // its color.
                if (position % 2 == 1) {
                    root.setBackgroundColor(ContextCompat.getColor(ChartActivity.this, R.color.color_f0f8ff));
                } else {
                    root.setBackground(null);
                }
                holder.setText(R.id.chart_rv_item_year, o.getYear_times());
                holder.setText(R.id.chart_rv_item_sale_sum, o.getConfirm_amount());
                holder.setText(R.id.chart_rv_item_order_sum, o.getConfirm_orders());
            }
        };
        // The wrapper places an inflated header row above the items; it, not yearAdapter, is the
        // adapter that gets notified.
        yearHeaderAndFooterWrapper = new HeaderAndFooterWrapper(yearAdapter);
        View yearHeaderView = LayoutInflater.from(this).inflate(R.layout.chart_year_header_layout, mYearRv, false);
        yearHeaderAndFooterWrapper.addHeaderView(yearHeaderView);
        mYearRv.setAdapter(yearHeaderAndFooterWrapper);

        mMonthRv.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<MonthSalesBean.DataBean.ListBean> monthAdapter = new CommonAdapter<MonthSalesBean.DataBean.ListBean>(this
                , R.layout.chart_month_sales_rv_item_layout, mMonthList) {
            @Override
            protected void convert(ViewHolder holder, MonthSalesBean.DataBean.ListBean listBean, int position) {
                // Same alternating shading as the year rows, for the same recycling reason.
                LinearLayout root = holder.getView(R.id.chart_month_sales_rv_item_root);
                if (position % 2 == 1) {
                    root.setBackgroundColor(ContextCompat.getColor(ChartActivity.this, R.color.color_f0f8ff));
                } else {
                    root.setBackground(null);
                }
                holder.setText(R.id.chart_month_sales_rv_item_goods_name, listBean.getGoods_name());
                holder.setText(R.id.chart_month_sales_rv_item_sales, listBean.getGoods_num());
            }
        };
        monthHeaderAndFooterWrapper = new HeaderAndFooterWrapper(monthAdapter);
        View headerView = LayoutInflater.from(this).inflate(R.layout.chart_month_header_layout, mYearRv, false);
        monthHeaderAndFooterWrapper.addHeaderView(headerView);
        mMonthRv.setAdapter(monthHeaderAndFooterWrapper);
    }

    private RadioButton my_chart_rb;
    private RadioButton lower_chart_rb;
    private RelativeLayout monthSaleRoot;
    private LinearLayout yearSaleRoot;
    private TextView year_select;

    private void setListener() {
        back_rl.setOnClickListener(this);
        year_select.setOnClickListener(this);
        month_select.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each branch shows one table and hides the other with GONE. It also swaps the
                // highlight color between the two buttons and moves the underline; the underlines
                // use INVISIBLE so they keep their space in the layout.
                switch (checkedId) {
                    case R.id.chart_radiobutton_1:
                        monthSaleRoot.setVisibility(View.VISIBLE);
                        yearSaleRoot.setVisibility(View.GONE);
                        my_chart_rb.setTextColor(ContextCompat.getColor(ChartActivity.this, R.color.color_128181));
                        lower_chart_rb.setTextColor(ContextCompat.getColor(ChartActivity.this, R.color.color_333333));
                        under_line_1.setVisibility(View.VISIBLE);
                        under_line_2.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.chart_radiobutton_2:
                        monthSaleRoot.setVisibility(View.GONE);
                        yearSaleRoot.setVisibility(View.VISIBLE);
                        my_chart_rb.setTextColor(ContextCompat.getColor(ChartActivity.this, R.color.color_333333));
                        lower_chart_rb.setTextColor(ContextCompat.getColor(ChartActivity.this, R.color.color_128181));
                        under_line_1.setVisibility(View.INVISIBLE);
                        under_line_2.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }
    private View under_line_1;
    private View under_line_2;

    @Override
    public void onClick(View v) {
        // Only the three views registered in setListener reach this switch.
        switch (v.getId()) {
            case R.id.chart_month_select:
                showMonthSelectPop();
                break;
            case R.id.chart_year_select:
                showYearSelectPop();
                break;
            case R.id.white_bar_back:
                finish();
                break;
        }
    }

    private void showMonthSelectPop() {
        View optionsView = LayoutInflater.from(this).inflate(R.layout.month_select_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, optionsView, R.id.month_select_root);
        popupWindow.setWidth(SystemUtils.getSmartScaleWidthPx(846));
        popupWindow.setHeight(SystemUtils.getSmartScaleWidthPx(736));
        popupWindow.setAnimationStyle(R.style.mypopwindow_alertdialog_anim_style);

        final NumberPickerView numberPickerY = optionsView.findViewById(R.id.month_select_year_numberpicker);
        final NumberPickerView numberPickerM = optionsView.findViewById(R.id.month_select_month_numberpicker);
        Button confirmBtn = optionsView.findViewById(R.id.month_select_confirm_button);
        Button cancleBtn = optionsView.findViewById(R.id.month_select_cancle_button);

        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH) + 1;
        // The year picker runs from 2018 to the current year and the month picker from 1 to 12.
        // Both open on today's values each time, not on the previously confirmed choice.
        setPickerData(numberPickerY, 2018, year, year);
        setPickerData(numberPickerM, 1, 12, month);

        // The popup is centered over the root layout, and the window behind it is dimmed after it
        // is shown.
        popupWindow.showAtLocation((View) findViewById(R.id.chart_root), Gravity.CENTER, 0, 0);
        SystemUtils.setWindowBgToDim(ChartActivity.this, popupWindow);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Builds the same zero-padded "yyyy-MM" key as initView, e.g. 2019 and 7 give
                // "2019-07", before reloading.
                chart_month_select_tv.setText(numberPickerY.getValue() + "-" + (numberPickerM.getValue()
                        > 9 ? numberPickerM.getValue() :  "0" + numberPickerM.getValue()));
                // Reloads only the month table; the chart and year table depend on the year label
                // and are left untouched.
                loadMonthData();
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void showYearSelectPop() {
        View optionsView = LayoutInflater.from(this).inflate(R.layout.year_select_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, optionsView, R.id.year_select_root);
        popupWindow.setWidth(SystemUtils.getSmartScaleWidthPx(159));
        popupWindow.setHeight(SystemUtils.getSmartScaleWidthPx(360));
        popupWindow.setAnimationStyle(R.style.community_add_scale_style);
        // The popup drops down from the year selector, with a horizontal offset of 30 and an
        // upward offset of 42 scaled pixels.
        popupWindow.showAsDropDown(year_select, SystemUtils.getSmartScaleWidthPx(30), SystemUtils.getSmartScaleHeightPx(-42));

        List<Integer> yearList = new ArrayList<>();
        // The choices run from the current year down to 2001. 2000 is excluded by the strict
        // comparison.
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i > 2000; i--) {
            yearList.add(i);
        }

        RecyclerView yearRv = optionsView.findViewById(R.id.year_select_recyclerview);
        yearRv.setLayoutManager(new LinearLayoutManager(this));
        // A fresh list and adapter are built on every opening, so the choices always start at the
        // current year.
        CommonAdapter<Integer> adapter = new CommonAdapter<Integer>(this, R.layout.year_select_item_layout, yearList) {
            @Override
            protected void convert(ViewHolder holder, final Integer year, int position) {
                TextView yearTv = holder.getView(R.id.year_select_item_tv);
                yearTv.setText(year + "");
                // Each row's click listener captures that row's year; since rows can be recycled,
                // convert sets the listener again on every bind.
                yearTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // Writing the label first matters because loadYearData reads both its
                        // request key and the chart cut-off from this text.
                        chart_year_select_tv.setText(year + "");
                        loadYearData();
                    }
                });
            }
        };
        yearRv.setAdapter(adapter);
    }

    /**
     * 设置numberpicker的数据
     */
    private void setPickerData(NumberPickerView numberPicker, int from, int to, int select) {
        // Callers pass a selection inside from..to: the current year within 2018 to that year, and
        // the current month within 1 to 12.
        numberPicker.setMinValue(from);
        numberPicker.setMaxValue(to);
        numberPicker.setValue(select);
    }
}
