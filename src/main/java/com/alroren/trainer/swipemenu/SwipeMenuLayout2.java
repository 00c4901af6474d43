/*
 * mOffset and mOpen are the shared state. swipe, smoothOpenMenu and smoothCloseMenu set them, and
 * layoutChildren places both children from them, both on each offset change and in onLayout. The
 * menu sits just past the right edge and slides in as the content shifts left by the same amount.
 */
package com.alroren.trainer.swipemenu;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 列表的一行：第 0 个子视图是行内容，第 1 个是右侧的菜单（SwipeMenuView2）。
 * 菜单打开时内容左移、菜单从右边露出，开合不带动画。
 */
public class SwipeMenuLayout2 extends FrameLayout {

	private View mContentView;
	private SwipeMenuView2 mMenuView;
	/** 菜单露出的宽度 */
	private int mOffset;
	private boolean mOpen;
	/** 本行在（未包装的）适配器中的位置 */
	private int mPosition;

	public SwipeMenuLayout2(View contentView, SwipeMenuView2 menuView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		addView(contentView);
		addView(menuView);
	}

	public View getContentView() {
		return mContentView;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void smoothOpenMenu() {
		mOpen = true;
		// Uses the menu's measured width, which is 0 before the first measure; onLayout widens it
		// afterwards.
		setOffset(mMenuView.getMeasuredWidth());
	}

	public void smoothCloseMenu() {
		mOpen = false;
		setOffset(0);
	}

	/**
	 * 横向滑动：dx 为手指自按下起的横向位移（向左为负），end 为手指已抬起；
	 * 抬起时菜单露出过半则打开，否则收起。
	 */
	void swipe(float dx, boolean end) {
		int menuWidth = mMenuView.getMeasuredWidth();
		// Example: with a menu 200 wide, a closed row and the finger 120 to the left, offset =
		// 0-(-120) = 120, and on release 120 > 100 opens it; an open row dragged 150 to the right
		// gives 50 and closes.
		int offset = (int) ((mOpen ? menuWidth : 0) - dx);
		// Clamped to 0..menuWidth, so the content never slides right or past the menu.
		setOffset(Math.max(0, Math.min(offset, menuWidth)));
		if (end) {
			// An offset of exactly half the menu width closes it.
			if (mOffset > menuWidth / 2) {
				smoothOpenMenu();
			} else {
				smoothCloseMenu();
			}
		}
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// Moves the children at once, without a new measure.
		layoutChildren();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The row's height comes from the content; the menu is then measured at that exact height
		// and at its own natural width.
		measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec),
				mContentView.getMeasuredHeight());
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 测量前就被打开的菜单，量好后露出全宽
		if (mOpen) {
			mOffset = mMenuView.getMeasuredWidth();
		}
		layoutChildren();
	}

	private void layoutChildren() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Example: with width 720, offset 200 and a menu 200 wide, the content spans -200..520 and
		// the menu 520..720.
		mContentView.layout(-mOffset, 0, width - mOffset, height);
		mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
	}
}
