/*
 * Builds one row's menu as a horizontal strip with one child per SwipeMenuItem in list order, so a
 * child's index is the item index reported on click. An item either supplies its own view, which
 * is styled from a Map tag with pressed and released looks, or gives a background, icon and width
 * from which an ImageView is made. A click closes the surrounding row and forwards the row
 * position, the menu and the item index to the adapter.
 */
package com.alroren.trainer.swipemenu;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.R;

import java.util.List;
import java.util.Map;

/**
 * 一行右侧的滑动菜单，菜单项按顺序横排（第 i 个子视图即第 i 项）。
 * 调用方给的菜单项视图按它的 tag（Map）设置：backgroud 背景，txt 文字，
 * menu_icon_up_bg / menu_txt_up_bg 平时的图标和文字颜色，menu_icon_press_bg / menu_txt_press_bg 按下时的。
 */
public class SwipeMenuView2 extends LinearLayout {

	public SwipeMenuView2(final SwipeMenu menu, final SwipeMenuAdapter adapter) {
		super(menu.getContext());
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			View view = item.getSwipeMenuItem();
			// A supplied view keeps its own layout params. Only the generated ImageView gets the
			// item width and full height.
			if (view != null) {
				applyTag(view);
			} else {
				ImageView icon = new ImageView(getContext());
				icon.setBackground(item.getBackground());
				icon.setImageDrawable(item.getIcon());
				icon.setScaleType(ImageView.ScaleType.CENTER);
				icon.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				view = icon;
			}
			// Copied into a final local so that each listener reports its own item index.
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This strip must be a direct child of a SwipeMenuLayout2. The row starts
					// closing before the adapter callback runs.
					SwipeMenuLayout2 layout = (SwipeMenuLayout2) getParent();
					layout.smoothCloseMenu();
					adapter.onMenuItemClick(layout.getPosition(), menu, index);
				}
			});
			addView(view);
		}
	}

	private void applyTag(View view) {
		// A view without a Map tag is added unstyled and gets no press feedback.
		if (!(view.getTag() instanceof Map)) {
			return;
		}
		final Map<?, ?> tag = (Map<?, ?>) view.getTag();
		final ImageView icon = (ImageView) view.findViewById(R.id.menu_img);
		final TextView txt = (TextView) view.findViewById(R.id.menu_string);
		view.setBackgroundResource((Integer) tag.get("backgroud"));
		txt.setText((String) tag.get("txt"));
		showState(tag, icon, txt, "up");
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					showState(tag, icon, txt, "press");
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					showState(tag, icon, txt, "up");
				}
				// 不拦截，点击照常触发
				return false;
			}
		});
	}

	/**
	 * state 为 "up"（平时）或 "press"（按下）。
	 */
	private static void showState(Map<?, ?> tag, ImageView icon, TextView txt, String state) {
		// Builds the key from the state; for example, press gives menu_icon_press_bg and
		// menu_txt_press_bg. The colour value must be a string that Color.parseColor accepts.
		icon.setImageResource((Integer) tag.get("menu_icon_" + state + "_bg"));
		txt.setTextColor(Color.parseColor((String) tag.get("menu_txt_" + state + "_bg")));
	}
}
