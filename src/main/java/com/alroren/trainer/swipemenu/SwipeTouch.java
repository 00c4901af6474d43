/*
 * Decides for each gesture whether a row is being dragged sideways. ACTION_DOWN records the start
 * point and picks the row under it. ACTION_MOVE turns swiping on once the motion is mostly
 * horizontal, and from then on every event, including the final UP or CANCEL, is handed to that
 * row.
 */
package com.alroren.trainer.swipemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 两种滑动菜单列表共用的触摸处理：横向拖动一行时打开或收起它的菜单，按到别的行时收起已打开的菜单。
 * touchView 是当前手指所在（或调用方指定）的行。
 */
class SwipeTouch {

	SwipeMenuLayout2 touchView;
	private final int touchSlop;
	private float downX;
	private float downY;
	/** 本次触摸是在横向滑动一行 */
	private boolean swiping;

	SwipeTouch(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @return true 时这一行正被横向拖动，列表本身不应滚动、点击
	 */
	boolean onTouchEvent(ListView list, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position gives the child index; for example, position 7 with position 5 first
			// visible is child 2. Where no child matches, row is null.
			View row = list.getChildAt(list.pointToPosition((int) downX, (int) downY) - list.getFirstVisiblePosition());
			if (touchView != null && touchView != row && touchView.isOpen()) {
				touchView.smoothCloseMenu();
			}
			touchView = row instanceof SwipeMenuLayout2 ? (SwipeMenuLayout2) row : null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// With a slop of 16 px, a move with dx 20 and dy 10 starts a swipe, but dx 20 with dy
			// 25 does not. Once on, swiping stays on until the next DOWN.
			if (!swiping && touchView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swiping = true;
			}
			break;
		}
		if (swiping) {
			int action = ev.getAction();
			touchView.swipe(ev.getX() - downX, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
		}
		return swiping;
	}
}
