/*
 * Expandable list of agent prices, with one group row per goods name and child rows showing a
 * level name with its price. Lists, counts and ids come from GroupedExpandableAdapter; this class
 * only inflates and fills rows. It reuses the recycled convertView whenever the list supplies one,
 * and child rows are not selectable.
 */
package com.quaveno.lzl.mgoldenbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.LowerPriceBean;

import java.util.List;

/**
 * 代理价格：每个商品一组，组内为各下级等级的价格
 */
public class LowerPriceExpandableAdapter extends GroupedExpandableAdapter<LowerPriceBean.DataBean.ListBean, LowerPriceBean.DataBean.ListBean.ProxyPriceBean> {

    public LowerPriceExpandableAdapter(Context context, List<LowerPriceBean.DataBean.ListBean> groups,
                                       List<List<LowerPriceBean.DataBean.ListBean.ProxyPriceBean>> children) {
        super(context, groups, children);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. The text is rewritten on every call, so a
        // reused row always shows the current group.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lower_price_expandable_group_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lower_price_expandable_group_name)).setText(getGroup(groupPosition).getGoods_name());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lower_price_expandable_child_layout, parent, false);
        }
        // The children list passed to the constructor decides which price rows appear under each
        // goods group.
        LowerPriceBean.DataBean.ListBean.ProxyPriceBean price = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.lower_price_expandable_child_grade)).setText(price.getLevel_name());
        ((TextView) convertView.findViewById(R.id.lower_price_expandable_child_price)).setText(price.getPrice());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
