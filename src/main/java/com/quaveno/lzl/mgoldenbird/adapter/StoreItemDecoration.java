/*
 * Adds scaled spacing around RecyclerView items by layout position: the first item gets none, and
 * each later item gets a top gap plus side gaps that depend on odd or even position.
 */
package com.quaveno.lzl.mgoldenbird.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;

public class StoreItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public StoreItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Position 0 keeps a zero rect. Odd positions get left 30, even positions get left 15 and
        // right 30, and all get top 30, scaled; position 3 gets left 30 and top 30 with no right
        // gap.
        if (parent.getChildLayoutPosition(view) != 0) {
            if (parent.getChildLayoutPosition(view) != 0 && parent.getChildLayoutPosition(view) % 2 == 1) { // 单数
                outRect.left = SystemUtils.getSmartScaleWidthPx(30);
                outRect.top = SystemUtils.getSmartScaleHeightPx(30);
            } else if (parent.getChildLayoutPosition(view) != 0 && parent.getChildLayoutPosition(view) % 2 == 0) { // 偶数
                outRect.left = SystemUtils.getSmartScaleWidthPx(15);
                outRect.right = SystemUtils.getSmartScaleWidthPx(30);
                outRect.top = SystemUtils.getSmartScaleHeightPx(30);
            }
        }

    }
}
