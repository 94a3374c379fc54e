/*
 * Splits the classic emoji set from EmotionUtiles into ViewPager pages, each a seven-column
 * GridLayout of square image cells followed by a delete cell. The keys are read once in the
 * constructor from the emoji map's key set, so their order follows that map's iteration order. A
 * tap sends the tapped key, or "del" for the delete cell, to the registered listener.
 * setupWithPagerPoint fills a LinearLayout with one dot per page from getCount and recolours the
 * dots whenever the pager changes page.
 */
package com.quaveno.lzl.mgoldenbird.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaveno.lzl.mgoldenbird.utils.EmotionUtiles;
import com.quaveno.lzl.mgoldenbird.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页：每页 3 行 7 列，20 个表情加一个删除键("del")
 */
public class EmojiVpAdapter extends PagerAdapter {
    private static final int COLUMNS = 7;
    /**
     * Emoji per page. With the delete cell a full page holds 21 cells, which is exactly three rows
     * of seven.
     */
    private static final int PAGE_SIZE = 20;
    private final Activity activity;
    private final List<String> keys = new ArrayList<>();
    private OnEmojiClickListener listener;

    public EmojiVpAdapter(Activity activity) {
        this.activity = activity;
        keys.addAll(EmotionUtiles.getEmojiMap(EmotionUtiles.EMOTION_CLASSIC_TYPE).keySet());
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Ceiling division. For example, 45 keys give (45 + 19) / 20 = 3 pages, the last holding 5
        // emoji. Zero keys give zero pages.
        return (keys.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayout page = new GridLayout(activity);
        page.setColumnCount(COLUMNS);
        // Each square cell is a seventh of the screen width. For example, 1080 / 7 = 154 px, with
        // the remainder dropped.
        int cell = SystemUtils.getScreenWidth() / COLUMNS;
        // Clamps the last page to the key count. With 45 keys, page 2 covers indices 40 to 44.
        int end = Math.min(keys.size(), (position + 1) * PAGE_SIZE);
        for (int i = position * PAGE_SIZE; i < end; i++) {
            int resId = EmotionUtiles.getImgByName(EmotionUtiles.EMOTION_CLASSIC_TYPE, keys.get(i));
            page.addView(cell(resId, keys.get(i), cell));
        }
        // The delete cell always comes right after a page's last emoji, so on a short last page it
        // sits mid-grid rather than bottom-right.
        page.addView(cell(android.R.drawable.ic_input_delete, "del", cell));
        container.addView(page);
        return page;
    }

    private ImageView cell(int resId, final String key, int size) {
        ImageView iv = new ImageView(activity);
        iv.setImageResource(resId);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Insets the image by a fifth of the cell on every side, for example 30 px on a 154 px
        // cell.
        int padding = size / 5;
        iv.setPadding(padding, padding, padding, padding);
        iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after pages were
                // built still receives taps.
                if (listener != null) {
                    listener.onClick(key);
                }
            }
        });
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned; isViewFromObject matches by
        // identity, so the page view is its own key.
        container.removeView((View) object);
    }

    /**
     * 在 indicator 中为每页画一个圆点，当前页为实心色
     */
    public void setupWithPagerPoint(ViewPager pager, final LinearLayout indicator) {
        // Clearing first keeps the number of dots equal to getCount when this method runs again.
        indicator.removeAllViews();
        indicator.setGravity(Gravity.CENTER);
        // Dot diameter is 16 design px scaled by width. Margins of half a diameter on each side
        // leave one full diameter between neighbouring dots.
        int size = SystemUtils.getSmartScaleWidthPx(16);
        for (int i = 0; i < getCount(); i++) {
            View dot = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            indicator.addView(dot, params);
        }
        // Colours the dots for the page already showing, because the listener fires only on later
        // page changes.
        selectPoint(indicator, pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(indicator, position);
            }
        });
    }

    /**
     * Creates a new oval drawable for each dot on each call, so dots never share a drawable. A
     * position outside the dot range leaves every dot grey.
     */
    private static void selectPoint(LinearLayout indicator, int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.parseColor("#128181") : Color.parseColor("#D2D2D2"));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    public interface OnEmojiClickListener {
        void onClick(String emoji);
    }
}
