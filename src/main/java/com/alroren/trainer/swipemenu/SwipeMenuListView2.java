/*
 * Plain-list form of the swipe menu list. The caller's adapter is wrapped so every row gets a menu
 * from the menu creator, and SwipeTouch decides for each gesture whether a row is being dragged
 * sideways; in that case the list itself only sees a cancel.
 */
package com.alroren.trainer.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 行可横向滑出菜单的列表（菜单由 setMenuCreator 的 SwipeMenuCreator 建）。
 * 向左拖动一行打开它的菜单，按到别的行时收起；getmTouchView 是当前手指所在（或调用方指定）的行。
 */
public class SwipeMenuListView2 extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private final SwipeTouch mSwipeTouch;

	public SwipeMenuListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipeTouch = new SwipeTouch(context);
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

	/**
	 * Reads and writes the same row field that SwipeTouch uses. Setting it changes which row the
	 * next ACTION_DOWN treats as the one that may need closing.
	 */
	public SwipeMenuLayout2 getmTouchView() {
		return mSwipeTouch.touchView;
	}

	public void setmTouchView(SwipeMenuLayout2 touchView) {
		mSwipeTouch.touchView = touchView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeTouch.onTouchEvent(this, ev)) {
			return super.onTouchEvent(ev);
		}
		// 横向滑动时列表本身不滚动、不点击
		int action = ev.getAction();
		ev.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(ev);
		ev.setAction(action);
		return true;
	}
}
