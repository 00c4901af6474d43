/*
 * Wraps a ListAdapter so that each row comes back as a SwipeMenuLayout2 holding the inner row view
 * plus a menu view built by createMenu. Every other adapter call is passed straight to the wrapped
 * adapter. A recycled row is reused when the inner adapter returns the same content view; its menu
 * is closed first.
 */
package com.alroren.trainer.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包装列表的适配器：把每一行放进 SwipeMenuLayout2，配上 createMenu 建的菜单。
 */
public abstract class SwipeMenuAdapter implements WrapperListAdapter {

	private Context mContext;
	private ListAdapter mAdapter;

	public SwipeMenuAdapter(Context context, ListAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	/** 往一行的菜单里加菜单项 */
	protected abstract void createMenu(SwipeMenu menu);

	/** 第 position 行菜单的第 index 项被点击（菜单已收起）；需要时由列表覆盖 */
	protected void onMenuItemClick(int position, SwipeMenu menu, int index) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are layouts this method returned, so their content view is handed to the
		// inner adapter for its own reuse.
		View oldContent = convertView == null ? null : ((SwipeMenuLayout2) convertView).getContentView();
		View content = mAdapter.getView(position, oldContent, parent);
		SwipeMenuLayout2 layout;
		// If the inner adapter built a new view instead of reusing the old one, a new layout and
		// menu are made; a reused layout keeps its menu view, so createMenu runs per layout, not
		// per bind.
		if (convertView != null && content == oldContent) {
			layout = (SwipeMenuLayout2) convertView;
			// Closing on reuse stops a menu opened on one item from showing on the item that takes
			// over the row.
			layout.smoothCloseMenu();
		} else {
			SwipeMenu menu = new SwipeMenu(mContext);
			createMenu(menu);
			layout = new SwipeMenuLayout2(content, new SwipeMenuView2(menu, this));
		}
		// Set on every bind, because a recycled layout still carries its previous row's position.
		layout.setPosition(position);
		return layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		// View types come from the inner adapter, so the list only recycles a wrapper into a row
		// of the same type.
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers register on the inner adapter, so its data-change notices reach the list
		// directly.
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}
}
