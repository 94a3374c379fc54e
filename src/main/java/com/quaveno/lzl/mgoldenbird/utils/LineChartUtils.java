/*
 * Builds a single-series line chart from a list of labels and a list of values, and applies all
 * styling, axes, animation and the marker in one call. Each value becomes an entry whose x is its
 * list index, so the x-axis formatter maps index i back to xValue[i]; xValue and yValue are
 * expected to line up one to one. lineColor and cubicColor are color resource ids, resolved
 * through ContextCompat. The data is attached last and invalidate forces the redraw, so every
 * setting above it is in place before the chart draws.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.widget.MyMarkerView;

import java.util.ArrayList;
import java.util.List;

/**
 * describe 图表工具类
 * **/
public class LineChartUtils {
    public  static void initLineChart(Context context, LineChart lineChart, final List<String> xValue, List<Float> yValue, int lineColor, int cubicColor){
        lineChart.setDrawBorders(false);
        //数据
        List<Entry> entries = new ArrayList<>();
        // The x coordinate is the position in yValue, e.g. yValue [3.2, 5.0] gives entries (0,
        // 3.2) and (1, 5.0); the label text comes only from the formatter below.
        for (int i = 0; i < yValue.size(); i++) {
            Entry entry = new Entry(i,yValue.get(i));
            entries.add(entry);
        }
        // 每一个LineDataSet代表一条线
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setColor(ContextCompat.getColor(context,lineColor));
        lineDataSet.setLineWidth(1.8f);
        lineChart.setBorderColor(ContextCompat.getColor(context,R.color.color_333333));
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(true);
        //设置实心点
        lineDataSet.setDrawCircles(true);
        // Hole color for the drawn point circles, taken from a fixed color resource rather than
        // from the line color.
        lineDataSet.setCircleColorHole(ContextCompat.getColor(context,R.color.color_2D323B));
        //设置曲线展示为折线
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        //填充颜色
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(ContextCompat.getColor(context,cubicColor));
        LineData lineData = new LineData(lineDataSet);
        lineChart.setNoDataText("暂无数据");
        lineData.setDrawValues(false);
        // 设置X轴在下方
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisLineColor(ContextCompat.getColor(context,R.color.color_333333));
        xAxis.setGridColor(ContextCompat.getColor(context,R.color.color_d2d2d2));
        xAxis.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
        xAxis.setTextSize(SystemUtils.getSmartScaleWidthPx(13));
        lineChart.animateX(1500);//设置动画，数据从左侧划出，时长1.5秒
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // One label per x value; false lets the chart place them without forcing exact even
        // spacing.
        xAxis.setLabelCount(xValue.size(),false);//加了以后数据与数据点对应，不加的话会自动设置多余的数据
        // The x range always ends at 12 whatever the data size; with six labels, positions 6 to 12
        // are still drawn, and the formatter returns an empty string for them.
        xAxis.setAxisMaximum(12);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(0);
        IAxisValueFormatter iAxisValueFormatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // value就是当前要显示的x值 ，0,1,2,3....
                int values = (int) value;
                // Guards positions past the end of the label list, such as the fixed axis end of
                // 12, by returning an empty label instead of reading beyond xValue.
                if (values < xValue.size()){
                    return xValue.get((int)value);
                }else {
                    return "";
                }
            }
        };
        xAxis.setValueFormatter(iAxisValueFormatter);
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisLineColor(ContextCompat.getColor(context,R.color.color_333333));
        yAxis.setGridColor(ContextCompat.getColor(context,R.color.color_d2d2d2));
        yAxis.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
        yAxis.setTextSize(13);
        lineChart.getAxisRight().setEnabled(false);
        yAxis.setDrawGridLines(true);
        yAxis.setGranularity(1f);
        // The y axis always starts from a zero baseline.
        yAxis.setAxisMinimum(0f);
        lineChart.animateY(1500, Easing.EasingOption.EaseInCubic);//设置连续的动画效果，自下而上，上方数据渐显
        // The y label count is taken from the number of x labels, not from the value range.
        yAxis.setLabelCount(xValue.size(),false);
        // 可以添加一些自定义的规则 即不管Y轴方向上的点原来是怎样的 我现在只要显示整数 小数点的都过滤掉
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // The cast truncates toward zero, so 2.7 shows as "2" and -0.5 as "0".
                return (int) v + ""; // 把有小数点的数字过滤掉 不显示
            }
        });
        lineChart.getLegend().setEnabled(false);
        Description description = new Description();
        description.setEnabled(false);
        lineChart.setDescription(description);
        // The marker view is given the same label list that the x-axis formatter uses.
        MyMarkerView mv = new MyMarkerView(context,xValue);
        lineChart.setMarker(mv);
        // The data is set after all axis and formatter settings, and invalidate then redraws the
        // chart with them.
        lineChart.setData(lineData);
        lineChart.invalidate();           //重新绘制
    }
}
