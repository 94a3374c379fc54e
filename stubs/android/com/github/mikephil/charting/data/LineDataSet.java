/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves:
 * the points of one line and how it is drawn.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Keeps a line's entries and its drawing settings; unlike MPAndroidChart, the label passed to the
 * constructor is dropped, and setMode stores nothing, so the chosen mode is never recorded.
 */
public class LineDataSet {
    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    final List<Entry> entries;
    public int color = 0xFF8CEAFF;
    public float lineWidth = 1f;
    public boolean drawCircles = true;
    public int circleHoleColor = 0xFFFFFFFF;
    public boolean drawFilled;
    public int fillColor = 0xFF8CEAFF;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public void setMode(Mode mode) {
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
