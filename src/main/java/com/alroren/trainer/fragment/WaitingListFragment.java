/*
 * Shows a paged list of open tasks fetched from the server and lets the user grab one.
 * getPushUserTaskList loads a page into orderLists, the same ArrayList that WaitListAdapter draws
 * from, so clearing or appending it changes the rows directly. Pull-to-refresh, a successful grab
 * and two broadcasts all reload from page 1, while load-more fetches the next page and sends
 * recentTime as a cursor. When the hosting activity was started with a share extra of 1, two
 * dialogs lead to a WeChat Moments share, and a completed share triggers a reward request whose
 * result opens ShareResultActivity.
 */
package com.alroren.trainer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.LoginActivity;
import com.alroren.trainer.activity.ShareResultActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.ShareParser;
import com.alroren.trainer.parser.WaitListParser;
import com.alroren.trainer.swipemenu.SwipeMenuListView;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.utils.ImageCache;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.WaitOrderList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh and load-more on the XListView call back into onRefresh and onLoadMore below;
 * both only reset or advance pageIndex and delay the actual request by one second.
 */
public class WaitingListFragment extends BaseFragment implements GlobalConstant, View.OnClickListener, SwipeMenuListView.SwipeMenuListViewListener, XListView.IXListViewListener {
	
	public static final String TAG = WaitingListFragment.class.getSimpleName();
	private Activity mActivity;
	private Engine engine;
	private XListView waitXListView;
	private ArrayList<WaitOrderList> orderLists;
	private WaitListAdapter adapter;
	/**
	 * Cursor for later pages: the modifyTime of the last item of the most recent full page, sent
	 * as recentTime whenever the requested page is not 1.
	 */
	private String recentTime;
	private ReceiverBroadcast broadcast;
	
	private Handler mHandler = new Handler();
	/**
	 * Next page to request; starts at 1, is reset to 1 by refresh, a successful grab and either
	 * broadcast, and is advanced only by onLoadMore.
	 */
	private int  pageIndex = 1;
	private int pageSize = 25;
	// 是否有更多数据标志位
	private boolean hasMore = false;
	/**
	 * Header inflated once and added to the list; it holds the empty-state view ll_empty, so the
	 * empty message scrolls with the list instead of replacing it.
	 */
	private View headView;
	private LinearLayout ll_empty;
	
	/**
	 * Checked before building the first share prompt so repeated calls cannot stack a second copy
	 * while one is showing; dialog plays the same role for the bottom share sheet.
	 */
	private Dialog shareDialog;
	private Dialog dialog;
	/**
	 * Receives the outcome of the WeChat share: what 1 on completion, 2 on error. The share
	 * callbacks post here so the reward request and the toasts run on the thread that created this
	 * Handler. A cancelled share sends no message and shows nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				//分享成功后请求首次分享奖励
				getFirstReceiveMoney();

				CommUtil.showToastMessage(mActivity, "分享成功！");
			}
				break;
			case 2: {
				CommUtil.showToastMessage(mActivity, "分享失败！");
			}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_waitinglist, container,false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		engine=Engine.getInstance();
		broadcast=new ReceiverBroadcast();
		initViews(view);
		
		broadcast = new ReceiverBroadcast();
		IntentFilter it = new IntentFilter();
		it.addAction("reflase_city");
		it.addAction(Constant.REFRESH_READTASK);
		// Registered here and unregistered in onDestroyView, so a rebuilt view registers it once
		// again.
		mActivity.registerReceiver(broadcast, it);
		
		// Created before the first request so the callback can clear and append to it; the adapter
		// keeps this same instance as its data.
		orderLists=new ArrayList<WaitOrderList>();
		adapter=new WaitListAdapter(mActivity, orderLists);
		waitXListView.setAdapter(adapter);
		waitXListView.setXListViewListener(this, Constant.WAIT_ORDER_LIST);
		// The first page is requested as soon as the view exists; recentTime is not sent for page
		// 1.
		getPushUserTaskList(pageIndex, pageSize);
		// 首次登录（LoginActivity 传来 share=1）弹出分享，首次分享领红包
		if (mActivity.getIntent().getIntExtra("share", 0) == 1) {
			showShareDialog();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initViews(View view) {
		waitXListView = (XListView) view.findViewById(R.id.lv_waitinglist);
		
		headView = LayoutInflater.from(mActivity).inflate(R.layout.activity_no_data_wait, null);
		// Added before onViewCreated calls setAdapter, which older Android versions require for
		// header views.
		waitXListView.addHeaderView(headView);
		
		ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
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

	//请求待抢单数据
	private void getPushUserTaskList(int mPageIndex,int mPageSize) {
		// The parameters shadow the fields pageIndex and pageSize, so the callback below sees the
		// page that was actually requested even if the field changes before the response arrives.
		// Type is fixed to "0", and the located city is sent with every page.
		showProgressDialog("正在加载抢单...");
		final int pageIndex = mPageIndex;
		final int pageSize = mPageSize;
		RequestVo vo = new RequestVo();
		vo.requestUrl = "task/getPushUserTaskList";
		vo.context = context;
		vo.jsonParser = new WaitListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("type", "0");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		if(pageIndex != 1){
			// String.valueOf turns a null recentTime into the text "null" rather than throwing; a
			// later page is only requested by onLoadMore after hasMore was set, and that same
			// branch sets recentTime.
			vo.requestDataMap.put("recentTime", String.valueOf(recentTime));
		}
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				
				// When the result is a String, the progress dialog is closed and its text is shown as
				// a toast.
				if (object instanceof String){
					closeProgressDialog();
					CommUtil.showToastMessage(mActivity, object.toString());
				}else{
					closeProgressDialog();
					// Opening the list clears the unread marker: CLEAR_READTASK is broadcast and
					// the static unread badge in HomeFragment is hidden, before the response body
					// is examined.
					mActivity.sendBroadcast(new Intent(Constant.CLEAR_READTASK));
					HomeFragment.tvTab2UnreadCount.setVisibility(View.GONE);
					 String taskList = null;
					 JSONObject json = (JSONObject)object;
					 String needRelogin = null;
					 try {
						   // needRelogin is optional; when it is "1", LoginActivity is opened and
						   // this activity is finished, but the parsing below still runs on the
						   // same response.
						   if (json.has("needRelogin")){
							   needRelogin = json.getString("needRelogin");
						   }
						   if (needRelogin != null) {
							   int relogin = Integer.parseInt(needRelogin);
							   if (relogin == 1) {
									Intent intent = new Intent(mActivity,LoginActivity.class);
									startActivity(intent);
									mActivity.finish();
								}
						   }
						   // A missing taskList throws JSONException, which skips dealWithStartUrl
						   // and leaves taskList null; fastjson's parseArray returns null for null
						   // text, so that response falls into the empty-page branch below, just
						   // like an empty array.
						   taskList = json.getString("taskList");
						   dealWithStartUrl(json);
					 } catch (JSONException e) {
							e.printStackTrace();
					 }
				    List<WaitOrderList> waitOrderDatas = JSON.parseArray(taskList, WaitOrderList.class);
					if (waitOrderDatas != null&& !waitOrderDatas.toString().equals("[]")) {
						//当下拉刷新时
						if(pageIndex == 1){
							// Page 1 replaces the rows instead of appending. Because orderLists is
							// the adapter's own list, clearing it here and appending in
							// addMoreData update the view with a single notify.
							orderLists.clear();
						}
						waitXListView.setVisibility(View.VISIBLE);
						adapter.addMoreData(waitOrderDatas);
						// A short page ends paging. With pageSize 25, a page of 10 hides
						// load-more; a page of exactly 25 keeps it on and moves the cursor to item
						// 25's modifyTime, even if the server has nothing further to send.
						if(waitOrderDatas.size() < pageSize){
							hasMore = false;
							waitXListView.setPullLoadEnable(false);
						}else{
							hasMore = true;
							waitXListView.setPullLoadEnable(true);
							recentTime = waitOrderDatas.get(waitOrderDatas.size()-1).getModifyTime();
						}
						ll_empty.setVisibility(View.GONE);
					}else if(pageIndex == 1){
						// If the first page has no tasks, the whole list is cleared and the
						// header's empty view is shown instead. An empty later page keeps the list.
						orderLists.clear();
						adapter.notifyDataSetChanged();
						waitXListView.setVisibility(View.VISIBLE);
						ll_empty.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * 启动页图片处理
	 */
	protected void dealWithStartUrl(JSONObject jsonObject) throws JSONException {
		// Caches a start-screen image whose URL arrives in startUrl. Nothing happens when the key
		// is absent, when the URL is empty, or when it equals the URL stored under start_url in
		// the user_info preferences.
		if(jsonObject.has("startUrl") ){
			String newImgUrl = jsonObject.getString("startUrl");
			String oldImgUrl = PreferenceUtil.getPrefString(getActivity(), "user_info", Context.MODE_PRIVATE, "start_url", null);
			
			if(!newImgUrl.equals(oldImgUrl) && !newImgUrl.equals("")){
				ImageCache.getCachePath(getActivity());
				final ImageCache cache = new ImageCache(newImgUrl);
				Bitmap bm = cache.getImage();
				// The new URL is stored only when the image is not already cached, and it is
				// stored right after the download thread is started, without waiting for
				// downloadImage to finish. When the image is already cached, the stored URL stays
				// unchanged, so this comparison repeats on every response carrying that URL.
				if (bm == null) {	
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							cache.downloadImage();
						}
					}).start();
					PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "start_url", newImgUrl);
				}
			}
		}

		
	}
	//请求抢单数据
	private void getCatchTask(final WaitOrderList waitOrderList) {
		// Asks the server to assign this task to the current user; only taskId, the user's
		// credentials and the located city are sent. CommonParser's result carries the ack code
		// checked below.
		showProgressDialog("正在抢单中...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "task/catchTask";
		vo.context = mActivity;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("taskId", waitOrderList.getTaskId());
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				
				if (object instanceof Common){
					closeProgressDialog();
					Common common = (Common)object;
					String ack = common.getAck();
					// Only an ack of "200" counts as a successful grab. After that the list is
					// reloaded from the first page, and "reflase_robbed" is broadcast so the robbed
					// list can refresh.
					if(!"200".equals(ack)){
						CommUtil.showToastMessage(mActivity, "抢单失败");
					}else {
						CommUtil.showToastMessage(mActivity, "抢单成功");
						pageIndex = 1;
						getPushUserTaskList(pageIndex, pageSize);
						mActivity.sendBroadcast(new Intent("reflase_robbed"));
					}
				}else {
					// When the result is not a Common, its text is shown as a toast.
					closeProgressDialog();
					CommUtil.showToastMessage(mActivity, object.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}
	//=============================================XListView watcher=====================//
	@Override
	public void onRefresh() {
		// pageIndex is reset at once, but the request waits 1000 ms; stopRefresh is called
		// straight after getPushUserTaskList returns, so the pull header closes without waiting
		// for the response.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getPushUserTaskList(pageIndex, pageSize);
				waitXListView.setRefreshTime("刚刚更新");
				waitXListView.stopRefresh();		
			}
		}, 1000);
		
	}

	@Override
	public void onLoadMore() {
		// pageIndex is advanced before hasMore is checked, so it keeps growing while there is
		// nothing more to load; the next page-1 reload resets it.
		pageIndex ++;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(hasMore){
					getPushUserTaskList(pageIndex, pageSize);
				}else{
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}

				waitXListView.stopLoadMore();			

			}
		}, 1000);
		
	}
	// ===================================receiver==========================//
	class ReceiverBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action is read from the intent; both recognised actions end by reloading
			// page 1.
			String reflaseList = intent.getAction();
			if (reflaseList.equals("reflase_city")) {
				// The adapter is handed the same list it already holds, so this only redraws it
				// before the reload from the first page.
				adapter.refreshList(orderLists);
				pageIndex = 1;
				getPushUserTaskList(pageIndex, pageSize);
			}
			if(reflaseList.equals(Constant.REFRESH_READTASK)){
				waitXListView.setVisibility(View.VISIBLE);
				pageIndex = 1;
				getPushUserTaskList(pageIndex, pageSize);
			}
		}
	}
	/**
	 * Renders one row per WaitOrderList. Its list starts as the fragment's orderLists instance, so
	 * getCount follows whatever the fragment adds or clears.
	 */
	class WaitListAdapter extends BaseAdapter{

		private ImageLoader mImageLoader = null;
		private Engine engine;
		private Context mContext;
		private List<WaitOrderList> waitOrderLists = null;
		public WaitListAdapter(Context context,ArrayList<WaitOrderList> proList){
			mContext = context;
			waitOrderLists=proList;
			mImageLoader = ImageLoader.getInstance();
			engine=Engine.getInstance();
			
		}
		@Override
		public int getCount() {
			return waitOrderLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's data; rows are read through
			// waitOrderLists instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Replaces the backing reference and redraws. The fragment's clear() and addMoreData keep
		 * working together only while the list passed here is orderLists itself.
		 */
		public void refreshList(ArrayList<WaitOrderList> proList) {
			this.waitOrderLists = proList;
			notifyDataSetChanged();
		}
		
		//加载更多
		public void addMoreData(List<WaitOrderList> beans){
			waitOrderLists.addAll(beans);
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh holder is made on every call, but it is replaced by the tagged one whenever
			// a row is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.wait_list_item, null);
				holder.headImg=(CircularImage) convertView.findViewById(R.id.headImg);
				holder.tvWaitName=(TextView) convertView.findViewById(R.id.tvWaitName);
				holder.driverWay=(TextView) convertView.findViewById(R.id.driverWay);
				holder.serverWay=(TextView) convertView.findViewById(R.id.serverWay);
				holder.tvClass=(TextView) convertView.findViewById(R.id.tvClass);
				holder.tvDurtion=(TextView) convertView.findViewById(R.id.tvDurtion);
				holder.tvAddress=(TextView) convertView.findViewById(R.id.tvAddress);
				holder.tvMsg=(TextView) convertView.findViewById(R.id.tvMsg);
				holder.tvStartTime=(TextView) convertView.findViewById(R.id.tvStartTime);
				holder.tvDistants=(TextView) convertView.findViewById(R.id.tvDistants);
				holder.trainerType=(TextView) convertView.findViewById(R.id.trainerType);
				holder.grabBtn=(TextView) convertView.findViewById(R.id.grabBtn);
				holder.robbedBtn=(TextView) convertView.findViewById(R.id.robbedBtn);
				holder.time_icon = (ImageView)convertView.findViewById(R.id.time_icon);
				holder.durtionTime  = (LinearLayout)convertView.findViewById(R.id.durtionTime);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			final WaitOrderList orderList=waitOrderLists.get(position);
			mImageLoader.displayImage(orderList.getStudyInfo().getHeadImg(), holder.headImg);
			holder.tvWaitName.setText(orderList.getStudyInfo().getNickName());
			if(orderList.getTrainType()==1){
				holder.trainerType.setText("C1");
				holder.driverWay.setText("C1手动档");
			}else if(orderList.getTrainType()==2){
				holder.trainerType.setText("C2");
				holder.driverWay.setText("C2自动档");
			}
			holder.tvAddress.setText(orderList.getDistrict());
			holder.tvMsg.setText(orderList.getStudyMessage());
			// dateLine holds seconds since the epoch; multiplying by 1000 gives the milliseconds
			// that Date expects.
			String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(orderList.getDateLine())*1000));
			holder.tvStartTime.setText(date);

			
			// A distance of -1.0 marks an unknown distance and hides the label entirely.
			if(orderList.getDistance()!=-1.0){
				holder.tvDistants.setVisibility(View.VISIBLE);
				if(orderList.getDistance()>=1000){
					// Integer division by 1000 gives whole kilometres. For example, 1500 is shown
					// as "1KM" and 800 stays "800M".
					holder.tvDistants.setText("距您"+orderList.getDistance()/1000+"KM");
				}else{
					holder.tvDistants.setText("距您"+orderList.getDistance()+"M");
				}
			}else{
				holder.tvDistants.setVisibility(View.GONE);
			}
			
			// Status 0 shows the grab button, wired to getCatchTask for this row's item; status 1
			// swaps it for the already-grabbed label.
			if(orderList.getStatus()==0){
				holder.grabBtn.setVisibility(View.VISIBLE);
				holder.robbedBtn.setVisibility(View.GONE);
				holder.grabBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getCatchTask(orderList);
					}
				});
			}else if(orderList.getStatus()==1){
				holder.grabBtn.setVisibility(View.GONE);
				holder.robbedBtn.setVisibility(View.VISIBLE);
			}
			// Service types 0 to 500, in steps of 100, are package classes without time slots, so
			// the clock icon and time row are hidden; 600 and 700 are hourly classes that list
			// their booked slots.
			if(orderList.getServiceType()==0){
				holder.serverWay.setText("自学直考");
				holder.tvClass.setText("普通班");
				holder.time_icon.setVisibility(View.GONE);
				holder.durtionTime.setVisibility(View.GONE);
			}else if(orderList.getServiceType()==100){
				holder.serverWay.setText("自学直考");
				holder.tvClass.setText("VIP班");
				holder.time_icon.setVisibility(View.GONE);
				holder.durtionTime.setVisibility(View.GONE);
			}else if(orderList.getServiceType()==200){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("本地普通班");
				holder.time_icon.setVisibility(View.GONE);
				holder.durtionTime.setVisibility(View.GONE);
			}else if(orderList.getServiceType()==300){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("本地VIP班");
				holder.time_icon.setVisibility(View.GONE);
				holder.durtionTime.setVisibility(View.GONE);
			}else if(orderList.getServiceType()==400){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("外地普通班");
				holder.time_icon.setVisibility(View.GONE);
				holder.durtionTime.setVisibility(View.GONE);
			}else if(orderList.getServiceType()==500){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("外地VIP班");
				holder.durtionTime.setVisibility(View.GONE);
				holder.time_icon.setVisibility(View.GONE);
			}else if(orderList.getServiceType()==600){
				holder.time_icon.setVisibility(View.VISIBLE);
				holder.serverWay.setText("小时班");
				holder.tvClass.setText("科目二");
				holder.durtionTime.setVisibility(View.VISIBLE);
				// An empty list prints as "[]", so this check skips both a null list and an empty
				// one. Either way tvDurtion is left empty.
				holder.tvDurtion.setText("");
				if(orderList.getLearnTimeList()!=null&& !orderList.getLearnTimeList().toString().equals("[]")){
					holder.durtionTime.setVisibility(View.VISIBLE);
					List<String> list=new ArrayList<String>();
					// Each slot lasts one hour: the end is the start in milliseconds plus
					// 60*60*1000. For slots starting at 09:00 and 14:00 the list prints as
					// "[09:00~10:00, 14:00~15:00]", and the substring below drops the brackets.
					for(int i=0;i<orderList.getLearnTimeList().size();i++){
						SimpleDateFormat formatTimeString=new SimpleDateFormat("HH:mm");
						String startTimeValue=formatTimeString.format(new Date((Long.parseLong(orderList.getLearnTimeList().get(i).getStartTime())*1000)));
						String endTimeValue=formatTimeString.format(new Date((Long.parseLong(orderList.getLearnTimeList().get(i).getStartTime())*1000+60*60*1000)));
						String allString=startTimeValue+"~"+endTimeValue;
						list.add(allString);
					}
					// Only the first slot's date is shown, so slots falling on other days are
					// listed under that date.
					SimpleDateFormat startTimeString=new SimpleDateFormat("yyyy/MM/dd");
					String startTime=startTimeString.format(new Date((Long.parseLong(orderList.getLearnTimeList().get(0).getStartTime())*1000)));
					String times=list.toString().substring(1, list.toString().lastIndexOf("]"));
					holder.tvDurtion.setText(startTime+"\t"+times);
				}
			}else if(orderList.getServiceType()==700){
				// Same slot formatting as the 600 branch, with the other subject as its label.
				holder.time_icon.setVisibility(View.VISIBLE);
				holder.serverWay.setText("小时班");
				holder.tvClass.setText("科目三");
				holder.durtionTime.setVisibility(View.VISIBLE);
				holder.tvDurtion.setText("");
				if(orderList.getLearnTimeList() != null&& !orderList.getLearnTimeList().toString().equals("[]")){
					holder.durtionTime.setVisibility(View.VISIBLE);
					List<String> list=new ArrayList<String>();
					for(int i=0;i<orderList.getLearnTimeList().size();i++){
						SimpleDateFormat formatTimeString=new SimpleDateFormat("HH:mm");
						String startTimeValue=formatTimeString.format(new Date((Long.parseLong(orderList.getLearnTimeList().get(i).getStartTime())*1000)));
						String endTimeValue=formatTimeString.format(new Date((Long.parseLong(orderList.getLearnTimeList().get(i).getStartTime())*1000+60*60*1000)));
						String allString=startTimeValue+"~"+endTimeValue;
						list.add(allString);
					}
					SimpleDateFormat startTimeString=new SimpleDateFormat("yyyy/MM/dd");
					String startTime=startTimeString.format(new Date((Long.parseLong(orderList.getLearnTimeList().get(0).getStartTime())*1000)));
					String times=list.toString().substring(1, list.toString().lastIndexOf("]"));
					holder.tvDurtion.setText(startTime+"\t"+times);
				}
			}
			return convertView;
		}
		class ViewHolder{
			CircularImage headImg;
			TextView tvWaitName,driverWay,serverWay,
			tvClass,tvDurtion,tvAddress,tvMsg,tvStartTime,
			tvDistants,trainerType,grabBtn,robbedBtn;
			ImageView time_icon;
			LinearLayout durtionTime;
		}

	}

	/**
	 * 方法描述: 分享页面
	 */
	private void showShareDialog() {
		// Builds and shows the first share prompt unless one is already showing. Touching outside
		// does not close it; the close icon or the WeChat step below dismisses it. The share
		// button opens the bottom sheet on top while this prompt stays open.
		if (shareDialog == null || !shareDialog.isShowing()) {
			View ppLayout = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_share_dialog_bg, null);
			shareDialog = new Dialog(mActivity, R.style.Custom_Progress);
			shareDialog.setContentView(ppLayout);
			shareDialog.setCanceledOnTouchOutside(false);
			shareDialog.show();

			ImageView closeShare = (ImageView) ppLayout.findViewById(R.id.closeShare);
			closeShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (shareDialog != null) {
						shareDialog.dismiss();
					}
				}
			});

			Button shareBtn = (Button) ppLayout.findViewById(R.id.shareBtn);
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (shareDialog != null) {
						showShareFriendDialog();
					}
				}
			});
		}
	}

	protected void closeShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	/**
	 * 方法描述: 分享到朋友圈
	 */
	private void showShareFriendDialog() {
		// Bottom sheet stretched across the full width of the window, with a WeChat Moments entry.
		// The same showing-guard as the first prompt means repeated taps on the share button open
		// at most one sheet.
		if (dialog == null || !dialog.isShowing()) {

			View ppLayout = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_share_dialog, null);
			dialog = new Dialog(mActivity, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.show();

			ImageView iv_close = (ImageView) ppLayout.findViewById(R.id.iv_close);
			iv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});

			// The platform is looked up once per sheet, while isClientValid is checked at click
			// time.
			final Platform wechat = ShareSDK.getPlatform(context,Wechat.NAME);
			LinearLayout layout_pengyouquan = (LinearLayout) ppLayout
					.findViewById(R.id.layout_pengyouquan);
			layout_pengyouquan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						// Without the WeChat client installed, its download page is opened through
						// ACTION_VIEW instead of sharing.
						if (!wechat.isClientValid()) {
							CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
							Uri uri = Uri.parse("http://weixin.qq.com/m");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						} else {
							showWechatComment();
						}
						// Both dialogs close after the click whichever branch ran, returning the
						// user to the list while the share proceeds.
						closeShareFriendDialog();
						closeShareDialog();
					}
				}
			});
		}
	}
	protected void closeShareFriendDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * 方法描述: 分享到朋友圈
	 */
	private void showWechatComment() {
		// Shares a title, link and image to WeChat Moments; the result is reported only through
		// the handler messages sent by the listener below.
		Platform weChatComment = ShareSDK.getPlatform("WechatMoments");
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("兄弟们，今天我正式成了嘟嘟驾到学车平台的入驻教练，自己做老板了...");
		
		sp.setUrl("www.trainer-app.example");
		sp.setShareType(1);
		sp.setShareType(4);
		if(imagePath != null){
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.trainer-app.example/imgs/share.png");

		weChatComment.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.i("Result", "onError" + throwable.toString());
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				Log.i("Result", "onComplete");
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		});

		weChatComment.share(sp);
		weChatComment.removeAccount();
	}

	private static String imagePath = null;
	
	
	/**
	 * 分享成功后请求首次分享奖励并跳转结果页
	 */
	private void getFirstReceiveMoney() {
		// Requests the first-share reward; it runs from the handler after a completed share and
		// sends type "1" with the credentials and located city. No progress dialog is shown for
		// it, so processView has nothing to close.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/firstReceiveMoney";
		vo.context = context;
		vo.jsonParser = new ShareParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("type", "1");
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {

				if (object instanceof Double) {
					// ShareParser gives the red packet total (totalCouponMoney) as a Double
					double totalCouponMoney = (Double) object;
					Log.d("Result", "totalCouponMoney:"+totalCouponMoney);
					//跳转到领取成功分享页面
					Intent intent = new Intent(mActivity,ShareResultActivity.class);
					intent.putExtra("totalCouponMoney", totalCouponMoney);
					startActivity(intent);

				} else {
					// Any non-Double result is shown through its toString as a toast, and no
					// result page is opened.
					CommUtil.showToastMessage(mActivity, object.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}
	
	
}
