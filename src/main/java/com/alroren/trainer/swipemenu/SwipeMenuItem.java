/*
 * Describes one menu entry, either as a view the caller supplies or as a background, an icon and a
 * width. Setters store values and getters return them, with no checks.
 */
package com.alroren.trainer.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 滑动菜单的一项：或是调用方给的视图（setSwipeMenuItem），或是由背景、宽度、图标画出的按钮。
 */
public class SwipeMenuItem {

	private Context mContext;
	private View mView;
	private Drawable mBackground;
	private Drawable mIcon;
	/**
	 * 0 until set.
	 */
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public View getSwipeMenuItem() {
		return mView;
	}

	public void setSwipeMenuItem(View view) {
		mView = view;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(int resId) {
		// Loads the drawable immediately from the context's resources; an unknown id throws
		// Resources.NotFoundException.
		mIcon = mContext.getResources().getDrawable(resId);
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
