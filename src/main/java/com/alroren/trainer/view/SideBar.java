/*
 * Draws 26 letters plus # stacked in equal slots and maps the touch's y position to a slot.
 * Entering a new slot reports its letter once and highlights it. Lifting or cancelling clears the
 * highlight and the tinted background.
 */
package com.alroren.trainer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.alroren.trainer.R;

/**
 * 列表右侧的 A-Z 索引条，手指按到或滑过一个字母时回调该字母。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	private OnTouchingLetterChangedListener listener;
	/** 当前按住的字母序号，-1 为没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.green2 : R.color.bg_circle));
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits three quarters of the way down each slot, which roughly centres
			// the glyph.
			canvas.drawText(LETTERS[i], x, itemHeight * i + itemHeight * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		setBackgroundColor(0x22000000);
		// A height of 540 gives 20 px slots. y 45 maps to 45 / 540 * 27 = 2.25, so index 2, which
		// is C. Indexes outside 0 to 26 are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Only a change of slot fires the callback, so sliding within one letter does not repeat
		// it.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Returning true for every event keeps the gesture on this view, so move events keep
		// arriving.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}
}
