/*
 * Holds a context and an ordered list of items, which the adapter fills through createMenu for
 * each new row.
 */
package com.alroren.trainer.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单：按加入顺序排列的菜单项。
 */
public class SwipeMenu {

	private Context mContext;
	/**
	 * getMenuItems returns this list itself, not a copy, so callers can change it.
	 */
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
