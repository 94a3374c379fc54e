/*
 * Shows image URLs as square cells in a grid of up to three columns and hides itself when there
 * are none. setUrlList filters the list, creates one RatioImageView per URL and loads it through
 * ImageUtils. onMeasure and onLayout then derive cell size and column count from the number of
 * URLs. Tapping a cell opens ImageDetailActivity with the kept list and that cell's index.
 */
package com.quaveno.lzl.mgoldenbird.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaveno.lzl.mgoldenbird.ui.view.community.ImageDetailActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：一张图占两格宽，四张图排成两列，其余三列；
 * 不显示全部时最多九张；点击某张图全屏查看
 */
public class NineGridTestLayout extends ViewGroup {
    private static final int MAX = 9;
    private final ArrayList<String> urls = new ArrayList<>();
    private boolean showAll;
    private final int gap;

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels, used between cells in both directions.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Takes effect only for later calls to setUrlList, since the nine-image limit is applied
     * there.
     */
    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setUrlList(List<String> urlList) {
        urls.clear();
        removeAllViews();
        if (urlList != null) {
            for (String url : urlList) {
                // Null and empty URLs are skipped and don't count toward the limit of nine.
                if (url != null && !url.isEmpty() && (showAll || urls.size() < MAX)) {
                    urls.add(url);
                }
            }
        }
        for (int i = 0; i < urls.size(); i++) {
            final int index = i;
            RatioImageView iv = new RatioImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ImageDetailActivity.class);
                    intent.putStringArrayListExtra("image_list", urls);
                    intent.putExtra("image_index", index);
                    getContext().startActivity(intent);
                }
            });
            addView(iv);
            ImageUtils.loadImage(iv, urls.get(i));
        }
        setVisibility(urls.isEmpty() ? GONE : VISIBLE);
        requestLayout();
    }

    private int columns() {
        return urls.size() == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        // E.g. width 1000 and gap 10: one image gives 990 * 2 / 3 = 660, any other count gives 980
        // / 3 = 326.
        return urls.size() == 1 ? (width - gap) * 2 / 3 : (width - gap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (urls.isEmpty()) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell = cellSize(width);
        // Ceiling division, e.g. 5 images in 3 columns: (5 + 2) / 3 = 2 rows; 4 images in 2
        // columns also give 2 rows.
        int rows = (urls.size() + columns() - 1) / columns();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // Cell rows plus the gaps between them, e.g. 2 rows of 326 with gap 10 give 662.
        setMeasuredDimension(width, rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Fills row by row from the top left; with four images only two columns are used, so
            // the right third stays empty.
            int left = (i % columns()) * (cell + gap);
            int top = (i / columns()) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
