/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves:
 * what an axis shows and how its labels read.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public int axisLineColor = 0xFF888888;
    public int gridColor = 0xFFDDDDDD;
    public int textColor = 0xFF000000;
    public float textSize = 10f;
    public boolean drawGridLines = true;
    public float granularity = 1f;
    public int labelCount = 6;
    public Float axisMaximum;
    public Float axisMinimum;
    public IAxisValueFormatter formatter;

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /**
     * The force flag is ignored and only a floor of 2 is kept, whereas MPAndroidChart also caps
     * the count at 25 and honours force.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(count, 2);
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public String label(float value) {
        return formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value, this);
    }
}
