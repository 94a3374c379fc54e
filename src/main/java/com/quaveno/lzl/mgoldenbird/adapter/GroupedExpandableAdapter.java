/*
 * Base expandable-list adapter that holds a group list and a parallel list of child lists;
 * subclasses supply only the row views and selectability. Counts and items are read straight from
 * these lists by index, and ids are simply the positions.
 */
package com.quaveno.lzl.mgoldenbird.adapter;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 分组列表的公共部分：组列表与各组的子项列表，下标即id；组和子项的视图由子类给出
 */
public abstract class GroupedExpandableAdapter<G, C> extends BaseExpandableListAdapter {
    protected final Context context;
    private final List<G> groups;
    /**
     * Must run parallel to groups: children.get(i) holds group i's children. getChildrenCount
     * throws if this list is shorter than groups or an entry is null.
     */
    private final List<List<C>> children;

    protected GroupedExpandableAdapter(Context context, List<G> groups, List<List<C>> children) {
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
    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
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
        // Ids are positions rather than item identities, so the same id can refer to a different
        // item after the lists change.
        return false;
    }
}
