/*
 * Shows a trainer's paged list of student orders, lets the trainer move an order to its next
 * status, and reloads the list on request. getMyTrainOrderList posts the page request, and its
 * callback fills a list that it shares by reference with LearnerListAdapter, toggles the empty
 * header, and records hasMore and recentTime for the next page. Pull-to-refresh, the
 * REFRESH_TRAINERORDER broadcast and each successful status change reset pageIndex to 1 and fetch
 * again, while load-more advances pageIndex. Row buttons built in getView call
 * modifyLicenseOrderbyTrainer directly or through the final-payment dialog, or open the
 * refund-detail and order-detail screens.
 */
package com.alroren.trainer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.MyLearnCarActivity;
import com.alroren.trainer.activity.RefundDetailActivity;
import com.alroren.trainer.activity.RefundDetailUnLearnActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.OrderListParser;
import com.alroren.trainer.swipemenu.SwipeMenuListView.SwipeMenuListViewListener;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.view.XListView.IXListViewListener;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.OrderListModel;
import com.alroren.trainer.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyLearnerIngFragment extends BaseFragment implements GlobalConstant, OnClickListener,SwipeMenuListViewListener,IXListViewListener{
	public final static String TAG = MyLearnerIngFragment.class
			.getSimpleName();
	private Activity mActivity;
	private XListView lv_learneringlist;
	private LearnerListAdapter adapter;
	/**
	 * The same list object is handed to the adapter in onViewCreated, so clearing it here empties
	 * the adapter's rows, and the adapter appends each new page into it through addMoreData.
	 */
	private ArrayList<OrderListModel> orderModels;
	/**
	 * Runs the one-second delayed refresh and load-more tasks on the thread that created the
	 * fragment.
	 */
	private Handler mHandler=new Handler();
	/**
	 * Page number starting at 1; page 1 replaces the rows when it arrives, and higher pages append
	 * to them.
	 */
	private int pageIndex=1;
	/**
	 * Rows asked for per request, and also the size a page must reach before another page is
	 * considered possible.
	 */
	private int pageSize=25;
	/**
	 * Set true only when the last non-empty page came back full, at pageSize rows or more;
	 * onLoadMore checks it before requesting.
	 */
	private boolean hasMore=false;
	/**
	 * The modifyTime of the last row of the last full page, sent with every request after page 1.
	 */
	private String recentTime;
	private Engine engine;
	private MylearnerBroadcastReciver broadcastReciver;
	/**
	 * The final-payment confirmation dialog, kept so that another tap while it is showing does not
	 * build a second one.
	 */
	private Dialog serviceDialog;
	/**
	 * Empty-state view inside the list header; shown when the first page is empty and hidden
	 * whenever rows arrive.
	 */
	private LinearLayout ll_empty;
	private View headView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mylearnering, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		engine = Engine.getInstance();
		initViews(view);
		getMyTrainOrderList(pageIndex,pageSize);
		orderModels=new ArrayList<OrderListModel>();
		adapter = new LearnerListAdapter(mActivity, orderModels);
		lv_learneringlist.setAdapter(adapter);
		// Pull-to-refresh and load-more gestures on the list call back into onRefresh and
		// onLoadMore below.
		lv_learneringlist.setXListViewListener(this,Constant.LEARNER_ORDER_LIST);
		// Registered on the activity so that a REFRESH_TRAINERORDER broadcast sent from other
		// screens reloads page 1; paired with the unregister in onDestroyView.
		broadcastReciver = new MylearnerBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.REFRESH_TRAINERORDER);
		mActivity.registerReceiver(broadcastReciver, filter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initViews(View view){
		lv_learneringlist = (XListView)view.findViewById(R.id.lv_learneringlist);
		// 头布局
		headView = LayoutInflater.from(mActivity).inflate(R.layout.activity_no_data_commit, null);
		// The empty-state layout is added as a list header rather than placed beside the list, so
		// the list stays visible and the message shows as its first item.
		lv_learneringlist.addHeaderView(headView);
		ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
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
		// The receiver registered in onViewCreated is removed here, in onDestroyView, with the
		// activity it was registered on.
		mActivity.unregisterReceiver(broadcastReciver);
		super.onDestroyView();
	}
	
	/**
	 * 获取我的教练订单列表
	 */
	 private void getMyTrainOrderList(int pageIndex,int pageSize){
		 // Builds the list request: the fixed type "1", the requested page and size, and
		 // OrderListParser to turn the reply into order rows.
		 RequestVo requestVo = new RequestVo();
		 requestVo.requestUrl = "order/getMyTrainOrderList";
		 requestVo.context = context;
		 requestVo.jsonParser = new OrderListParser();
		 requestVo.requestDataMap = new HashMap<String, String>();
		 // Each request reads the logged-in user's token, id and located city from Engine at call
		 // time.
		 requestVo.requestDataMap.put("token", engine.getToken(mActivity));
		 requestVo.requestDataMap.put("userId", engine.getUserId(mActivity));
		 requestVo.requestDataMap.put("type", "1");
		 requestVo.requestDataMap.put("pageIndex", pageIndex+"");
		 requestVo.requestDataMap.put("pageSize", pageSize+"");
		 // Only pages after the first send recentTime, which holds the modify time taken from the
		 // last row of the previous full page.
		 if (pageIndex!=1) {
			 requestVo.requestDataMap.put("recentTime", String.valueOf(recentTime));
		 }
		 requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
		 super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// Inside this callback pageIndex is the method parameter, the page that was
				// requested, and not the field, so a later change to the field does not change how
				// this reply is applied. A String result is ignored and leaves the list as it was.
				if(paramObject instanceof String){
					
				}else{
					// Every list response (not a "msg" String) sends this broadcast first, whether
					// the page came back empty or not.
					mActivity.sendBroadcast(new Intent(Constant.CLEAR_LEARN_ING));
					// The cast relies on OrderListParser producing an ArrayList of OrderListModel.
					ArrayList<OrderListModel> list = (ArrayList<OrderListModel>) paramObject;
					// An empty page is detected by its printed form "[]", as well as by null. An
					// empty first page clears the old rows and shows the empty header; an empty
					// later page keeps the rows. hasMore and recentTime keep their old values.
					if (list==null || list.toString().equals("[]")) {
						if (pageIndex==1) {
							orderModels.clear();
							adapter.notifyDataSetChanged();
							lv_learneringlist.setVisibility(View.VISIBLE);
							ll_empty.setVisibility(View.VISIBLE);
						}
					}else{
						// A non-empty first page replaces the rows; later pages are only appended,
						// and addMoreData notifies the list in both cases.
						if (pageIndex==1) {
							orderModels.clear();
						}
						lv_learneringlist.setVisibility(View.VISIBLE);
						adapter.addMoreData(list);
						// With pageSize 25, a page of 25 rows sets hasMore, enables pull-load and
						// stores that page's last modifyTime; a page of 12 clears hasMore,
						// disables pull-load and leaves recentTime as it was.
						if (list.size()<pageSize) {
							hasMore=false;
							lv_learneringlist.setPullLoadEnable(false);
						}else{
							hasMore=true;
							lv_learneringlist.setPullLoadEnable(true);
							recentTime = list.get(list.size()-1).getModifyTime();
						}
						// Any non-empty page hides the empty header, including pages appended
						// after rows were already shown.
						ll_empty.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void processView() {
		
			}
		});
	 }
	 
	 /**
		 * 修改我的教练订单状态
		 * @param status
		 */
		private void modifyLicenseOrderbyTrainer(final int status, String orderId, final int type){
			// The progress dialog is closed in both branches of processData and again in
			// processView.
			showProgressDialog("正在加载...");
			RequestVo requestVo = new RequestVo();
			// Type 1 posts to the license-order path and type 2 to the hour-order path; any other
			// type leaves requestUrl unset.
			if (type==1) {
				requestVo.requestUrl = "order/modifyLicenseOrderbyTrainer";
			}else if (type==2) {
				requestVo.requestUrl = "order/modifyHourTrainOrderbyTrainer";
			}
			requestVo.context = context;
			requestVo.jsonParser = new CommonParser();
			requestVo.requestDataMap = new HashMap<String, String>();
			requestVo.requestDataMap.put("token", engine.getToken(mActivity));
			requestVo.requestDataMap.put("userId", engine.getUserId(mActivity));
			requestVo.requestDataMap.put("orderId", orderId);
			// The target status, for example 700 from the 收首付款 button, 900 from the final-payment
			// dialog, or 600 and 700 for hour classes.
			requestVo.requestDataMap.put("status", status+"");
			requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
			super.getDataFromServer(requestVo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					if (paramObject instanceof Common) {
						closeProgressDialog();
						Common common = (Common)paramObject;
						// Only an ack of "200" counts as success; any other ack shows the same
						// 收款失败 toast whatever status was sent.
						if (!"200".equals(common.getAck())) {
							CommUtil.showToastMessage(mActivity, "收款失败");
						}else{
							// Success toasts appear only for type 1 with status 700 or 900; a type
							// 2 change shows no toast and only reloads.
							if (type==1) {
								if (status==700) {
									CommUtil.showToastMessage(mActivity, "收款成功");
								}else if (status==900) {
									CommUtil.showToastMessage(mActivity, "请求成功");
								}
							}
							// After a successful status change the list is reloaded from the first
							// page.
							pageIndex=1;
							getMyTrainOrderList(pageIndex,pageSize);
						}
					}else {
						// A result that is not a Common is shown as a toast of its string form.
						closeProgressDialog();
						CommUtil.showToastMessage(mActivity, paramObject.toString());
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
		/**
		 * Renders orders from the list it shares with the fragment; each row takes its texts,
		 * buttons and click actions from serviceType, status and refundStatus.
		 */
		class LearnerListAdapter extends BaseAdapter{
			private ImageLoader mImageLoader = null;
			private List<OrderListModel> OrderLists = null;
			private Context mContext;
			public LearnerListAdapter(Context context,ArrayList<OrderListModel> OrdersList){
				super();
				mContext=context;
				OrderLists = OrdersList;
				mImageLoader = ImageLoader.getInstance();
			}
			@Override
			public int getCount() {
				return OrderLists.size();
			}
			@Override
			public Object getItem(int position) {
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			/**
			 * Replaces the backing list reference; after this call, clearing the fragment's
			 * orderModels no longer changes what the adapter shows.
			 */
			public void refreshList (ArrayList<OrderListModel> proList){
				this.OrderLists = proList;
				notifyDataSetChanged();
			}
			/**
			 * Appends a page to the shared list; a null or empty page adds nothing but still
			 * notifies the list.
			 */
			public void addMoreData(List<OrderListModel> beans) {
				if (beans != null && beans.size() != 0) {
					OrderLists.addAll(beans);
				}
				notifyDataSetChanged();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh holder is built on every call but filled only when a row is inflated;
				// for a recycled row it is replaced by the holder stored in the view's tag.
				ViewHolder holder = new ViewHolder();
				if (convertView==null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.learner_list_item,null);
					holder.headImg = (CircularImage)convertView.findViewById(R.id.headImg);
					holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
					holder.driverWay = (TextView)convertView.findViewById(R.id.driverWay);
					holder.serverWay = (TextView)convertView.findViewById(R.id.serverWay);
					holder.tvClass = (TextView)convertView.findViewById(R.id.tvClass);
					holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
					holder.tvAddress = (TextView)convertView.findViewById(R.id.tvAddress);
					holder.tvDistants = (TextView)convertView.findViewById(R.id.tvDistants);
					holder.trainerType = (TextView)convertView.findViewById(R.id.trainerType);
					holder.tvDescribe = (TextView)convertView.findViewById(R.id.tvDescribe);
					holder.tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
					holder.tvClassTime = (TextView)convertView.findViewById(R.id.tvClassTime);
					holder.operationBtn = (TextView)convertView.findViewById(R.id.operationBtn);
					holder.learnCarBtn = (TextView)convertView.findViewById(R.id.learnCarBtn);
					holder.classNum = (TextView)convertView.findViewById(R.id.classNum);
					holder.tvTotal = (TextView)convertView.findViewById(R.id.tvTotal);
					holder.tvDurtion = (TextView)convertView.findViewById(R.id.tvDurtion);
					holder.durtionTime = (LinearLayout)convertView.findViewById(R.id.durtionTime);
					holder.notice = (LinearLayout)convertView.findViewById(R.id.notice);
					holder.hourClass = (LinearLayout)convertView.findViewById(R.id.hourClass);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder)convertView.getTag();
				}
				final OrderListModel orderList = OrderLists.get(position);
				// Each row needs a studyInfo for its avatar and nickname, and hour classes also
				// read the class price from it.
				mImageLoader.displayImage(orderList.getStudyInfo().getHeadImg(), holder.headImg);
				holder.tvName.setText(orderList.getStudyInfo().getNickName());
				// trainType 1 shows C1 with manual, 2 shows C2 with automatic, and any other value
				// leaves both texts untouched.
				if (orderList.getTrainType()==1) {
					holder.trainerType.setText("C1");
					holder.driverWay.setText("C1手动档");
				}else if (orderList.getTrainType()==2 ) {
					holder.trainerType.setText("C2");
					holder.driverWay.setText("C2自动档");
				}
				// The time block is hidden when learnTimeList is null or prints as "[]".
				if (orderList.getLearnTimeList()==null || orderList.getLearnTimeList().toString().equals("[]")) {
					holder.durtionTime.setVisibility(View.GONE);
				}else {
					holder.durtionTime.setVisibility(View.VISIBLE);
					ArrayList<String> list = new ArrayList<String>();
					// Each startTime is a Unix time in seconds, so it is multiplied by 1000 for
					// Date; the end is the start plus one hour, so each slot reads as a one-hour
					// range such as 08:00~09:00 in the device time zone.
					for (int i = 0; i < orderList.getLearnTimeList().size(); i++) {
						SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				    	String startTimeValue = format.format(new Date(Long.parseLong(orderList.getLearnTimeList().get(i).getStartTime())*1000L)); 
				    	String endTimeValue = format.format(new Date(Long.parseLong(orderList.getLearnTimeList().get(i).getStartTime())*1000L+1*60*60*1000L));
				    	String str = startTimeValue+"~"+endTimeValue;
				    	list.add(str);
					}
					
					// The date comes from the first slot only. The slots' printed list loses its
					// brackets, so [08:00~09:00, 10:00~11:00] becomes 08:00~09:00, 10:00~11:00,
					// placed after the date and a tab.
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
					String time = format.format(new Date(Long.parseLong(orderList.getLearnTimeList().get(0).getStartTime())*1000L)); 
					holder.tvDurtion.setText(time+"\t"+list.toString().substring(1, list.toString().lastIndexOf("]")));
				}
				holder.tvAddress.setText(orderList.getDistrict());
				// A distance of -1 hides the distance text; 1000 or more is divided by 1000 and
				// shown with KM, and smaller values are shown with M.
				if (orderList.getDistance()!=-1) {
					holder.tvDistants.setVisibility(View.VISIBLE);
					if (orderList.getDistance()>=1000) {
						holder.tvDistants.setText(orderList.getDistance()/1000+"KM");
					}else {
						holder.tvDistants.setText(orderList.getDistance()+"M");
					}
				}else {
					holder.tvDistants.setVisibility(View.GONE);
				}
				
				// Hour classes (600 and 700) show the per-hour class price, a count line and a
				// total of userPayPrice plus bonus; other services show that sum as the price.
				if (orderList.getServiceType()==600 || orderList.getServiceType()==700) {
					holder.tvPrice.setText("￥"+orderList.getStudyInfo().getClassInfo().getPrice());
					holder.tvClassTime.setText("/小时");
					holder.hourClass.setVisibility(View.VISIBLE);
					holder.classNum.setText("数量："+orderList.getCount());
					holder.tvTotal.setText("￥"+(orderList.getUserPayPrice()+orderList.getBonus()));
				}else {
					holder.hourClass.setVisibility(View.GONE);
					holder.tvPrice.setText("￥"+(orderList.getUserPayPrice()+orderList.getBonus()));
				}
				// 0:自学直考 100:VIP班 200:全包本地普通班 300:全包本地VIP班 400:全包外地普通班 500:全包外地VIP班 600:科目二小时班 700:科目三小时班
				if (orderList.getServiceType()==0) {
					holder.serverWay.setText("自学直考");
					holder.tvClass.setText("普通班");
				}else if (orderList.getServiceType()==100) {
					holder.serverWay.setText("自学直考");
					holder.tvClass.setText("VIP班");
				}else if (orderList.getServiceType()==200) {
					holder.serverWay.setText("全包");
					holder.tvClass.setText("本地普通班");
				}else if (orderList.getServiceType()==300) {
					holder.serverWay.setText("全包");
					holder.tvClass.setText("本地VIP班");
				}else if (orderList.getServiceType()==400) {
					holder.serverWay.setText("全包");
					holder.tvClass.setText("外地普通班");
				}else if (orderList.getServiceType()==500) {
					holder.serverWay.setText("全包");
					holder.tvClass.setText("外地VIP班");
				}else if (orderList.getServiceType()==600) {
					holder.serverWay.setText("小时班");
					holder.tvClass.setText("科目二");
				}else if (orderList.getServiceType()==700) {
					holder.serverWay.setText("小时班");
					holder.tvClass.setText("科目三");
				}
				
				// License services (0 to 500): a refundStatus other than 0, 200 or 700 puts the
				// row into refund mode, with only the refund-detail button, the generic text from
				// getStatus and the refund text.
				if (orderList.getServiceType()>=0 && orderList.getServiceType()<=500) {
					if (orderList.getRefundStatus()!=0 && orderList.getRefundStatus()!=200 && orderList.getRefundStatus()!=700) {
						holder.operationBtn.setText("退款详情");
						holder.operationBtn.setVisibility(View.VISIBLE);
						holder.learnCarBtn.setVisibility(View.GONE);
						holder.operationBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Orders at status 700 or below open RefundDetailUnLearnActivity
								// and later ones open RefundDetailActivity; both receive type 0
								// and the orderId.
								if (orderList.getStatus()<=700) {
									Intent intent = new Intent(mContext,RefundDetailUnLearnActivity.class);
									intent.putExtra("type", 0);
									intent.putExtra("orderId", orderList.getOrderId());
									startActivity(intent);
								}else {
									Intent intent = new Intent(mContext,RefundDetailActivity.class);
									intent.putExtra("type", 0);
									intent.putExtra("orderId", orderList.getOrderId());
									startActivity(intent);
								}
							}
						});
						// getStatus writes tvDescribe and getRefundStatus writes tvStatus, and
						// each makes its view visible.
						getStatus(orderList.getServiceType(), orderList.getStatus(), holder.tvDescribe);
						getRefundStatus(orderList.getRefundStatus(), holder.tvStatus);
						holder.notice.setVisibility(View.GONE);
					}else {
						// With no refund or a refused one (200 or 700), the row offers the
						// trainer's next action for the current order status.
						holder.tvStatus.setText("");
						holder.tvStatus.setVisibility(View.GONE);
						// status	int	订单状态 0:状态初始 100: 买家取消 200:买家支付首付款 300:买家支付尾款 400: 卖家拒绝 500: 未接单过期 600: 接单 700: 收首付 800: 支付首付 900: 收尾款 1000: 完成学车 1100:已评价
						if (orderList.getStatus()==0) {
							// Status 0 shows a 拒单 button whose listener is cleared, so tapping it
							// does nothing.
							holder.learnCarBtn.setText("拒单");
							holder.learnCarBtn.setVisibility(View.VISIBLE);
							holder.learnCarBtn.setOnClickListener(null);
							holder.operationBtn.setVisibility(View.GONE);
							holder.tvDescribe.setText("待付首付款");
							holder.notice.setVisibility(View.GONE);
						}else if (orderList.getStatus()==200) {
							holder.learnCarBtn.setText("收首付款");
							holder.tvDescribe.setText("学费已预付到平台");
							holder.learnCarBtn.setVisibility(View.VISIBLE);
							holder.operationBtn.setVisibility(View.GONE);
							// Status 200: tapping asks the server to move the license order to 700
							// through the type 1 path.
							holder.learnCarBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									modifyLicenseOrderbyTrainer(700,orderList.getOrderId(),1);
								}
							});
							holder.notice.setVisibility(View.VISIBLE);
						}else if (orderList.getStatus()==800) {
							holder.learnCarBtn.setText("收尾款");
							holder.learnCarBtn.setVisibility(View.VISIBLE);
							holder.operationBtn.setVisibility(View.GONE);
							holder.tvDescribe.setText("已支付首付，学车中");
							// Status 800: the final payment goes through the confirmation dialog,
							// which sends status 900.
							holder.learnCarBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showServiceDialog(orderList);
								}
							});
						}else {
							// Every other status hides both buttons and only describes the order.
							holder.operationBtn.setVisibility(View.GONE);
							holder.learnCarBtn.setVisibility(View.GONE);
							if (orderList.getStatus()==100) {
								holder.tvDescribe.setText("买家已取消");
							}else if (orderList.getStatus()==300) {
								holder.tvDescribe.setText("买家取消已支付订单");
							}else if (orderList.getStatus()==400) {
								holder.tvDescribe.setText("教练拒绝");
							}else if (orderList.getStatus()==500) {
								holder.tvDescribe.setText("未接单过期");
							}else if (orderList.getStatus()==600) {
								holder.tvDescribe.setText("已接单");
							}else if (orderList.getStatus()==700) {
								holder.tvDescribe.setText("已发送收首付请求，等待学员确认");
							}else if (orderList.getStatus()==900) {
								holder.tvDescribe.setText("完成教学，待付尾款");
							}else if (orderList.getStatus()==1000) {
								holder.tvDescribe.setText("完成学车");
							}else if (orderList.getStatus()==1100) {
								holder.tvDescribe.setText("已评价");
							}
						}
						// A refund refused by the trainer (200) or by customer service (700) adds
						// the refund-detail button and the refund text on top of the action chosen
						// above.
						if (orderList.getRefundStatus()==200 || orderList.getRefundStatus()==700) {
							holder.operationBtn.setText("退款详情");
							holder.operationBtn.setVisibility(View.VISIBLE);
							getRefundStatus(orderList.getRefundStatus(), holder.tvStatus);
							holder.operationBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (orderList.getStatus()<=700) {
										Intent intent = new Intent(mContext,RefundDetailUnLearnActivity.class);
										intent.putExtra("type", 0);
										intent.putExtra("orderId", orderList.getOrderId());
										startActivity(intent);
									}else {
										Intent intent = new Intent(mContext,RefundDetailActivity.class);
										intent.putExtra("type", 0);
										intent.putExtra("orderId", orderList.getOrderId());
										startActivity(intent);
									}
								}
							});
						}
					}
					// Runs after both branches, so for these statuses its text replaces what
					// getStatus or the action chain set. Status 700 here shows 待付首付款 and hides the
					// notice; 0, 200 and 800 keep the earlier text.
					if (orderList.getStatus()==100) {
						holder.tvDescribe.setText("买家已取消");
					}else if (orderList.getStatus()==300) {
						holder.tvDescribe.setText("买家取消已支付订单");
					}else if (orderList.getStatus()==400) {
						holder.tvDescribe.setText("教练拒绝");
					}else if (orderList.getStatus()==500) {
						holder.tvDescribe.setText("未接单过期");
					}else if (orderList.getStatus()==600) {
						holder.tvDescribe.setText("已接单");
					}else if (orderList.getStatus()==700) {
						holder.tvDescribe.setText("待付首付款");
						holder.notice.setVisibility(View.GONE);
					}else if (orderList.getStatus()==900) {
						holder.tvDescribe.setText("完成教学，待付尾款");
					}else if (orderList.getStatus()==1000) {
						holder.tvDescribe.setText("完成学车");
					}else if (orderList.getStatus()==1100) {
						holder.tvDescribe.setText("已评价");
					}
				}else if (orderList.getServiceType()>=600 && orderList.getServiceType()<=700) {
					holder.notice.setVisibility(View.GONE);
					if (orderList.getRefundStatus()!=0 && orderList.getRefundStatus()!=200 && orderList.getRefundStatus()!=700 ) {
						holder.operationBtn.setText("退款详情");
						holder.operationBtn.setVisibility(View.VISIBLE);
						holder.learnCarBtn.setVisibility(View.GONE);
						holder.operationBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,RefundDetailActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("orderId", orderList.getOrderId());
								startActivity(intent);
							}
						});
						getStatus(orderList.getServiceType(), orderList.getStatus(), holder.tvDescribe);
						getRefundStatus(orderList.getRefundStatus(), holder.tvStatus);
					}else {
						holder.tvStatus.setText("");
						holder.tvStatus.setVisibility(View.GONE);
						if (orderList.getStatus()==0) {
							holder.learnCarBtn.setText("拒单");
							holder.learnCarBtn.setVisibility(View.VISIBLE);
							holder.learnCarBtn.setOnClickListener(null);
							holder.operationBtn.setVisibility(View.GONE);
							holder.tvDescribe.setText("待付首付款");
							holder.notice.setVisibility(View.GONE);
						}else if (orderList.getStatus()==200) {
							// Hour-class flow: status 200 offers 开始教学, which requests status 600;
							// status 600 offers 完成教学, which requests 700. Both use the type 2
							// path.
							holder.learnCarBtn.setText("开始教学");
							holder.operationBtn.setVisibility(View.GONE);
							holder.tvDescribe.setText("学费已预付到平台");
							holder.learnCarBtn.setVisibility(View.VISIBLE);
							holder.learnCarBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									modifyLicenseOrderbyTrainer(600,orderList.getOrderId(),2);
								}
							});
						}else if (orderList.getStatus()==600) {
							holder.learnCarBtn.setText("完成教学");
							holder.learnCarBtn.setVisibility(View.VISIBLE);
							holder.operationBtn.setVisibility(View.GONE);
							holder.tvDescribe.setText("开始教学中...");
							holder.learnCarBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									modifyLicenseOrderbyTrainer(700,orderList.getOrderId(),2);
								}
							});
						}else {
							// Other hour-class statuses hide both buttons and only describe the
							// order.
							holder.operationBtn.setVisibility(View.GONE);
							holder.learnCarBtn.setVisibility(View.GONE);
							if (orderList.getStatus()==100) {
								holder.tvDescribe.setText("学员已取消");
							}else if (orderList.getStatus()==300) {
								holder.tvDescribe.setText("学员已取消支付订单");
							}else if (orderList.getStatus()==400) {
								holder.tvDescribe.setText("教练拒单");
							}else if (orderList.getStatus()==500) {
								holder.tvDescribe.setText("未接单过期 ");
							}else if (orderList.getStatus()==700) {
								holder.tvDescribe.setText("完成教学，待确认付款");
							}else if (orderList.getStatus()==800) {
								holder.tvDescribe.setText("完成学车");
							}else if (orderList.getStatus()==900) {
								holder.tvDescribe.setText("完成学车(已评价)");
							}
						}
						if (orderList.getRefundStatus()==200 || orderList.getRefundStatus()==700) {
							holder.operationBtn.setText("退款详情");
							holder.operationBtn.setVisibility(View.VISIBLE);
							getRefundStatus(orderList.getRefundStatus(), holder.tvStatus);
							holder.operationBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,RefundDetailActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("orderId", orderList.getOrderId());
									startActivity(intent);
								}
							});
						}
					}
					// As in the license branch, this chain runs last and sets the final
					// description for these statuses; for 900 it shows 已评价 in place of the text
					// set just above.
					if (orderList.getStatus()==100) {
						holder.tvDescribe.setText("学员已取消");
					}else if (orderList.getStatus()==300) {
						holder.tvDescribe.setText("学员已取消支付订单");
					}else if (orderList.getStatus()==400) {
						holder.tvDescribe.setText("教练拒单");
					}else if (orderList.getStatus()==500) {
						holder.tvDescribe.setText("未接单过期 ");
					}else if (orderList.getStatus()==700) {
						holder.tvDescribe.setText("完成教学，待确认付款");
					}else if (orderList.getStatus()==800) {
						holder.tvDescribe.setText("完成学车");
					}else if (orderList.getStatus()==900) {
						holder.tvDescribe.setText("已评价");
					}
				}
				// Tapping anywhere on a row opens MyLearnCarActivity for its order; the listener
				// is set again on each bind, so a recycled row points at the order it now shows.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,MyLearnCarActivity.class);
						intent.putExtra("orderId", orderList.getOrderId());
						startActivity(intent);
					}
				});
				return convertView;
			}
			
			/**
			 * Holds the row's child views so that a recycled row skips the findViewById calls.
			 */
			class ViewHolder {
				CircularImage headImg;
				TextView tvName;
				TextView driverWay;
				TextView serverWay;
				TextView tvClass;
				TextView tvPrice;
				TextView tvAddress;
				TextView tvDistants;
				TextView trainerType;
				TextView tvDescribe;
				TextView tvStatus;
				TextView tvClassTime;
				TextView operationBtn;
				TextView learnCarBtn;
				LinearLayout durtionTime,notice,hourClass;
				TextView classNum,tvTotal,tvDurtion;
			}
			
			/**
			 * Gives the generic status text used in refund mode. The same status code reads
			 * differently for license services (0 to 500) and hour classes (600 to 700); an
			 * unknown code or service type still makes the view visible but leaves its text
			 * unchanged.
			 */
			private void getStatus(int serverType,int status,TextView tvDescribe){
				tvDescribe.setVisibility(View.VISIBLE);
				// 0:自学直考 100:VIP班 200:全包本地普通班 300:全包本地VIP班 400:全包外地普通班 500:全包外地VIP班 600:科目二小时班 700:科目三小时班
				if (serverType>=0 && serverType<=500) {
					switch (status) {
					case 0:
						tvDescribe.setText("学员未支付");
						break;
					case 100:
						tvDescribe.setText("学员取消未支付订单");
						break;
					case 200:
						tvDescribe.setText("学员已支付");
						break;
					case 300:
						tvDescribe.setText("学员取消已支付订单");
						break;
					case 400:
						tvDescribe.setText("教练拒单");
						break;
					case 500:
						tvDescribe.setText("超时过期");
						break;
					case 600:
						tvDescribe.setText("教练接单");
						break;
					case 700:
						tvDescribe.setText("请求收首付款");
						break;
					case 800:
						tvDescribe.setText("同意付首付");
						break;
					case 900:
						tvDescribe.setText("请求收尾付款");
						break;
					case 1000:
						tvDescribe.setText("完成学车");
						break;
					case 1100:
						tvDescribe.setText("已评价");
						break;
					default:
						break;
					}
				}else if (serverType>=600 && serverType<=700) {
					// 0:状态初始 100:小时班买家取消 200:小时班买家支付  300:小时班买家支付尾款  400:小时班接单之后教练拒单 500:未接单过期  600:开始教学 700:完成教学 800:确认教学并付费 900:已评价
					switch (status) {
					case 0:
						tvDescribe.setText("学员未支付");
						break;
					case 100:
						tvDescribe.setText("学员取消未支付订单");
						break;
					case 200:
						tvDescribe.setText("学员已支付");
						break;
					case 300:
						tvDescribe.setText("学员取消已支付订单");
						break;
					case 400:
						tvDescribe.setText("教练拒单");
						break;
					case 500:
						tvDescribe.setText("超时过期");
						break;
					case 600:
						tvDescribe.setText("开始教学");
						break;
					case 700:
						tvDescribe.setText("完成教学");
						break;
					case 800:
						tvDescribe.setText("确认教学并付费");
						break;
					case 900:
						tvDescribe.setText("已评价");
						break;
					default:
						break;
					}
				}
			}
			
			/**
			 * Always makes tvStatus visible; unknown refund codes, including 0, blank it.
			 */
			private void getRefundStatus(int refundStatus,TextView tvStatus){
				tvStatus.setVisibility(View.VISIBLE);
				switch (refundStatus) {
				case 100:
					tvStatus.setText("已申请退款");
					break;
				case 200:
					tvStatus.setText("教练拒绝退款");
					break;
				case 300:
					tvStatus.setText("教练同意退款");
					break;
				case 400:
					tvStatus.setText("教练7天内未处理，自动退款");
					break;
				case 500:
					tvStatus.setText("学员邀请客服介入");
					break;
				case 600:
					tvStatus.setText("客服裁定退款");
					break;
				case 700:
					tvStatus.setText("客服裁定不能退款");
					break;
				case 800:
					tvStatus.setText("退款完成");
					break;
				default:
					tvStatus.setText("");
					break;
				}
			}
		}


		class MylearnerBroadcastReciver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Any REFRESH_TRAINERORDER broadcast reloads the list from the first page.
				if (action.equals(Constant.REFRESH_TRAINERORDER)) {//刷新订单列表
					pageIndex=1;
					getMyTrainOrderList(pageIndex,pageSize);
				}
			}
		}
		
		@Override
		public String getFragmentName() {
			return TAG;
		}
		
		@Override
		public void onRefresh() {
			// Resets to page 1 at once; one second later the same task sends the request and stops
			// the refresh indicator without waiting for the reply.
			pageIndex=1;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getMyTrainOrderList(pageIndex,pageSize);
					lv_learneringlist.setRefreshTime("刚刚更新");
					lv_learneringlist.stopRefresh();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			// pageIndex advances on every call. The delayed task sends the request only if the
			// previous page was full and otherwise shows the no-more-data toast; in both cases it
			// stops the load-more indicator.
			pageIndex++;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (hasMore) {
						getMyTrainOrderList(pageIndex,pageSize);
					}else {
						CommUtil.showToastIdMessage(context, R.string.no_more_data);
					}
					lv_learneringlist.stopLoadMore();
				}
			}, 1000);
		}
		
		
		// 收取尾款确认对话框
		@SuppressLint("ResourceAsColor")
		private void showServiceDialog(final OrderListModel orderList) {
			// A new dialog is built only when none exists or the previous one has closed, so taps
			// while it is open do nothing.
			if (serviceDialog == null || !serviceDialog.isShowing()) {
				View ppLayout = LayoutInflater.from(mActivity).inflate(
						R.layout.layout_service_dialog, null);
				TextView tvTitle = (TextView) ppLayout.findViewById(R.id.tvTitle);
				TextView tvCotent = (TextView) ppLayout.findViewById(R.id.tvCotent);
				tvTitle.setText("收取尾款");
				// The student's nickname is placed inside a font tag so that Html.fromHtml colours
				// it within the warning text.
				String txt = "收取尾款前，请确认"+" <font color=\"#71bb44\">"+ orderList.getStudyInfo().getNickName()
						+ "</font> 通过考试，并且领取驾照，避免不必要的纠纷";
				tvCotent.setText(Html.fromHtml(txt));
				tvCotent.setTextSize(16);
				tvCotent.setGravity(Gravity.CENTER);
				tvCotent.setTextColor(R.color.bg_circle);
				serviceDialog = new Dialog(mActivity, R.style.Custom_Progress);
				serviceDialog.setContentView(ppLayout);
				// Touching outside the dialog closes it without sending anything.
				serviceDialog.setCanceledOnTouchOutside(true);
				serviceDialog.show();
				Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
				cancleBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (serviceDialog != null) {
							serviceDialog.dismiss();
						}
					}
				});
				Button collectBtn = (Button) ppLayout.findViewById(R.id.btn_call);
				collectBtn.setText("收取");
				// Confirming sends status 900 for this order through the type 1 path and then
				// closes the dialog; the list reloads once the server returns a "200" ack.
				collectBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (serviceDialog != null) {
							modifyLicenseOrderbyTrainer(900,orderList.getOrderId(),1);
							serviceDialog.dismiss();
						}
					}
				});
			}
		}

		
		protected void closeServiceDialog() {
			// Closes only a dialog that is showing; a null or already closed dialog is left alone.
			if (serviceDialog != null && serviceDialog.isShowing()) {
				serviceDialog.dismiss();
			}
		}
}
