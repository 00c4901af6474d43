package com.alroren.trainer.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
	private SwipeMenuLayout2 mTouchView;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** 本次触摸是在横向滑动一行 */
	private boolean mSwiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param listType 调用方的列表类型编号，列表本身不用它
	 */
	public void setOnSwipeMenuListViewListener(final SwipeMenuListViewListener l, int listType) {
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
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			// 按到别的行时先收起已打开的菜单
			if (mTouchView != null && mTouchView != row && mTouchView.isOpen()) {
				mTouchView.smoothCloseMenu();
			}
			mTouchView = row instanceof SwipeMenuLayout2 ? (SwipeMenuLayout2) row : null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (!mSwiping && mTouchView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
			}
			break;
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		mTouchView.swipe(ev.getX() - mDownX, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
		// 横向滑动时列表本身不滚动、不点击
		ev.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(ev);
		ev.setAction(action);
		return true;
	}
}
