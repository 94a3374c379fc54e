/*
 * Contacts list grouped by agent level. Group rows show the level name and a member count, and
 * child rows show each member's avatar, name and grade name. Tapping a member row starts
 * UserMsgActivity with that member's user_id. Lists and ids come from GroupedExpandableAdapter,
 * and rows are inflated only when no recycled convertView is supplied.
 */
package com.quaveno.lzl.mgoldenbird.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.ContactBean;
import com.quaveno.lzl.mgoldenbird.ui.view.contacts.UserMsgActivity;
import com.quaveno.lzl.mgoldenbird.utils.ImageUtils;
import com.quaveno.lzl.mgoldenbird.utils.MBirdUtils;

import java.util.List;

/**
 * 通讯录：按代理等级分组的下级，点击成员打开其资料
 */
public class MyExpandableAdapter extends GroupedExpandableAdapter<ContactBean.DataBean.ItemsBean, ContactBean.DataBean.ItemsBean.ListBean> {

    public MyExpandableAdapter(Context context, List<ContactBean.DataBean.ItemsBean> groups,
                               List<List<ContactBean.DataBean.ItemsBean.ListBean>> children) {
        super(context, groups, children);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_group_item_layout, parent, false);
        }
        ContactBean.DataBean.ItemsBean group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.contacts_group_item_name)).setText(group.getLevel_name());
        ((TextView) convertView.findViewById(R.id.contacts_group_item_count)).setText(getChildrenCount(groupPosition) + "人");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_child_item_layout, parent, false);
        }
        final ContactBean.DataBean.ItemsBean.ListBean member = getChild(groupPosition, childPosition);
        // The avatar string is handed to ImageUtils, which loads it into the head view as a
        // circle.
        ImageUtils.setCircleImage((ImageView) convertView.findViewById(R.id.contacts_child_item_head), member.getAvatar());
        ((TextView) convertView.findViewById(R.id.contacts_child_item_name)).setText(member.getName());
        ((TextView) convertView.findViewById(R.id.contacts_child_item_grade)).setText(MBirdUtils.getGradeNameByCode(member.getUser_level_id()));
        // A new listener replaces any left on a recycled row, so a tap always opens the member
        // currently bound to this view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserMsgActivity.class);
                // getUser_id returns an int, so the extra is stored as an int under "user_id", and
                // the receiving activity has to read it as an int.
                intent.putExtra("user_id", member.getUser_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves selectable, while the tap itself is handled by the listener
        // set on each row.
        return true;
    }
}
