/*
 * Shows the paged list of orders waiting to be taken, loaded from the task/getPushUserTaskList
 * request into an XListView with pull-to-refresh and load-more. The first load runs 3 seconds
 * after the view is created, and later loads come from onRefresh, onLoadMore or the two broadcast
 * actions, all through getPushUserTaskList. A page-1 response clears orderLists before the new
 * rows are added, while a later page adds to the rows already there. A full page sets hasMore and
 * stores its last item's modify time in recentTime, which is sent with the next request for a
 * later page.
 */
package com.alroren.trainer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.adapter.RobbedListAdapter;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.WaitListParser;
import com.alroren.trainer.swipemenu.SwipeMenuListView;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.WaitOrderList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新订单
 */
public class RobbedListFragment extends BaseFragment implements GlobalConstant,
		View.OnClickListener, SwipeMenuListView.SwipeMenuListViewListener, XListView.IXListViewListener {
	public final static String TAG = RobbedListFragment.class.getSimpleName();
	private Handler mHandler = new Handler();
	private XListView robbedXListView;
	private RobbedListAdapter adapter;
	/**
	 * pageIndex is the page to request next and starts at 1; pageSize 25 is both the request size
	 * and the count that decides hasMore.
	 */
	private int pageIndex = 1, pageSize = 25;
	private boolean hasMore = false;// 是否有更多数据
	private ReceiverBroadcast broadcast;// 广播接收类
	private Engine engine;
	/**
	 * Holds the modify time of the last item in the most recent full page, and stays null until
	 * such a page arrives.
	 */
	private String recentTime;
	private Activity mActivity;
	private LinearLayout ll_empty;
	private ArrayList<WaitOrderList> orderLists;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept here so that onViewCreated and the request code can reach the activity for receiver
		// registration and for the token, user id and city lookups.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_robbedlist, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		engine = Engine.getInstance();
		broadcast = new ReceiverBroadcast();
		initViews(view);
		// The runnable runs after this method has returned, so the adapter and orderLists created
		// below exist by the time the response arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getPushUserTaskList(pageIndex, pageSize);
			}
		}, 3000);

		// This replaces the receiver created a few lines above, and this second instance is the
		// one that is registered and later unregistered in onDestroyView.
		broadcast = new ReceiverBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("reflase_city");
		filter.addAction("reflase_robbed");
		mActivity.registerReceiver(broadcast, filter);

		orderLists = new ArrayList<WaitOrderList>();
		adapter = new RobbedListAdapter(mActivity, orderLists);
		robbedXListView.setAdapter(adapter);
		robbedXListView.setXListViewListener(this, Constant.ROBBED_ORDER_LIST);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		robbedXListView = (XListView) view.findViewById(R.id.lv_robbedlist);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.unregisterReceiver(broadcast);
	}

	
	/**
	 * 获取待抢定单列表
	 */
	private void getPushUserTaskList(final int pageIndex, int pageSize) {
		// pageIndex is a final parameter, so the callback checks the page this request asked for
		// even if the field changes before the response.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "task/getPushUserTaskList";
		vo.context = context;
		vo.jsonParser = new WaitListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("type", "1");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		// Page 1 is requested without the recentTime cursor, and each later page sends the cursor
		// saved from the previous full page.
		if(pageIndex != 1) {
			vo.requestDataMap.put("recentTime", String.valueOf(recentTime));
		}
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
		
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A String result is skipped; any other result is cast to JSONObject, and if
				// "taskList" is missing the exception is printed and taskList stays null.
				if(!(paramObject instanceof String)) {
					JSONObject object = (JSONObject) paramObject;
					String taskList = null;
					try {
						taskList = object.getString("taskList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<WaitOrderList> arrayList = JSON.parseArray(taskList, WaitOrderList.class);
					// Comparing the list's text form with "[]" makes an empty parsed list fall
					// into the same branch as a null one.
					if(arrayList != null && !arrayList.toString().equals("[]")) {
						if(pageIndex == 1) {
							orderLists.clear();
						}
						robbedXListView.setVisibility(View.VISIBLE);
						adapter.addMoreData(arrayList);
						// The field is named explicitly because the parameter pageSize hides it.
						// With 25 items hasMore becomes true and recentTime takes the 25th item's
						// modify time, while with 10 items hasMore becomes false, pull-load is
						// disabled and recentTime keeps its old value.
						if(arrayList.size() < RobbedListFragment.this.pageSize) {
							hasMore = false;
							robbedXListView.setPullLoadEnable(false);
						} else {
							hasMore = true;
							robbedXListView.setPullLoadEnable(true);
							recentTime = arrayList.get(arrayList.size()-1).getModifyTime();
						}
						ll_empty.setVisibility(View.GONE);
					} else if(pageIndex == 1) {
						// Only an empty first page shows the empty view; an empty later page keeps
						// the rows already loaded.
						robbedXListView.setVisibility(View.GONE);
						ll_empty.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void processView() {
				
			}
		});
		
	}
	
	

	private void clearUnReadMsg() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onRefresh() {
		// After 1000 ms page 1 is requested and the refresh indicator is stopped at once, without
		// waiting for the response.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getPushUserTaskList(pageIndex, pageSize);
				robbedXListView.setRefreshTime("刚刚更新");
				robbedXListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the delay, and when hasMore is false a "no more data"
		// toast is shown instead of a request.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (hasMore) {
					getPushUserTaskList(pageIndex, pageSize);
				} else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				robbedXListView.stopLoadMore();
			}
		}, 1000);
	}

	class ReceiverBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions in the filter are delivered here, and either one restarts
			// loading from page 1.
			String reflaseList = intent.getAction();
			if (reflaseList.equals("reflase_city")) {
				// A city change refreshes the adapter with the current list and then reloads from
				// the first page.
				adapter.refreshList(orderLists);
				pageIndex = 1;
				getPushUserTaskList(pageIndex, pageSize);
			}else if(reflaseList.equals("reflase_robbed")){
				pageIndex = 1;
				getPushUserTaskList(pageIndex, pageSize);
			}
		}

	}
}
