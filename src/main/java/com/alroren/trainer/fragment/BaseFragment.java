/*
 * Gives fragments a context captured on attach, one reusable progress dialog, a pass-through to
 * the activity's request helper, and a two-tab pager setup. setPages connects a ViewPager to a
 * fixed array of fragments. It also adds a page-change listener that moves the tab line, and makes
 * clicks on the two tab views switch pages.
 */
package com.alroren.trainer.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.alroren.trainer.R;
import com.alroren.trainer.activity.BaseActivity;
import com.alroren.trainer.listener.MyOnPageChangeListener;
import com.alroren.trainer.vo.RequestVo;

/**
 * 所有 Fragment 的基类：网络请求在后台线程执行，结果回到主线程交给 DataCallback
 */
public class BaseFragment extends Fragment {

	protected Context context;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set only here, so it stays null until the fragment is attached.
		context = activity;
	}

	protected void showProgressDialog(String message) {
		// Built on first use and kept, so later calls only change the message of the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 后台线程发送请求，主线程回调：有结果时 processData，请求失败（结果为 null）时 processView
	 */
	protected void getDataFromServer(RequestVo vo, DataCallback<Object> callBack) {
		BaseActivity.request(vo, callBack);
	}

	public String getFragmentName() {
		return getClass().getSimpleName();
	}

	/**
	 * 两页标签（tv_tab1、ll_tab2）切换 ViewPager 中的两个 Fragment，ll_tab_line 标出当前页
	 */
	protected void setPages(View view, int pagerId, final Fragment... pages) {
		final ViewPager pager = (ViewPager) view.findViewById(pagerId);
		pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the caller's fragments by index, and getCount is the array length: two
				// fragments give positions 0 and 1.
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(new MyOnPageChangeListener((LinearLayout) view.findViewById(R.id.ll_tab_line)));
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any clicked view other than tv_tab1, which here can only be ll_tab2, selects
				// page 1.
				pager.setCurrentItem(v.getId() == R.id.tv_tab1 ? 0 : 1);
			}
		};
		view.findViewById(R.id.tv_tab1).setOnClickListener(tabListener);
		view.findViewById(R.id.ll_tab2).setOnClickListener(tabListener);
	}

	public interface DataCallback<T> extends BaseActivity.DataCallback<T> {
	}
}
