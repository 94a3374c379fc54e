/*
 * RecyclerView decoration that gives every item the same margins, given in design-draft pixels and
 * scaled to the device through SystemUtils.
 */
package com.quaveno.lzl.mgoldenbird.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;

/**
 * 列表项间距：左、右、上、下(设计稿px)
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public CommonItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Horizontal values are scaled by width and vertical ones by height. Rect.set takes left,
        // top, right, bottom, so the constructor's left, right, top, bottom order is reordered
        // here.
        outRect.set(SystemUtils.getSmartScaleWidthPx(left), SystemUtils.getSmartScaleHeightPx(top),
                SystemUtils.getSmartScaleWidthPx(right), SystemUtils.getSmartScaleHeightPx(bottom));
    }
}
