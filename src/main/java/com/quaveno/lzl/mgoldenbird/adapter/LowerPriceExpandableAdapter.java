package com.quaveno.lzl.mgoldenbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.LowerPriceBean;

import java.util.List;

/**
 * 代理价格：每个商品一组，组内为各下级等级的价格
 */
public class LowerPriceExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<LowerPriceBean.DataBean.ListBean> groups;
    private final List<List<LowerPriceBean.DataBean.ListBean.ProxyPriceBean>> children;

    public LowerPriceExpandableAdapter(Context context, List<LowerPriceBean.DataBean.ListBean> groups,
                                       List<List<LowerPriceBean.DataBean.ListBean.ProxyPriceBean>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public LowerPriceBean.DataBean.ListBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public LowerPriceBean.DataBean.ListBean.ProxyPriceBean getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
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
