/*
 * A chart marker for MPAndroidChart that shows, just above a highlighted point, the month label
 * and the sales value. Each refresh looks up the label by using the entry's x value as a list
 * index.
 */
package com.quaveno.lzl.mgoldenbird.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.quaveno.lzl.mgoldenbird.R;

import java.util.List;

public class MyMarkerView extends MarkerView{


    private TextView contentTv;
    private List<String> months;
    public MyMarkerView(Context context, List<String> months) {
        super(context, R.layout.layout_line_myview);
        contentTv=(TextView) findViewById(R.id.my_view_tv);
        this.months=months;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is truncated to an int and used as an index into months, so x must lie from 0 to
        // months.size() - 1; x 2.7 picks the third label. The super call comes after setText so
        // the base class measures the layout with the new text.
        contentTv.setText(months.get((int) e.getX())+"月\n销售额:"+e.getY()+"元");
        super.refreshContent(e, highlight);
    }

    /**
     * For a marker 200 by 80 pixels, the offset (-100, -80) centres it horizontally and places its
     * bottom edge on the point.
     */
    @Override
    public MPPointF getOffset() {
        // 相对于数据点居中
        return new MPPointF(-(getWidth()/2), -getHeight());
    }







}
