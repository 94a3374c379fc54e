/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves:
 * draws each line of its data as points joined by segments over a grid with axis labels
 * (filled below when asked), or the no-data text; a tap picks the nearest point and shows the
 * marker beside it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private IMarker marker;
    private Entry picked;
    private String noDataText = "No chart data available.";
    private boolean drawBorders;
    private int borderColor = 0xFF000000;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * onDraw never draws the legend, while MPAndroidChart draws one for the data sets unless it is
     * disabled.
     */
    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is stored but onDraw never draws it, unlike MPAndroidChart, which draws the
     * description text on the chart.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /**
     * Ignored here, so the chart never scales by touch; in MPAndroidChart this turns scaling along
     * the x axis on or off.
     */
    public void setScaleXEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart this turns touch scaling along the y axis on or off.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Only redraws at once, ignoring the duration, while MPAndroidChart animates the lines in
     * along the x axis over that time.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * Redraws at once and ignores both duration and easing; MPAndroidChart animates the values
     * along the y axis with that easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setData(LineData data) {
        this.data = data;
        picked = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    private float maxX() {
        float max = xAxis.axisMaximum != null ? xAxis.axisMaximum : 0;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getX());
            }
        }
        return max <= 0 ? 1 : max;
    }

    private float maxY() {
        float max = 0;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        return max <= 0 ? 1 : max;
    }

    private float left() {
        return axisLeft.textSize * 4;
    }

    private float bottom() {
        return getHeight() - xAxis.textSize * 2;
    }

    private float px(float x) {
        return left() + x / maxX() * (getWidth() - left() - xAxis.textSize);
    }

    private float py(float y) {
        return bottom() - y / maxY() * (bottom() - axisLeft.textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(0xFF999999);
            paint.setTextSize(axisLeft.textSize * 2);
            canvas.drawText(noDataText, getWidth() / 4f, getHeight() / 2f, paint);
            return;
        }
        paint.setStrokeWidth(1);
        paint.setTextSize(axisLeft.textSize);
        int rows = axisLeft.labelCount;
        for (int r = 0; r <= rows; r++) {
            float value = maxY() * r / rows;
            float y = py(value);
            if (axisLeft.drawGridLines) {
                paint.setColor(axisLeft.gridColor);
                canvas.drawLine(left(), y, getWidth(), y, paint);
            }
            paint.setColor(axisLeft.textColor);
            canvas.drawText(axisLeft.label(value), 0, y, paint);
        }
        paint.setColor(xAxis.axisLineColor);
        canvas.drawLine(left(), bottom(), getWidth(), bottom(), paint);
        paint.setColor(xAxis.textColor);
        paint.setTextSize(xAxis.textSize);
        for (int x = 0; x < maxX(); x += Math.max(1, (int) xAxis.granularity)) {
            canvas.drawText(xAxis.label(x), px(x), getHeight() - xAxis.textSize / 2, paint);
        }
        if (drawBorders) {
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left(), 0, getWidth(), bottom(), paint);
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            drawSet(canvas, data.getDataSetByIndex(s));
        }
        if (marker instanceof View && picked != null) {
            View view = (View) marker;
            MPPointF offset = marker.getOffset();
            canvas.save();
            canvas.translate(px(picked.getX()) + offset.x, py(picked.getY()) + offset.y);
            view.draw(canvas);
            canvas.restore();
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(px(e.getX()), py(e.getY()));
            } else {
                line.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        if (set.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(px(set.getEntryForIndex(set.getEntryCount() - 1).getX()), bottom());
            fill.lineTo(px(set.getEntryForIndex(0).getX()), bottom());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            paint.setAlpha(120);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * getResources().getDisplayMetrics().density);
        canvas.drawPath(line, paint);
        if (set.drawCircles) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.color);
                canvas.drawCircle(px(e.getX()), py(e.getY()), radius, paint);
                paint.setColor(set.circleHoleColor);
                canvas.drawCircle(px(e.getX()), py(e.getY()), radius / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || event.getAction() != MotionEvent.ACTION_UP) {
            return data != null;
        }
        LineDataSet set = data.getDataSetByIndex(0);
        Entry nearest = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (nearest == null || Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX())) {
                nearest = e;
            }
        }
        picked = nearest;
        if (marker != null && nearest != null) {
            marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY()));
        }
        invalidate();
        return true;
    }
}
