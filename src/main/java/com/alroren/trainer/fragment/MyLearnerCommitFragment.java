/*
 * Shows a paged list of orders fetched from order/getMyTrainOrderList with type 2, in an XListView
 * that supports pull to refresh and load more. onViewCreated builds the list and its empty-notice
 * header and requests page 1. The server callback appends each page to orderModels, the same list
 * the inner adapter holds, and uses the page size to decide whether more pages exist. Pages after
 * the first are requested with recentTime, the modify time of the last row of the previous full
 * page, and onRefresh and onLoadMore change pageIndex and issue the request after a one-second
 * delay. The adapter maps each order's service type, status and refund status to labels and to a
 * button that opens a refund detail screen, and tapping a row opens the order in
 * MyLearnCarActivity.
 */
package com.alroren.trainer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.MyLearnCarActivity;
import com.alroren.trainer.activity.RefundDetailActivity;
import com.alroren.trainer.activity.RefundDetailUnLearnActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.OrderListParser;
import com.alroren.trainer.swipemenu.SwipeMenuListView;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.vo.OrderListModel;
import com.alroren.trainer.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own XListView listener, so refresh and load-more gestures come back to
 * onRefresh and onLoadMore below; onClick has no cases and does nothing.
 */
public class MyLearnerCommitFragment extends BaseFragment implements GlobalConstant, OnClickListener, SwipeMenuListView.SwipeMenuListViewListener, XListView.IXListViewListener{

	public static final String TAG = MyLearnerCommitFragment.class.getSimpleName();
	private Activity mActivity;
	private Engine engine;
	/**
	 * Created while the fragment is built, normally on the main thread, so the delayed runnables
	 * in onRefresh and onLoadMore run on that thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private LearnerListAdapter adapter;
	/**
	 * This is the same list object the adapter holds, so clearing it here also empties the
	 * adapter's rows, as long as refreshList has not swapped in another list.
	 */
	private ArrayList<OrderListModel> orderModels;
	private XListView lv_learnerCommitlist;
	/**
	 * One-based page counter; onRefresh resets it to 1 and onLoadMore increments it.
	 */
	private int pageIndex = 1;
	/**
	 * A reply shorter than this ends paging, so with 25 a reply of 24 rows stops load-more.
	 */
	private int pageSize = 25;
	private LinearLayout ll_empty;
	private View headView;
	/**
	 * Sent as recentTime with every request after page 1, so the next page continues after the
	 * last row already loaded.
	 */
	private String recentTime;
	/**
	 * Written only by the server callback; onLoadMore reads it to decide whether to send a request
	 * at all.
	 */
	private boolean hasMore = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for inflating the header, building the adapter and the engine lookups of token,
		// user id and city.
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mylearnercommit, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		engine = Engine.getInstance();
		initViews(view);
		getMyTrainOrderList(pageIndex, pageSize);
		//加载数据
		orderModels = new ArrayList<OrderListModel>();
		// The adapter is handed orderModels itself, so rows appended through addMoreData land in
		// this field's list.
		adapter = new LearnerListAdapter(mActivity, orderModels);
		lv_learnerCommitlist.setAdapter(adapter);
		// Besides this fragment as the listener, setXListViewListener also receives the list type.
		lv_learnerCommitlist.setXListViewListener(this, Constant.LEARNER_ORDER_COMMIT_LIST);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		lv_learnerCommitlist = (XListView) view.findViewById(R.id.lv_learnerCommitlist);
		// The empty notice is added as a list header instead of a separate view, so the list stays
		// visible and only ll_empty is toggled inside it.
		headView = LayoutInflater.from(mActivity).inflate(R.layout.activity_no_data_wait,null);
		lv_learnerCommitlist.addHeaderView(headView);
		ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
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
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * The parameters shadow the fields of the same name, so the callback below sees the page
	 * number this request was made for, even if the field changes before the reply arrives.
	 */
	private void getMyTrainOrderList(int pageIndex, int pageSize) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/getMyTrainOrderList";
		vo.context = context;
		vo.jsonParser = new OrderListParser();
		HashMap<String, String> dataMap= new HashMap<String, String>();
		vo.requestDataMap = dataMap;
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("type", "2");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		// Page 1 goes out without recentTime; later pages continue from the modify time stored by
		// the previous full page.
		if(pageIndex != 1){
			vo.requestDataMap.put("recentTime", String.valueOf(recentTime));
		}
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
		
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A String or a single OrderListModel result is ignored and nothing on screen
				// changes; only a list reaches the cast below.
				if(!(paramObject instanceof String) && !(paramObject instanceof OrderListModel)) {
					ArrayList<OrderListModel> orderLists = (ArrayList<OrderListModel>) paramObject;
					// A null or empty first page clears the loaded rows and shows the empty header
					// view; an empty later page leaves the loaded rows as they are.
					if(orderLists != null && !orderLists.toString().equals("[]")){
						// A refresh replaces rows: the list is emptied right before the new first
						// page is appended.
						if(pageIndex == 1){
							orderModels.clear();
						}
						lv_learnerCommitlist.setVisibility(View.VISIBLE);
						adapter.addMoreData(orderLists);
						// With pageSize 25, a page of 10 rows is the last one and turns load-more
						// off, while a page of 25 rows turns it on and records the last row's
						// modify time.
						if(orderLists.size() < MyLearnerCommitFragment.this.pageSize){
							hasMore = false;
							lv_learnerCommitlist.setPullLoadEnable(false);
						}else {
							hasMore = true;
							lv_learnerCommitlist.setPullLoadEnable(true);
							//下一页从最后一条的修改时间开始加载
							recentTime = orderLists.get(orderLists.size() - 1).getModifyTime();
						}
						// The empty notice is hidden whenever at least one row arrives, on any
						// page.
						ll_empty.setVisibility(View.GONE);
					}else if(pageIndex == 1){
						orderModels.clear();
						// clear alone does not redraw the list, so the adapter is notified here;
						// in the branch above addMoreData does the notifying.
						adapter.notifyDataSetChanged();
						lv_learnerCommitlist.setVisibility(View.VISIBLE);
						ll_empty.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void processView() {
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
	

	
	/**
	 * Resets to page 1 and requests it after one second; the refresh-time text and stopRefresh
	 * follow in the same run, right after getMyTrainOrderList returns.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyTrainOrderList(pageIndex, pageSize);
				lv_learnerCommitlist.setRefreshTime("刚刚更新");
				lv_learnerCommitlist.stopRefresh();
			}
		}, 1000);
	}

	/**
	 * pageIndex advances before the delayed check, so the next page is requested only if the
	 * previous page was full; otherwise a no-more-data toast shows, and stopLoadMore runs in both
	 * cases.
	 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(hasMore){
					getMyTrainOrderList(pageIndex ,pageSize);
				}else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				lv_learnerCommitlist.stopLoadMore();
			}
		}, 1000);
	
	}
	
	/**
	 * Binds OrderListModel rows to learner_list_item views; it shares the fragment's orderModels
	 * list rather than keeping its own copy.
	 */
	class LearnerListAdapter extends BaseAdapter {

		private Context mContext;
		private ImageLoader mImageLoader = null;
		private List<OrderListModel> OrderLists = null;

		public LearnerListAdapter(Context mContext, ArrayList<OrderListModel> orderModels) {
			this.mContext = mContext;
			this.OrderLists = orderModels;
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
		 * After this call the adapter holds the given list, so later changes to the fragment's
		 * orderModels no longer reach the rows.
		 */
		public void refreshList(ArrayList<OrderListModel> proList) {
			this.OrderLists = proList;
			notifyDataSetChanged();
		}
		
		
		/**
		 * Appends in place to whichever list the adapter currently holds, then redraws.
		 */
		public void addMoreData(List<OrderListModel> beans){
			OrderLists.addAll(beans);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.learner_list_item, null);
				holder.headImg = (CircularImage) convertView.findViewById(R.id.headImg);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.driverWay = (TextView) convertView.findViewById(R.id.driverWay);
				holder.serverWay = (TextView) convertView.findViewById(R.id.serverWay);
				holder.tvClass = (TextView) convertView.findViewById(R.id.tvClass);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
				holder.tvDistants = (TextView) convertView.findViewById(R.id.tvDistants);
				holder.trainerType = (TextView) convertView.findViewById(R.id.trainerType);
				holder.tvDescribe = (TextView) convertView.findViewById(R.id.tvDescribe);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				holder.operationBtn = (TextView) convertView.findViewById(R.id.operationBtn);
				holder.tvDurtion = (TextView) convertView.findViewById(R.id.tvDurtion);
				holder.durtionTime = (LinearLayout) convertView.findViewById(R.id.durtionTime);
				holder.tvClassTime = (TextView) convertView.findViewById(R.id.tvClassTime);
				holder.classNum = (TextView) convertView.findViewById(R.id.classNum);
				holder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
				holder.hourClass = (LinearLayout) convertView.findViewById(R.id.hourClass);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final OrderListModel orderList = OrderLists.get(position);
			mImageLoader.displayImage(orderList.getStudyInfo().getHeadImg(), holder.headImg); //设置图片
			holder.tvName.setText(orderList.getStudyInfo().getNickName());

			if(orderList.getTrainType() == 1){   //1为C1
				holder.trainerType.setText("C1");
				holder.driverWay.setText("C1手动档");
			}else if(orderList.getTrainType() == 2){   //2为C2
				holder.trainerType.setText("C2");
				holder.driverWay.setText("C2自动档");
			}
			
			// Start times are Unix seconds and are multiplied by 1000 to build a Date; an empty
			// time list hides the whole time row.
			if(orderList.getLearnTimeList() != null && !orderList.getLearnTimeList().toString().equals("[]")){    //时间不为空
				holder.durtionTime.setVisibility(View.VISIBLE);
				//时间
				ArrayList<String> timelist = new ArrayList<String>();
				for(int i =0;i<orderList.getLearnTimeList().size();i++){
					SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");  
					// Each slot is one hour long, because the end time adds HOUR_IN_MILLIS to the
					// start: a start of 08:00 gives 08:00~09:00.
					String startTimeValue = sdfs.format(new Date(Long.parseLong(String.valueOf(orderList.getLearnTimeList().get(i).getStartTime())) * 1000L));//开始时间
					String endTimeValue = sdfs.format(new Date(Long.parseLong(String.valueOf(orderList.getLearnTimeList().get(i).getStartTime())) * 1000L + DateUtils.HOUR_IN_MILLIS));//结束时间
					String time =startTimeValue +"~"+ endTimeValue;
					timelist.add(time);
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				// Shows the date of the first slot, a tab, then the slot list with its brackets
				// cut off, so [08:00~09:00, 10:00~11:00] becomes 08:00~09:00, 10:00~11:00.
				holder.tvDurtion.setText(sdf.format(new Date(Long.parseLong(String.valueOf(orderList.getLearnTimeList().get(0).getStartTime())) * 1000L))+"\t"+timelist.toString().substring(1,timelist.toString().lastIndexOf("]")));
			}else {
				holder.durtionTime.setVisibility(View.GONE);
			}
			
			holder.tvAddress.setText(orderList.getDistrict());
			
			//等于-1 lat和lng不合法
			if(orderList.getDistance() != -1){  //合法
				holder.tvDistants.setVisibility(View.VISIBLE);
				// For example, 1500 is shown as 1.5KM, while values under 1000 keep their meter
				// count.
				if(orderList.getDistance() >= 1000){
					holder.tvDistants.setText(orderList.getDistance() / 1000.0+"KM");   //大于一千米写成KM
				}else {
					holder.tvDistants.setText(orderList.getDistance() +"M"); //小于一千米写成M
				}
			}else {   //不合法隐藏距离
				holder.tvDistants.setVisibility(View.GONE);
			}
			
			
			// Hourly types 600 and 700 show the class's unit price per hour, the count and a total
			// of userPayPrice plus bonus; other types show that same sum as the only price and
			// hide the hourly row.
			if(orderList.getServiceType() == 600 || orderList.getServiceType() == 700){
				holder.tvPrice.setText("￥"+orderList.getStudyInfo().getClassInfo().getPrice());
				holder.tvClassTime.setText("/小时");
				holder.hourClass.setVisibility(View.VISIBLE);
				holder.classNum.setText("数量："+orderList.getCount());
				holder.tvTotal.setText("￥"+(orderList.getUserPayPrice()+orderList.getBonus()));
			}else {
				holder.hourClass.setVisibility(View.GONE);
				holder.tvPrice.setText("￥"+(orderList.getUserPayPrice()+orderList.getBonus()));
			}
			
			//服务方式：自学直考和全包--0：普通班 100：VIP班   200：本地普通班  300：本地VIP班    400：外地普通班   500：外地VIP班
			if(orderList.getServiceType() == 0){
				holder.serverWay.setText("自学直考");
				holder.tvClass.setText("普通班");
			}else if(orderList.getServiceType() == 100){
				holder.serverWay.setText("自学直考");
				holder.tvClass.setText("VIP班");
			}else if(orderList.getServiceType() == 200){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("本地普通班");
			}else if(orderList.getServiceType() == 300){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("本地VIP班");
			}else if(orderList.getServiceType() == 400){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("外地普通班");
			}else if(orderList.getServiceType() == 500){
				holder.serverWay.setText("全包");
				holder.tvClass.setText("外地VIP班");
			}else if(orderList.getServiceType() == 600){
				holder.serverWay.setText("小时班");
				holder.tvClass.setText("科目二");
			}else if(orderList.getServiceType() == 700){
				holder.serverWay.setText("小时班");
				holder.tvClass.setText("科目三");
			}
			
			
			//自学直考和全包订单
			if(orderList.getServiceType() >= 0 && orderList.getServiceType() <= 500){
				//分为普通订单和有退款状态 
				if(orderList.getRefundStatus() == 0 || orderList.getRefundStatus() == 200 || orderList.getRefundStatus() == 700){
					holder.tvStatus.setText("");
					holder.tvStatus.setVisibility(View.GONE);
					holder.operationBtn.setVisibility(View.VISIBLE);
					// Drops a listener left over from a recycled row, so the button does nothing
					// for statuses 0, 200 and 800 here.
					holder.operationBtn.setOnClickListener(null);
					// The status chain after this refund block runs later and overwrites
					// tvDescribe for every status it lists, so of the texts set in this chain only
					// the one for status 0 stays on screen.
					if(orderList.getStatus() == 0){
						holder.operationBtn.setText("拒单");
						holder.tvDescribe.setText("待付首付款");
					}else if(orderList.getStatus() == 200){
						holder.operationBtn.setText("请求收首付");
						holder.tvDescribe.setText("学费已预付到平台");
					}else if(orderList.getStatus() == 800){
						holder.operationBtn.setText("收尾款");
						holder.tvDescribe.setText("已支付首付，学车中");
					}else {
						// The button shows above for statuses 0, 200 and 800 and is hidden here;
						// the refund branch below shows it again with its own listener.
						holder.operationBtn.setVisibility(View.GONE);
						if(orderList.getStatus() == 100){
							holder.tvDescribe.setText("买家已取消");
						}else if(orderList.getStatus() == 300){
							holder.tvDescribe.setText("买家取消已支付订单");
						}else if(orderList.getStatus() == 400){
							holder.tvDescribe.setText("教练拒绝");
						}else if(orderList.getStatus() == 500){
							holder.tvDescribe.setText("未接单过期");
						}else if(orderList.getStatus() == 600){
							holder.tvDescribe.setText("已接单");
							holder.tvStatus.setText("教练接单");
						}else if(orderList.getStatus() == 700){
							holder.tvDescribe.setText("已发送收首付请求，等待学员付款");
						}else if(orderList.getStatus() == 900){
							holder.tvDescribe.setText("已发送收尾付请求，等待学员付款");
						}else if(orderList.getStatus() == 1000){
							holder.tvDescribe.setText("完成学车");
						}else if(orderList.getStatus() == 1100){
							holder.tvDescribe.setText("完成学车");
						}
					}
					// getStatus makes tvStatus visible again after it was hidden above and fills
					// it with the refund text.
					if(orderList.getRefundStatus() == 200 || orderList.getRefundStatus() == 700){
						holder.operationBtn.setText("退款详情");
						holder.operationBtn.setVisibility(View.VISIBLE);
						getStatus(orderList.getRefundStatus(), holder.tvStatus);
						holder.operationBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Statuses up to 700 open RefundDetailUnLearnActivity and higher
								// ones open RefundDetailActivity, both with type 0; the order is
								// reached through the captured final orderList.
								if(orderList.getStatus() <= 700){
									Intent refundUnLearntIntent = new Intent(mContext,RefundDetailUnLearnActivity.class);
									refundUnLearntIntent.putExtra("type", 0);
									refundUnLearntIntent.putExtra("orderId", orderList.getOrderId());
									startActivity(refundUnLearntIntent);
								}else {
									Intent refundIntent = new Intent(mContext,RefundDetailActivity.class);
									refundIntent.putExtra("type", 0);
									refundIntent.putExtra("orderId", orderList.getOrderId());
									startActivity(refundIntent);
								}
							}
						});
					}
				}else {   //有退款显示
					// For example, refund status 100 lands here: the button reads 退款详情 and
					// tvStatus reads 学员发起退款请求.
					holder.operationBtn.setText("退款详情");
					holder.operationBtn.setVisibility(View.VISIBLE);
					holder.operationBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(orderList.getStatus() <= 700){
								Intent refundUnLearntIntent = new Intent(mContext,RefundDetailUnLearnActivity.class);
								refundUnLearntIntent.putExtra("type", 0);
								refundUnLearntIntent.putExtra("orderId", orderList.getOrderId());
								startActivity(refundUnLearntIntent);
							}else {
								Intent refundIntent = new Intent(mContext,RefundDetailActivity.class);
								refundIntent.putExtra("type", 0);
								refundIntent.putExtra("orderId", orderList.getOrderId());
								startActivity(refundIntent);
							}
						}
					});
					getStatus(orderList.getRefundStatus(),holder.tvStatus);
				}
				//订单状态描述
				if(orderList.getStatus() == 100){
					holder.tvDescribe.setText("买家已取消");
					holder.tvDescribe.setVisibility(View.VISIBLE);
				}else if(orderList.getStatus() == 200){
					holder.tvDescribe.setText("学员已支付");
				}else if(orderList.getStatus() == 300){
					holder.tvDescribe.setText("买家取消已支付订单");
				}else if(orderList.getStatus() == 400){
					holder.tvDescribe.setText("教练拒绝");
				}else if(orderList.getStatus() == 500){
					holder.tvDescribe.setText("未接单过期");
				}else if(orderList.getStatus() == 600){
					holder.tvDescribe.setText("已接单");
				}else if(orderList.getStatus() == 700){
					holder.tvDescribe.setText("已发送收首付请求，等待学员确认");
				}else if(orderList.getStatus() == 800){
					holder.tvDescribe.setText("同意付首付");
				}else if(orderList.getStatus() == 900){
					holder.tvDescribe.setText("完成教学，待付尾款");
				}else if(orderList.getStatus() == 1000){
					holder.tvDescribe.setText("完成学车");
				}else if(orderList.getStatus() == 1100){
					holder.tvDescribe.setText("完成学车");
				}
			}else if(orderList.getServiceType() >= 600 && orderList.getServiceType() <= 700){  //小时班
				//退款状态为0、200或700时显示订单状态
				if(orderList.getRefundStatus() == 0 || orderList.getRefundStatus() == 200 || orderList.getRefundStatus() == 700){
					holder.tvStatus.setText("");
					holder.tvStatus.setVisibility(View.GONE);
					holder.operationBtn.setVisibility(View.VISIBLE);
					holder.operationBtn.setOnClickListener(null);
					// Here too the status chain that follows overwrites tvDescribe for the
					// statuses it lists, so only statuses 0 and 600 keep the text set in this
					// chain.
					if(orderList.getStatus() == 0){
						holder.operationBtn.setText("拒单");
						holder.tvDescribe.setText("待付首付款");
						holder.tvStatus.setText("学员未支付");
					}else if(orderList.getStatus() == 200){
						holder.operationBtn.setText("开始教学");
						holder.tvDescribe.setText("学员已支付");
					}else if(orderList.getStatus() == 600){
						holder.operationBtn.setText("完成教学");
						holder.tvDescribe.setText("教学中...");
					}else {
						holder.operationBtn.setVisibility(View.GONE);
						if(orderList.getStatus() == 100){
							holder.tvDescribe.setText("学员已取消");
						}else if(orderList.getStatus() == 300){
							holder.tvDescribe.setText("学员已取消支付订单");
						}else if(orderList.getStatus() == 400){
							holder.tvDescribe.setText("教练拒单");
						}else if(orderList.getStatus() == 500){
							holder.tvDescribe.setText("未接单过期 ");
						}else if(orderList.getStatus() == 800){
							holder.tvDescribe.setText("完成学车");
						}else if(orderList.getStatus() == 900){
							holder.tvDescribe.setText("完成学车(已评价)");
						}
					}
					if(orderList.getRefundStatus() == 200 || orderList.getRefundStatus() == 700){
						holder.operationBtn.setText("退款详情");
						holder.operationBtn.setVisibility(View.VISIBLE);
						getStatus(orderList.getRefundStatus(), holder.tvStatus);
						// Hourly refunds always open RefundDetailActivity with type 1, whatever
						// the order status.
						holder.operationBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent refundIntent = new Intent(mContext,RefundDetailActivity.class);
								refundIntent.putExtra("type", 1);
								refundIntent.putExtra("orderId", orderList.getOrderId());
								startActivity(refundIntent);
							}
						});
					}
				}else {   //有退款显示退款详情
					holder.operationBtn.setText("退款详情");
					holder.operationBtn.setVisibility(View.VISIBLE);
					holder.operationBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent refundIntent = new Intent(mContext,RefundDetailActivity.class);
							refundIntent.putExtra("type", 1);
							refundIntent.putExtra("orderId", orderList.getOrderId());
							startActivity(refundIntent);
						}
					});
					getStatus(orderList.getRefundStatus(), holder.tvStatus);
				}
				//小时班订单状态描述
				if(orderList.getStatus() == 100){
					holder.tvDescribe.setText("学员已取消");
				}else if(orderList.getStatus() == 200){
					holder.tvDescribe.setText("学员已支付");
				}else if(orderList.getStatus() == 300){
					holder.tvDescribe.setText("学员已取消支付订单");
				}else if(orderList.getStatus() == 400){
					holder.tvDescribe.setText("教练拒单");
				}else if(orderList.getStatus() == 500){
					holder.tvDescribe.setText("未接单过期 ");
				}else if(orderList.getStatus() == 700){
					holder.tvDescribe.setText("完成教学，待确认付款");
				}else if(orderList.getStatus() == 800){
					holder.tvDescribe.setText("完成学车");
				}else if(orderList.getStatus() == 900){
					holder.tvDescribe.setText("已评价");
				}
			}
	
			// Set on every bind, so it replaces the listener of whichever order the recycled row
			// showed before, and opens MyLearnCarActivity for this row's order.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent MyLearnCarIntent = new Intent(mActivity,MyLearnCarActivity.class);
						MyLearnCarIntent.putExtra("orderId", orderList.getOrderId());
						startActivity(MyLearnCarIntent);
				}
			});
			return convertView;
		}
		
		/**
		 * Caches the row's child views so that recycled rows skip the findViewById lookups.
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
			TextView operationBtn;
			TextView tvDurtion;
			LinearLayout durtionTime;
			TextView tvClassTime;
			TextView classNum;
			TextView tvTotal;
			LinearLayout hourClass;
		}
		
		
		/**
		 * Callers pass their tvStatus view here. The method always makes the view visible, and a
		 * code outside 100 to 800 leaves its text unchanged.
		 */
		private void getStatus(int refundStatus,TextView tvDescribe){
			tvDescribe.setVisibility(View.VISIBLE);
			switch (refundStatus) {
			case 100:
				tvDescribe.setText("学员发起退款请求");
				break;
			case 200:
				tvDescribe.setText("教练拒绝退款");
				break;
			case 300:
				tvDescribe.setText("教练同意退款");
				break;
			case 400:
				tvDescribe.setText("教练7天内未处理，自动退款");
				break;
			case 500:
				tvDescribe.setText("学员邀请客服介入");
				break;
			case 600:
				tvDescribe.setText("客服裁定退款");
				break;
			case 700:
				tvDescribe.setText("客服裁定不能退款");
				break;
			case 800:
				tvDescribe.setText("退款完成");
				break;

			default:
				break;
			}
		}

	}
}
