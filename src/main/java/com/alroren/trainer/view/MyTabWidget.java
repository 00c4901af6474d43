/*
 * Builds one equal-width tab per string in the bottom_labels attribute. Each tab is a FrameLayout
 * holding a centred label and a hidden rounded red badge. The labels and indicates lists share the
 * tab index, so the setters address a tab by its position. A tab click recolours the labels first
 * and then notifies the listener.
 */
package com.alroren.trainer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部标签栏：0 抢单、1 消息、2 我的学员、3 我（文字取自布局属性 bottom_labels）。
 * 每个标签带一个角标，消息标签的角标显示未读数，其余标签的角标是小红点。
 */
public class MyTabWidget extends LinearLayout {

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}

	private final List<TextView> labels = new ArrayList<TextView>();
	private final List<TextView> indicates = new ArrayList<TextView>();
	private OnTabSelectedListener onTabSelectedListener;

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget);
		CharSequence[] texts = a.getTextArray(R.styleable.TabWidget_bottom_labels);
		// The attribute must be set, because texts is dereferenced below; its length fixes the
		// number of tabs.
		a.recycle();
		setOrientation(HORIZONTAL);
		for (int i = 0; i < texts.length; i++) {
			FrameLayout tab = new FrameLayout(context);
			TextView label = new TextView(context);
			label.setText(texts[i]);
			label.setGravity(Gravity.CENTER);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));

			// 角标：圆角红底，消息标签里写未读数，其余标签不写字即为小红点
			TextView indicate = new TextView(context);
			GradientDrawable badge = new GradientDrawable();
			badge.setColor(Color.parseColor("#f93f25"));
			// A 9 dp corner radius with an 8 dp minimum size makes an empty badge a dot and a
			// numbered badge a pill.
			badge.setCornerRadius(dip(9));
			indicate.setBackground(badge);
			indicate.setTextColor(Color.WHITE);
			indicate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			indicate.setGravity(Gravity.CENTER);
			indicate.setMinWidth(dip(8));
			indicate.setMinHeight(dip(8));
			indicate.setVisibility(View.GONE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.topMargin = dip(6);
			// With CENTER_HORIZONTAL gravity, the 30 dp left margin moves the badge 30 dp right of
			// the tab's centre.
			lp.leftMargin = dip(30);
			tab.addView(indicate, lp);

			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					if (onTabSelectedListener != null) {
						onTabSelectedListener.onTabSelected(index);
					}
				}
			});
			// Zero width with weight 1 splits the bar equally among the tabs.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			labels.add(label);
			indicates.add(indicate);
		}
	}

	private int dip(float dp) {
		// applyDimension returns a float that is truncated here, so 8 dp at density 1.5 is 12 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 选中 index 号标签：它的文字为绿色，其余为灰色。
	 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0; i < labels.size(); i++) {
			// An index that matches no tab turns every label grey.
			labels.get(i).setTextColor(context.getResources().getColor(
					i == index ? R.color.green2 : R.color.bg_circle));
		}
	}

	/**
	 * 显示或隐藏 index 号标签的角标。
	 */
	public void setIndicateDisplay(Context context, int index, boolean visible) {
		// index must be a valid tab position, or get throws IndexOutOfBoundsException.
		indicates.get(index).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 消息标签角标上的未读数。
	 */
	public void setUnreadchatinfocount(int count) {
		TextView indicate = indicates.get(Constant.MESSAGE);
		// Side padding keeps the digits off the rounded ends. Visibility is not changed here, so
		// the badge stays hidden until setIndicateDisplay shows it.
		indicate.setPadding(dip(5), 0, dip(5), 0);
		indicate.setText(String.valueOf(count));
	}

	public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
		this.onTabSelectedListener = onTabSelectedListener;
	}
}
