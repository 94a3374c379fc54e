/*
 * Stand-in for baseAdapter 3.0.3 (com.zhy:base-rvadapter), which no registry serves:
 * one row layout for every item; subclasses fill a row in convert().
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }
}
