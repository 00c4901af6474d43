/*
 * Wraps the caller's adapter so every row gets a swipe menu, and routes menu building and menu
 * item clicks to the creator and listener set on this list. Each touch goes first to a SwipeTouch
 * helper. While that helper reports a sideways row drag, the pull-to-refresh list itself only sees
 * a cancel, so it neither scrolls nor clicks. The refresh listener is adapted to the base list's
 * two-method listener.
 */
package com.alroren.trainer.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.alroren.trainer.view.XListView;

/**
 * 可下拉刷新、行可横向滑出菜单的列表。第 0 行是下拉刷新的列表头，数据行从 1 起；
 * 菜单项点击回调的 position 是数据行在适配器中的位置（从 0 起）。
 */
public class SwipeMenuListView extends XListView {

	public interface SwipeMenuListViewListener {
		public void onRefresh();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final SwipeTouch mSwipeTouch;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipeTouch = new SwipeTouch(context);
	}

	/**
	 * @param listType 调用方的列表类型编号，列表本身不用它
	 */
	public void setOnSwipeMenuListViewListener(final SwipeMenuListViewListener l, int listType) {
		// Only onRefresh is forwarded, and listType is handed to the base list unchanged.
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
				// 加载更多未开启，不会调到
			}
		}, listType);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
			@Override
			protected void createMenu(SwipeMenu menu) {
				// The creator is read each time a menu is built, so setting it after setAdapter
				// still applies to menus built afterwards.
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
			}

			@Override
			protected void onMenuItemClick(int position, SwipeMenu menu, int index) {
				if (mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
				}
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeTouch.onTouchEvent(this, ev)) {
			return super.onTouchEvent(ev);
		}
		// 横向滑动时列表本身不滚动、不点击
		int action = ev.getAction();
		// Feeding the list a cancel ends any scroll or press it began before the drag was
		// recognised. The original action is put back because the event object belongs to the
		// caller.
		ev.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(ev);
		ev.setAction(action);
		return true;
	}
}
