/*
 * A PopupWindow that shows a given view at full width with wrapped height, focusable, on a
 * transparent background with a slide animation style. It dismisses itself when a touch is
 * released outside one child view chosen by rootResId. The constructor stores the view and the id,
 * then configures everything in setPopupWindow, so rootResId must name a view inside contentView.
 */
package com.quaveno.lzl.mgoldenbird.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quaveno.lzl.mgoldenbird.R;

/**
 * 通用Popwindow
 *
 */
public class CommonPopupWindow extends PopupWindow {

	private View contentView;
	private int rootResId;

	public CommonPopupWindow(Context context, View view, int rootResId) {
		super(context);
		this.contentView = view;
		this.rootResId = rootResId;
		setPopupWindow();
	}

	@SuppressLint("InlinedApi")
	private void setPopupWindow() {
		this.setContentView(contentView);
		// 设置PopupWindow的View
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体的高
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体可点击
		this.setAnimationStyle(R.style.mypopwindow_translation_anim_style);
		// 设置弹出窗体的动画效果
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 实例化一个ColorDrawable颜色为透明
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体的背景
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop, getBottom, getLeft and getRight are relative to the child's parent, so
				// they match the touch coordinates when the child sits directly inside
				// contentView.
				int height = contentView.findViewById(rootResId).getTop();
				int bottom = contentView.findViewById(rootResId).getBottom();
				int left = contentView.findViewById(rootResId).getLeft();
				int right = contentView.findViewById(rootResId).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// For example, with child bounds from 300 to 900 vertically, a release at y
					// 120 is outside and dismisses the popup, while a release at y 500 inside the
					// horizontal range keeps it open.
					if (y < height || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				// Returning true consumes every touch on contentView, including touches inside the
				// child.
				return true;
			}
		});
	}
}
