/*
 * Drives the trainer's profile tab: it loads the user's profile from the server, fills the header
 * views, and routes taps to the wallet, receivables, class list, settings and two weekly hour-slot
 * editors. A profile fetch runs on every resume, and the fetched UserInfo becomes the source for
 * class lookups and the lock state checked before the money pages open. The slot editor keeps a
 * week of availability in the shared int array bit, one int per day from today, with one bit per
 * hour from 8:00. Saving it sends a broadcast that the fragment's own receiver turns into an edit
 * request. The receiver also turns add-class broadcasts into create requests and unread-count
 * broadcasts into a badge.
 */
package com.alroren.trainer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.CashActivity;
import com.alroren.trainer.activity.ClassListActivity;
import com.alroren.trainer.activity.LockInfoDetailActivity;
import com.alroren.trainer.activity.MeActivity;
import com.alroren.trainer.activity.RetainageActivity;
import com.alroren.trainer.activity.SetActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.UserInfoParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.vo.ClassBean;
import com.alroren.trainer.vo.ClassBean.TimeBean;
import com.alroren.trainer.vo.Classes;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every profile row and as the data callback owner for the user,
 * add, edit and delete class requests.
 */
public class MeFragment extends BaseFragment implements OnClickListener,GlobalConstant{
	/**
	 * Lock reason from the last profile response, shown in the lock dialog and passed on to the
	 * lock detail page.
	 */
	private String moneyLockedComment;
	/**
	 * 刷新
	 */
	public static final String UPDATE_BROADCAST = "update_broadcast";
	/**
	 * Lock tips from the last profile response, only forwarded to the lock detail page.
	 */
	private String lockedTips;
	/**
	 * Copied from the lock info on each profile response; the value 1 routes the wallet and
	 * receivable taps to the lock dialog. Until the first response arrives it is 0, so those pages
	 * open directly.
	 */
	private int locked;
	/**
	 * The one lock dialog reused across taps, so a second tap while it is showing does not stack
	 * another.
	 */
	private Dialog dialog;
	
	// 广播接收者
	private NormalReciever normalReviever = null;
	/**
	 * Host activity kept from onAttach and used as the Context for dialogs, toasts and broadcasts.
	 */
	private Activity mActivity;
	public static final String TAG = MeFragment.class.getSimpleName();
	/**
	 * Created once in initHolder and read by handleUserInfo and the receiver, so both need
	 * onViewCreated to have run first.
	 */
	private UiHolder holder = null;
	/**
	 * Latest profile from the server; null until the first fetch succeeds, and every class lookup
	 * checks for that.
	 */
	private UserInfo info = null;
	
	/**
	 * Caches the header and amount views so each profile refresh writes to them without new
	 * lookups.
	 */
	public class UiHolder {
		public TextView age;
		public CircularImage headImage;
		public TextView nickName;
		public ImageView sex;
		public TextView waitReceiveNum;
		public TextView wallet_num;
		public TextView tvWaitMoney;
	}
	
	/**
	 * Keeps the activity, because the later callbacks use mActivity rather than getActivity().
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_me_listview, container,false);
		return view;
	}
	
	/**
	 * Wires listeners and builds the holder once the layout exists, before onResume starts the
	 * first fetch.
	 */
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		initView(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches the profile on every resume so the amounts and classes reflect changes made on
		// other pages.
		getUserInfo();
			// The null check registers the receiver only on the first resume; it stays registered
			// across pauses until onDestroy.
			if (normalReviever==null){
				normalReviever = new NormalReciever();
				IntentFilter filter = new IntentFilter();
				filter.addAction(UPDATE_BROADCAST);
				filter.addAction(Constant.REFRESH_TRAINERRECMONEYORDER);
				filter.addAction("add_class");
				// Only the app's own broadcasts: from API 33 on by the flag, before that by a
				// signature permission that only this app holds.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					getActivity().registerReceiver(normalReviever, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					getActivity().registerReceiver(normalReviever, filter, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
				}
			}
	}

	
	/**
	 * Unregisters the receiver registered in onResume, which is only possible while the fragment
	 * is still attached to its activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (normalReviever !=null){
			getActivity().unregisterReceiver(normalReviever);
		}
	}
	

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_coach_info:// 教练信息
			Intent coachIntent = new Intent(getActivity(), MeActivity.class);
			startActivity(coachIntent);
			break;

		case R.id.ll_wallet://钱包
			 // A lock value of 1 shows the lock dialog in place of the cash page.
			 if (locked==1) {
				 showLockInfoDialog();
			}else{
				Intent intent_withdraw_cash = new Intent(getActivity(), CashActivity.class);
				startActivity(intent_withdraw_cash);
			}
			break;

		case R.id.ll_receive_money:// 应收金额
			if (locked==1) {
				showLockInfoDialog();
			}else{
				startActivity(new Intent(getActivity(), RetainageActivity.class));
			}
			// The unread badge is hidden and the clear broadcast is sent even when the account is
			// locked and only the dialog appears.
			holder.tvWaitMoney.setVisibility(View.GONE);
			mActivity.sendBroadcast(new Intent(Constant.CLEAR_WAIT_MONEY));
			break;

		case R.id.rl_classes:// 当前班级
			Intent intent = new Intent(getActivity(),
					ClassListActivity.class);
			// With no profile or an empty class list, it shows a toast and returns without opening
			// the list page.
			if (info == null || info.getClassList() == null || info.getClassList().size() == 0) {
				CommUtil.showToastMessage(mActivity, "当前您无班级,请创建班级");
				return;
			}
			Classes list = new Classes();
			list.setList(info.getClassList());
			intent.putExtra("classList", list);
			getActivity().startActivity(intent);
			break;

		case R.id.rl_class_2:// 科目二
			// Service type 600 backs the subject-two row and 700 the subject-three row. Either
			// opens the slot editor only if the profile has a class of that type.
			ClassBean cls2 = findClassByType(600);
			if (cls2 != null) {
				showPoppupPlanClass(cls2,600);
			} else {
				CommUtil.showToastMessage(mActivity, "当前无科目二小时班课程安排");
			}
			break;
			
		case R.id.rl_class_3:// 科目三
			ClassBean cls3 = findClassByType(700);
			if (cls3 != null) {
				showPoppupPlanClass(cls3,700);
			} else {
				CommUtil.showToastMessage(mActivity, "当前无科目三小时班课程安排");
			}
			break;

		case R.id.rl_setting:// 设置
			startActivity(new Intent(getActivity(), SetActivity.class));
			break;

		}

	}
	
	
	/**
	 * Scans the cached class list in order and returns the first class whose service type matches.
	 * It returns null when there is no profile, no list or no match.
	 */
	private ClassBean findClassByType(int serviceType) {
		if (info==null||info.getClassList()==null||info.getClassList().size()==0) {
			return null;
		}
		for (int j = 0; j < info.getClassList().size(); j++) {
			if (info.getClassList().get(j).getServiceType()==serviceType) {
				return info.getClassList().get(j);
			}
		}
		return null;
	}
	

	private void initView(View view) {
		view.findViewById(R.id.rl_coach_info).setOnClickListener(this);
		view.findViewById(R.id.rl_class_2).setOnClickListener(this);
		view.findViewById(R.id.rl_class_3).setOnClickListener(this);
		view.findViewById(R.id.rl_classes).setOnClickListener(this);
		view.findViewById(R.id.rl_setting).setOnClickListener(this);
		view.findViewById(R.id.ll_receive_money).setOnClickListener(this);
		view.findViewById(R.id.ll_wallet).setOnClickListener(this);
		initHolder(view);
	}

	/**
	 * Only the first call builds the holder; later calls keep the views found the first time.
	 */
	private void initHolder(View view) {
		if (holder == null) {
			holder = new UiHolder();
			holder.age = (TextView) view.findViewById(R.id.coach_age_tv);
			holder.headImage = (CircularImage) view.findViewById(R.id.coach_head_iv);
			holder.nickName = (TextView) view.findViewById(R.id.coach_name_tv);
			holder.sex = (ImageView) view.findViewById(R.id.sex_iv);
			holder.waitReceiveNum = (TextView) view.findViewById(R.id.receive_num);
			holder.wallet_num = (TextView) view.findViewById(R.id.wallet_num);
			holder.tvWaitMoney=(TextView)view.findViewById(R.id.tvWaitMoney);
		}
	}
	
	/**
	 * The token and userId are only added when the engine reports a login; otherwise the request
	 * goes out with an empty map.
	 */
	private void getUserInfo() { 
		RequestVo vo=new RequestVo();
		vo.requestUrl="user/getMyUserInfo";
		vo.context=context;
		vo.jsonParser=new UserInfoParser();
		vo.requestDataMap=new HashMap<String, String>();
		if (Engine.getInstance().isLogined(mActivity)) {
			Engine engine=Engine.getInstance();
			vo.requestDataMap.put("token", engine.getToken(getActivity()));
			vo.requestDataMap.put("userId", engine.getUserId(getActivity()));
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Stores the profile before rendering it, so later lookups and the lock check see
				// the same data that the views show.
				if (paramObject instanceof UserInfo) {
					info=(UserInfo) paramObject;
					handleUserInfo((UserInfo)paramObject);
				} else {
				   // Any result other than a parsed UserInfo is shown to the user through its
				   // toString text.
				   CommUtil.showToastMessage(context,paramObject.toString());
				}
			}
			
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	
	}
	
	/**
	 * Fills the header and money rows from the response and then copies the three lock fields. The
	 * lock info object must be present, because it is read without a null check.
	 */
	public void handleUserInfo(UserInfo info ) {
		holder.age.setText(info.getAge() + "岁");
		holder.nickName.setText(info.getNickName());
		if (info.getSex()==1) {
			holder.sex.setBackgroundResource(R.drawable.sex_man);
		} else {
			holder.sex.setBackgroundResource(R.drawable.sex_human);
		}
		holder.wallet_num.setText("￥" + info.getRemainIncome());
		holder.waitReceiveNum.setText("￥"+ info.getWaitRecMoney());
		ImageLoader.getInstance().displayImage(info.getHeadImg(),holder.headImage);
		  locked = info.getLockInfo().getIsMoneyLocked();
		 moneyLockedComment = info.getLockInfo().getMoneyLockedComment();
		 lockedTips = info.getLockInfo().getLockedTips();

	}
	
	/**
	 * Sends a new class to the server. On an ack of "200" it toasts success and refetches the
	 * profile so the class list includes the new class. Other acks close the progress dialog
	 * without any message.
	 */
	private void addClass(ClassBean classBean) {
		showProgressDialog("正在上传班级中...");
		RequestVo vo = new RequestVo();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestUrl = "user/addTrainClass";
		vo.jsonParser = new CommonParser();
		vo.context = context;
		vo.requestDataMap.put("LocationCity", Engine.getInstance()
				.getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			vo.requestDataMap.put("userId", Engine.getInstance().getUserId(
					context));
			vo.requestDataMap.put("token", Engine.getInstance().getToken(
					context));
		}
		// The class is serialised with fastjson and wrapped in an outer object, giving
		// {"classInfo":{...}} as a single form field.
		vo.requestDataMap.put("classInfo","{\"classInfo\":"+JSON.toJSONString(classBean)+"}");
		
		getDataFromServer(vo, new DataCallback<Object>() {

					@Override
					public void processData(Object paramObject,
							boolean paramBoolean) {
						closeProgressDialog();
						if (paramObject instanceof Common) {
							if ("200".equals(((Common) paramObject).getAck())) {
								CommUtil.showToastMessage(context, "班级添加成功");
								getUserInfo();
							}
						} else {
							CommUtil.showToastMessage(context,
									paramObject.toString());
						}
					}

					@Override
					public void processView() {
						closeProgressDialog();
					}
				});
	}
     
	/**
	 * Sends an edited class to the server. Every field is turned into a string by concatenation,
	 * so a null value goes out as the text "null". A "200" ack triggers a profile refetch.
	 */
	private void alertClass(ClassBean classBean){
		showProgressDialog("修改班级中...");
		RequestVo vo=new RequestVo();
		vo.requestDataMap=new HashMap<String, String>();
		vo.requestUrl="user/editTrainClass";
		vo.jsonParser=new CommonParser();
		vo.context=context;
		vo.requestDataMap.put("LocationCity", Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		}
		vo.requestDataMap.put("classId", classBean.getClassId()+"");
		vo.requestDataMap.put("maxTrainCount", classBean.getMaxTrainCount()+"");
		vo.requestDataMap.put("feedes", classBean.getFeedes()+"");
		vo.requestDataMap.put("testcycle", classBean.getTestcycle()+"");
		vo.requestDataMap.put("trainway", classBean.getTrainway()+"");
		vo.requestDataMap.put("otherservice", classBean.getOtherservice()+"");
		vo.requestDataMap.put("price", classBean.getPrice()+"");
		// Test address and data fields are only sent for service types 200 through 500 inclusive.
		if (classBean.getServiceType()>=200&&classBean.getServiceType()<=500) {
			vo.requestDataMap.put("testAddr", classBean.getTestAddr()+"");
			vo.requestDataMap.put("datapneed", classBean.getDatapneed()+"");
		}
		// Hour-class types of 600 and up also send their slot list, wrapped as
		// {"classTimeList":[...]}, which saveBit rebuilt just before the broadcast.
		if (classBean.getServiceType()>=600) {
			vo.requestDataMap.put("classTimeList", "{\"classTimeList\":"+JSON.toJSONString(classBean.getClassTimeList())+"}");
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common)paramObject).getAck())) {
						CommUtil.showToastMessage(context, "修改班级成功");
						getUserInfo();
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Removes a class by its id. As with add and edit, only a "200" ack toasts success and
	 * refetches the profile.
	 */
	private void deleteClass(ClassBean classBean){
		showProgressDialog("修改班级中...");
		RequestVo vo=new RequestVo();
		vo.requestDataMap=new HashMap<String, String>();
		vo.requestUrl="user/delTrainClass";
		vo.jsonParser=new CommonParser();
		vo.context=context;
		vo.requestDataMap.put("LocateCity", Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		}
		vo.requestDataMap.put("classId", classBean.getClassId()+"");
		getDataFromServer(vo, new DataCallback<Object>() {
			
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common)paramObject).getAck())) {
						CommUtil.showToastMessage(context, "删除班级成功");
						getUserInfo();
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	
	/**
	 * Registered from onResume. It handles one action per branch: a saved slot edit, a new class,
	 * or an unread receivable count.
	 */
	public class NormalReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UPDATE_BROADCAST.equals(intent.getAction())) {
				ClassBean updateBean=(ClassBean) intent.getSerializableExtra("classBean");
				if (updateBean!=null) {
					alertClass(updateBean);
				}
			}
			if ("add_class".equals(intent.getAction())) {
				// Add requests are only sent while the host activity's class is on top of the
				// task.
				if (isOnForeground(MeFragment.this.context, getActivity().getClass())) {
					ClassBean addBean=(ClassBean) intent.getSerializableExtra("classBean");
					if (addBean!=null) {
						addClass(addBean);
					}
				}
			}
			if (Constant.REFRESH_TRAINERRECMONEYORDER.equals(intent.getAction())){
				holder.tvWaitMoney.setVisibility(View.VISIBLE);
	        	String num = intent.getStringExtra("unreadTrainerRecMoneyOrder");
	        	// The count extra must hold a decimal integer; for example "120" shows as "99+"
	        	// and "7" shows as "7".
	        	if (Integer.parseInt(num)> 99) {
	        		holder.tvWaitMoney.setText("99+");
				} else {
	            holder.tvWaitMoney.setText(num);
				}
			}
			 
		}
	}
	
	/**
	 * Dismisses only a dialog that exists and is showing, so calling it when there is nothing to
	 * close does nothing.
	 */
	protected void closeLockInfoDialog() {
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		
	}

	/**
	 * Builds a new dialog only when none is showing, fills it with the lock reason, and turns the
	 * confirm button into a details link.
	 */
	private void showLockInfoDialog() {
		if (dialog==null||!dialog.isShowing()) {
			View ppLayout = LayoutInflater.from(mActivity).inflate( R.layout.layout_withdraw_dialog, null);
			dialog = new Dialog(mActivity, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			TextView sureBtn=(TextView) ppLayout.findViewById(R.id.sure);
			TextView title=(TextView) ppLayout.findViewById(R.id.title);
			TextView tvComment=(TextView) ppLayout.findViewById(R.id.tvComment);
			title.setText("您的钱包已被冻结");
			tvComment.setText("冻结钱包的原因："+moneyLockedComment);
			title.setTextColor(getResources().getColor(R.color.lock_title));
			sureBtn.setText("详情");
			// The details button passes the stored reason and tips to the detail page, then closes
			// this dialog.
			sureBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (dialog!=null) {
						Intent intent_lock_info = new Intent(mActivity, LockInfoDetailActivity.class);
						intent_lock_info.putExtra("reason", moneyLockedComment);
						intent_lock_info.putExtra("lockedTips", lockedTips);
						startActivity(intent_lock_info);
						closeLockInfoDialog();
					}
				}
			});
		}
		
	}
	


	
	//首页弹出课程安排
	private long current=0;  
	/**
	 * One entry per day, where index 0 is today. Bit i of an entry marks the hour starting at 8+i
	 * as bookable, so only bits 0 to 13 are used; for example 0b101 means 8:00 and 10:00. The two
	 * subject editors share this one array.
	 */
	public int []bit=null;
	/**
	 * When true, the next editor opens with an empty week instead of the class's saved slots; it
	 * is reset to false on every open.
	 */
	public boolean isFirst;
	
	/**
	 * Compares the given class name with the top activity of the first task reported by
	 * ActivityManager.getRunningTasks(1). It returns false when no task is reported.
	 */
	public boolean isOnForeground(Context context, Class cla) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
		if (taskInfos.size() > 0 && TextUtils.equals(cla.getName(), taskInfos.get(0).topActivity.getClassName())) {
			return true;
		}
		return false;
	}  
	
	/**
	 * Opens a full-screen editor for one class's week. It fills bit from the class slots (unless
	 * isFirst is set), builds seven day tabs and then clicks the first tab so today's hour rows
	 * render. Saving writes bit back into the class and broadcasts it for the receiver to send as
	 * an edit.
	 */
	@SuppressLint("NewApi")
	private void showPoppupPlanClass(final ClassBean classBean, final int serviceType) {
		// Opening with isFirst set discards existing slots by starting with a fresh, all-zero
		// array.
		if (isFirst) {
			bit=new int[7];
		} else {
			if (bit==null) {
				bit=new int[7];
			}
			List<ClassBean.TimeBean> timeList=classBean.getClassTimeList();
			timeList=checkOutTime(timeList);
			// Records when the editor opened, so saveBit can tell if the day changed while it was
			// open.
			current=System.currentTimeMillis();
			changeTobit(timeList,classBean);
		}
		isFirst=false;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater.inflate(R.layout.class_plan_layout, null);
		View parent  = LayoutInflater.from(mActivity).inflate(R.layout.fully_info_activity_layout, null);
		final PopupWindow popWindow = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		popWindow.setBackgroundDrawable(dw);
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		//返回
		vPopWindow.findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		vPopWindow.findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
		popWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		//保存
		TextView right= (TextView) vPopWindow.findViewById(R.id.tvTitleRight);
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveBit(classBean);
				popWindow.dismiss();
				Intent i = new Intent(UPDATE_BROADCAST);
				i.putExtra("classBean", classBean);
				mActivity.sendBroadcast(i);
			}

		});
		//标题
		TextView title= (TextView) vPopWindow.findViewById(R.id.title_tv);
		title.setVisibility(View.VISIBLE);
		title.setText("课程安排");
		//星期  view 
		final LinearLayout ll_day= (LinearLayout) vPopWindow.findViewById(R.id.day_list);
		final LinearLayout ll_time_list = (LinearLayout) vPopWindow.findViewById(R.id.time_list);
		
		// Each tab is labelled with its date. The first three tabs read today, tomorrow and the
		// day after; the rest use the weekday name.
		for (int i = 0; i < bit.length; i++) {
			TextView day = (TextView) inflater.inflate(R.layout.class_plan_day_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 64), CommUtil.dip2px(context, 42));
			if (i==bit.length-1) {
				params.setMargins(CommUtil.dip2px(context,10), CommUtil.dip2px(context,10), CommUtil.dip2px(context,10), CommUtil.dip2px(context,10));
			}else{
				params.setMargins(CommUtil.dip2px(context,10), CommUtil.dip2px(context,10), 0, CommUtil.dip2px(context,10));
			}
			day.setLayoutParams(params);
			day.setBackground(getResources().getDrawable(R.drawable.class_plan_item_backgroud));
			long curTime= System.currentTimeMillis()+(i*DateUtils.DAY_IN_MILLIS);
			if (i==0) {
				 // The first tab's time overwrites current with nearly the same instant, so the
				 // day-change check in saveBit stays tied to opening time.
				 current=curTime;
			}
			String time=(new SimpleDateFormat("MM-dd")).format(new Date(curTime));
			String time_date=(new SimpleDateFormat("EEEE")).format(new Date(curTime));
			if (i==0) {
				day.setText("今天"+"\n" + time);
			} else if (i==1) {
				day.setText("明天"+"\n" + time);
			} else if (i==2) {
				 day.setText("后天"+"\n" + time);
			}else{
				 // The "EEEE" name follows the default locale, so the shorter weekday prefix is
				 // only substituted when the name contains that Chinese word.
				 day.setText(time_date.replace("星期", "周")+"\n" + time);
			}
			ll_day.addView(day);
			final int page=i;
			day.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleClickColor(ll_day,page);
					 handleClickTimeList(ll_time_list,page,serviceType);
				}
			});
		}
		//加载
		ll_day.getChildAt(0).callOnClick();
		
	}
	
	

	private List<TimeBean> checkOutTime(List<TimeBean> timeList) {
		return timeList;
	}

	//将服务器的数据转为二进制        0--6 :从今天起的第几天
	private void changeTobit(List<TimeBean> timeList, ClassBean bean) {
		//先清空数据
		for (int i = 0; i < bit.length; i++) {
			// Every day entry is zeroed before decoding, so slots from a previously edited class
			// cannot leak into this one.
			clearBit(i);
		}
		// Both a null list and an empty list leave the week cleared, and the save below then
		// empties the class's slot list.
		if (timeList!=null&&timeList.size()!=0) {
			timeList.get(0).getStartTime();
			// Local midnight today is the origin for both the day index and the hour offset.
			long todayMorning=getTimesmorning();
			for (int i = 0; i < timeList.size(); i++) {
				// Start times are treated as seconds and scaled to milliseconds before comparing
				// with the midnight value.
				long time=(timeList.get(i).getStartTime())*1000;
				// Example: tomorrow at 10:00 is 34 hours after midnight, which gives day 1. Past
				// times divide toward zero, so they give day 0 or less with a negative hour and
				// are skipped below.
				int day= (int) ((time -todayMorning)/DateUtils.DAY_IN_MILLIS);
				// Continuing the example, 34h minus 24h leaves 10 whole hours, and subtracting 8
				// below gives slot 2, so bit[1] gets the mask 4.
				int morning=(int) ((time -(day* DateUtils.DAY_IN_MILLIS+todayMorning))/DateUtils.HOUR_IN_MILLIS);
				morning=morning-8;
				//不在这七天、不在8点到22点的时段排不进课程表，跳过
				if (day<0||day>=bit.length||morning<0||morning>=14) {
					continue;
				}
				setBit(day,morning);
			}
		}
		// Writes the decoded week back at once, so the class's slot list is rebuilt from the bits.
		// Entries outside the seven days or the 8:00 to 22:00 range are dropped.
		saveBit(bean);
	}
	/**
	 * 如果该日期可被预约 则进行接单标识
	 * @param number 从今天起的第几天
	 * @param setNumber 时段位, 0表示8点
	 */
	private void setBit(int number, int setNumber) {
		// Sets one hour slot without touching the others; for example, setting slot 3 on an entry
		// holding 5 gives 13.
		int mask=1<<setNumber;
		bit[number]=bit[number]|mask;
	}
	/**
	 * Rebuilds the class's slot list from bit. It returns without changes if bit is missing or if
	 * the day count since the epoch differs from the one at opening time.
	 */
	protected void saveBit(ClassBean classBean) {
		// 弹窗打开后日期已变时，原有时段保持不动
		if (bit==null||current/DateUtils.DAY_IN_MILLIS!=System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS) {
			return;
		}
		// Clearing first means the list holds exactly the set bits, in day and then hour order.
		classBean.getClassTimeList().clear();
		for (int number = 0; number < bit.length; number++) {
			long currentTime=System.currentTimeMillis();
			if (current/DateUtils.DAY_IN_MILLIS==currentTime/DateUtils.DAY_IN_MILLIS) {
				if ( bit[number]==0) {
					
					continue;
				}
				long time1=getTimesmorning();
				Log.e("time1", time1+"");
				// Only the 14 low bits are read, matching the 8:00 to 21:00 start hours shown in
				// the editor.
				for (int i = 0; i < 14; i++) {
					if (((bit[number]>>i)&1)==1) {
						TimeBean time=new TimeBean();
						// This reverses the decoding: midnight plus the day offset plus (slot+8)
						// hours, converted back to seconds. Slot 2 on day 1 therefore gives
						// tomorrow at 10:00.
						time.setStartTime((time1+number*DateUtils.DAY_IN_MILLIS +(i+8)*3600*1000)/1000);
						classBean.getClassTimeList().add(time);
						Log.e("time", time.getStartTime()+"");
					}
				}
			}
		}
		
	}
	
  /**
   * 获取今日凌晨
   * @return
   */
	public long getTimesmorning() {
		// Uses the default time zone, so "today" is the device's local calendar day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
    //时间安排点击
	protected void handleClickTimeList(final LinearLayout ll_time_list,final int page,final int serviceType) {
		// Zero children means this is the first tab click, so the 14 rows are created. Later
		// clicks rebind the existing rows to the newly selected day.
		int childCount = ll_time_list.getChildCount();
		final LayoutInflater inflater=mActivity.getLayoutInflater();
		for (int i = 0; i < 14; i++) {
			final LinearLayout class_plan_tiem_item; 
			if (childCount==0) {
				   class_plan_tiem_item = (LinearLayout) inflater.inflate(R.layout.class_plan_time_item, null);
				   ll_time_list.addView(class_plan_tiem_item);
			}else{
				class_plan_tiem_item=(LinearLayout) ll_time_list.getChildAt(i);
			}
			// Only the first row keeps its column header, so the list shows a single header.
			if (i!=0) {
				class_plan_tiem_item.findViewById(R.id.rl_cols_title).setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			class_plan_tiem_item.setLayoutParams(params);
			final TextView isReceive = (TextView) class_plan_tiem_item.findViewById(R.id.isReceive_cols_result);
			final TextView state = (TextView) class_plan_tiem_item.findViewById(R.id.state_cols_result);
			final TextView kemu = (TextView) class_plan_tiem_item.findViewById(R.id.kemu_cols_result);
			// Types up to 600 are labelled subject two, and anything above is labelled subject
			// three.
			if (serviceType<=600) {
				kemu.setText("科目二");
			} else {
				kemu.setText("科目三");
			}
			// The row is painted from the selected day's bits as they are at bind time, without
			// changing them.
			final int currentBit = bit[page];
			handleBtnClick(currentBit,isReceive,state,i,page,true);
			final int x = i;
			isReceive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap reads bit[page] again instead of using the captured value, so repeated
					// taps toggle from the latest state.
					handleBtnClick(bit[page],isReceive,state,x,page,false);
				}
		   });
			final int startTime=8;
			// Row i covers the hour from 8+i to 9+i; for example, row 13 reads 21:00~22:00.
			final String comtTime=(startTime+i)+":00"+"~"+(startTime+i+1)+":00";
			TextView timeStack = (TextView) class_plan_tiem_item.findViewById(R.id.time_cols_result);
			timeStack.setText(comtTime);
		}
	}
	
	/**
	 * With isSeek true it only paints the row from bit x. With isSeek false it flips that bit in
	 * bit[page] and paints the new state: bg2 with "可预约" for a set bit, bg1 with "不接单" for a clear
	 * one.
	 */
	public void handleBtnClick(int currentBit, TextView isReceive,TextView state,int x, int page,boolean isSeek) {
		if (!isSeek) {
			if (((currentBit>>x)&1)==1) {  //为1状态 本来是可预约 则变为不接单状态
				 isReceive.setBackground(getResources().getDrawable(R.drawable.receive_btn_bg1));
				 state.setText("不接单");
				 int mask=1<<x;
				 //置零
				 bit[page] = (~mask)&bit[page];
			}else{
				isReceive.setBackground(getResources().getDrawable(R.drawable.receive_btn_bg2));
				state.setText("可预约");
				 //置1
				 int mask=1<<x;
				 bit[page] = bit[page]|mask;
			}
		}else{
			if (((currentBit>>x)&1)==1) {  //为1状态 
				isReceive.setBackground(getResources().getDrawable(R.drawable.receive_btn_bg2));
				state.setText("可预约");
			} else{
				isReceive.setBackground(getResources().getDrawable(R.drawable.receive_btn_bg1));
				state.setText("不接单");
			}
		}
		
	}
	//星期点击
	@SuppressLint("ResourceAsColor")
	protected void handleClickColor(LinearLayout ll_day, int page) {
		// Highlights the tab at index page and resets every other tab, so exactly one day appears
		// selected.
		for (int i = 0; i < ll_day.getChildCount(); i++) {
		   final TextView child=(TextView) ll_day.getChildAt(i);
		   if (i==page) {
			child.setTextColor(Color.parseColor("#ff6666"));
			child.setBackground(getResources().getDrawable(R.drawable.class_plan_item_selected_backgroud));
		   }else{
			child.setTextColor(Color.parseColor("#bfbfbf"));
			child.setBackground(getResources().getDrawable(R.drawable.class_plan_item_backgroud));
		   } 
		 }
	}
	/**
	 * Zeroes one day entry; changeTobit calls it for each index before decoding.
	 */
	private void clearBit(int index) {
		if (index<=bit.length) {
			bit[index]=0;
		}
	}
}
