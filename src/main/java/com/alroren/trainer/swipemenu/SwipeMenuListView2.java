package com.alroren.trainer.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 行可横向滑出菜单的列表（菜单由 setMenuCreator 的 SwipeMenuCreator 建）。
 * 向左拖动一行打开它的菜单，按到别的行时收起；mTouchView 是当前手指所在（或调用方指定）的行。
 */
public class SwipeMenuListView2 extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private SwipeMenuLayout2 mTouchView;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** 本次触摸是在横向滑动一行 */
	private boolean mSwiping;

	public SwipeMenuListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public SwipeMenuLayout2 getmTouchView() {
		return mTouchView;
	}

	public void setmTouchView(SwipeMenuLayout2 touchView) {
		mTouchView = touchView;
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
