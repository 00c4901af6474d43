/*
 * Inflates the home layout, publishes its tab badge view in a static field each time the view is
 * created, and passes two new list fragments to setPages.
 */
package com.alroren.trainer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroren.trainer.R;

/**
 * 抢单：待抢订单（WaitingListFragment）与已抢订单（RobbedListFragment）两页
 */
public class HomeFragment extends BaseFragment {

	/** 新任务的小红点，待抢列表加载后隐藏 */
	public static TextView tvTab2UnreadCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Static, so it always points at the most recently inflated badge, and other classes can
		// reach it without a fragment reference.
		tvTab2UnreadCount = (TextView) view.findViewById(R.id.tv_tab2_unread_count);
		setPages(view, R.id.home_pager, new WaitingListFragment(), new RobbedListFragment());
		return view;
	}
}
