/*
 * Shows the classes passed in by the launching intent as a list whose rows offer edit, delete and,
 * for service types 600 and above, a weekly schedule. Edits go to the server through alertClass,
 * which the broadcast receiver registered in onResume starts. Deletes go through a confirmation
 * dialog to deleteClass. Both change the local data list only on an ack of "200" and then send an
 * update_broadcast. The schedule popup keeps its state in the shared bit array: changeTobit loads
 * it from the bean's start times, the time rows toggle it, and saveBit writes it back into the
 * bean before the save button broadcasts that bean.
 */
package com.alroren.trainer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.ClassBean;
import com.alroren.trainer.vo.ClassBean.TimeBean;
import com.alroren.trainer.vo.Classes;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ClassListActivity extends BaseActivity {

	private ListView list = null;
	/**
	 * Backing list for the adapter. handlePrepare fills it once, and updateClass and delClass
	 * change it in place, so the adapter has to be notified after each change.
	 */
	private List<ClassBean> data = new ArrayList<ClassBean>();
	private ImageView back = null;
	private TextView title = null;
	/**
	 * Holds the delete confirmation. showDeleteDialog uses it to refuse a second dialog while one
	 * is showing, and deleteClass closes it only after a successful delete.
	 */
	private Dialog serviceDialog;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered once, on the first resume, and unregistered in onDestroy.
		if (normalReceiver == null) {
			normalReceiver = new NormalReceiver();
			IntentFilter it = new IntentFilter();
			it.addAction(add_class);
			// This receiver is limited to the app's own broadcasts: from API 33 on by the flag,
			// before that by a signature permission that only this app holds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(normalReceiver, it, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(normalReceiver, it, getPackageName()
						+ ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the receiver is created only in onResume, so an activity destroyed
		// before its first resume has nothing to unregister.
		if (normalReceiver != null) {
			unregisterReceiver(normalReceiver);
		}
	}

	public class NormalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			// A broadcast with this action hands its "classBean" extra straight to the server
			// edit.
			if (intent.getAction().equals(add_class)) {
				ClassBean classBean = (ClassBean) intent
						.getSerializableExtra("classBean");
				alertClass(classBean);
			}
			if (intent.getAction().equals("update_broadcast")) {
				ClassBean classBean = (ClassBean) intent
						.getSerializableExtra("classBean");
				// Only acted on when a bean is attached. The update broadcasts sent after a
				// successful edit or delete carry no extra, while the schedule save attaches its
				// bean.
				if(classBean != null) {
					alertClass(classBean);
				}
			}
		}

	}

	/**
	 * Adapter over data; the position doubles as the item id.
	 */
	public class ClassListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int index) {
			return data.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ClassBean classBean = (ClassBean) getItem(index);
			LinearLayout classItem = null;
			// A new row is a vertical LinearLayout that stacks the class summary over a 48dp
			// operation bar. A recycled row is reused as it is, because showItem rebinds every
			// field and listener on each call.
			if (view == null) {
				classItem = new LinearLayout(context);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				classItem.setLayoutParams(param);
				classItem.setOrientation(LinearLayout.VERTICAL);
				View classView = LayoutInflater.from(context).inflate(
						R.layout.class_item_layout, null);
				classItem.addView(classView);

				View operationClass = LayoutInflater.from(context).inflate(
						R.layout.ed_class_layout, null);
				classItem.addView(operationClass, new LayoutParams(
						LayoutParams.MATCH_PARENT, CommUtil.dip2px(context,
								48f)));
				view = classItem;
			} else {
				classItem = (LinearLayout) view;
			}
			showItem(classItem, classBean);
			return view;
		}

	}

	/**
	 * Created in handleUI; delClass and the edit callback call notifyDataSetChanged on it, so both
	 * rely on processLogic having run first.
	 */
	private ClassListAdapter adapter = null;
	private NormalReceiver normalReceiver = null;
	public static final String add_class = "add_class";

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.class_list_activity_layout);
	}

	@Override
	protected void findViewById() {
		list = (ListView) this.findViewById(R.id.list);
		back = (ImageView) this.findViewById(R.id.back_img);
		title = (TextView) this.findViewById(R.id.title_tv);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		// handlePrepare fills data before handleUI attaches the adapter, so the first layout pass
		// already sees the classes.
		handlePrepare();
		handleUI();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
	}

	private void handleUI() {

		adapter = new ClassListAdapter();
		list.setAdapter(adapter);
	}

	private void handlePrepare() {
		Classes classes = (Classes) getIntent().getSerializableExtra(
				"classList");
		// Precondition: the launching intent carries a Classes object under "classList". A null
		// list inside it leaves data empty and only shows a toast.
		if (classes.getList() == null) {
			CommUtil.showToastMessage(this, "您还未开通班级");
		} else {
			data.addAll(classes.getList());
		}
		title.setText("已设立的班级");
		back.setVisibility(View.VISIBLE);
	}

	public void showItem(LinearLayout item, final ClassBean bean) {
		// The row's own edit control is always hidden; editing goes through the alert_class button
		// of the operation bar.
		item.findViewById(R.id.edit).setVisibility(View.GONE);
		showClassView(item.findViewById(R.id.class_item), bean);
		showOperation(item.findViewById(R.id.operate_class), bean);
	}

	private void showOperation(View view, final ClassBean bean) {

		// Only service types 600 and up get the schedule button. Visibility is set both ways
		// because a recycled row may last have shown another type.
		if (bean.getServiceType() >= 600) {
			view.findViewById(R.id.plan_class).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.plan_class).setVisibility(View.GONE);
		}

		final int serviceType = bean.getServiceType();

		// Listeners are set again on every bind, so each one captures this row's bean rather than
		// the bean the recycled view showed before.
		view.findViewById(R.id.alert_class).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent toAddClass = new Intent(ClassListActivity.this,
								ClassDetailActivity.class);
						toAddClass.putExtra("classBean", bean);
						toAddClass.putExtra("serviceType", serviceType);
						startActivity(toAddClass);
					}
				});

		view.findViewById(R.id.plan_class).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPoppupPlanClass(bean, bean.getServiceType());
					}
				});

		view.findViewById(R.id.delete_class).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDeleteDialog(bean);
					}
				});
	}

	private void showClassView(View view, ClassBean bean) {
		if (view instanceof LinearLayout) {
			LinearLayout ll_classView = (LinearLayout) view;
			TextView classType = (TextView) ll_classView
					.findViewById(R.id.classType);
			TextView classTypeDetail = (TextView) ll_classView
					.findViewById(R.id.classTypeDetail);
			TextView allowance = (TextView) ll_classView
					.findViewById(R.id.text2);
			TextView allowanceUnit = (TextView) ll_classView
					.findViewById(R.id.text3);
			TextView count = (TextView) ll_classView.findViewById(R.id.count);
			TextView price = (TextView) ll_classView.findViewById(R.id.price);

			count.setText("报名：" + bean.getTrainingCount() + "/"
					+ bean.getMaxTrainCount());
			allowance.setText("¥" + bean.getBonus());
			// Types 600 and 700 show the price per hour; every other type shows it plain.
			if (bean.getServiceType() != 600 && bean.getServiceType() != 700) {
				price.setText("¥" + bean.getPrice());
			} else {
				price.setText("¥" + bean.getPrice() + "/小时");
			}

			// 自定义的调整
			LinearLayout ll_allowance = (LinearLayout) ll_classView
					.findViewById(R.id.ll_allowance);
			// The allowance box defaults to 60x24dp and is widened to 74dp below for the hourly
			// types, whose unit label is made visible there.
			LayoutParams param = new LayoutParams(
					CommUtil.dip2px(context, 60f), CommUtil.dip2px(context,
							24f));
			ll_allowance.setLayoutParams(param);

			// 自学直考
			if (bean.getServiceType() == 0 || bean.getServiceType() == 100) {
				classType.setText("自学直考");
				allowanceUnit.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				if (bean.getServiceType() == 0) {
					classTypeDetail.setText("普通班");
				}
				if (bean.getServiceType() == 100) {
					classTypeDetail.setText("vip班");
				}
			}

			// 全包
			if (bean.getServiceType() == 200 || bean.getServiceType() == 300
					|| bean.getServiceType() == 400
					|| bean.getServiceType() == 500) {
				classType.setText("全包");
				allowanceUnit.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				if (bean.getServiceType() == 200) {
					classTypeDetail.setText("本地普通班");
				}
				if (bean.getServiceType() == 300) {
					classTypeDetail.setText("本地vip班");
				}
				if (bean.getServiceType() == 400) {
					classTypeDetail.setText("外地普通班");
				}
				if (bean.getServiceType() == 500) {
					classTypeDetail.setText("外地vip班");
				}
			}

			// 小时班
			if (bean.getServiceType() == 600 || bean.getServiceType() == 700) {
				classType.setText("小时班");
				allowanceUnit.setVisibility(View.VISIBLE);
				count.setVisibility(View.GONE);
				if (bean.getServiceType() == 600) {
					classTypeDetail.setText("科目二");
				}
				if (bean.getServiceType() == 700) {
					classTypeDetail.setText("科目三");
				}
				// 自定义的调整
				LayoutParams param1 = new LayoutParams(CommUtil.dip2px(context,
						74f), CommUtil.dip2px(context, 24f));
				ll_allowance.setLayoutParams(param1);
			}

		}
	}

	// 修改班级
	private void alertClass(ClassBean classBean) {
		// Sends every editable field as a string. The service type adds extra fields: 200 to 500
		// add testAddr and datapneed, and 600 and up add the time list.
		showProgressDialog("修改班级中...");
		RequestVo vo = new RequestVo();
		vo.requestDataMap = new HashMap<String, Object>();
		vo.requestUrl = "user/editTrainClass";
		vo.jsonParser = new CommonParser();
		vo.context = this.context;
		vo.requestDataMap.put("LocationCity",
				Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			vo.requestDataMap
					.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap
					.put("token", Engine.getInstance().getToken(context));
		}
		vo.requestDataMap.put("classId", classBean.getClassId() + "");
		vo.requestDataMap.put("maxTrainCount", classBean.getMaxTrainCount()
				+ "");
		vo.requestDataMap.put("feedes", classBean.getFeedes() + "");
		vo.requestDataMap.put("testcycle", classBean.getTestcycle() + "");
		vo.requestDataMap.put("trainway", classBean.getTrainway() + "");
		vo.requestDataMap.put("otherservice", classBean.getOtherservice() + "");
		vo.requestDataMap.put("price", classBean.getPrice() + "");
		if (classBean.getServiceType() >= 200
				&& classBean.getServiceType() <= 500) {
			vo.requestDataMap.put("testAddr", classBean.getTestAddr() + "");
			vo.requestDataMap.put("datapneed", classBean.getDatapneed() + "");
		}
		if (classBean.getServiceType() >= 600) {
			// The time list is sent as a single string, with the fastjson array wrapped in an
			// object under the key classTimeList.
			vo.requestDataMap.put("classTimeList", "{\"classTimeList\":"
					+ JSON.toJSONString(classBean.getClassTimeList()) + "}");
		}

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				closeProgressDialog();
				// Only a Common reply with ack "200" changes state. A Common with any other ack
				// just closes the progress dialog, and any other reply object is shown through its
				// toString.
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "修改班级成功");
						// The local entry is replaced before notifying the adapter, so the row
						// redraws with the edited values.
						updateClass(classBean);
						adapter.notifyDataSetChanged();
						Intent it = new Intent("update_broadcast");
						sendBroadcast(it);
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

	public void updateClass(ClassBean classBean) {
		// Replaces each entry whose classId matches at the same index, so the list order is kept.
		for (int i = 0; i < data.size(); i++) {
			if (classBean.getClassId() == data.get(i).getClassId()) {
				data.remove(i);
				data.add(i, classBean);
			}
		}
	}

	// 删除班级
	private void deleteClass(ClassBean classBean) {
		showProgressDialog("修改班级中...");
		RequestVo vo = new RequestVo();
		vo.requestDataMap = new HashMap<String, Object>();
		vo.requestUrl = "user/delTrainClass";
		vo.jsonParser = new CommonParser();
		vo.context = this.context;
		vo.requestDataMap.put("LocateCity",
				Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			vo.requestDataMap
					.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap
					.put("token", Engine.getInstance().getToken(context));
		}
		// Only the class id, besides location and login data, identifies the class to delete.
		vo.requestDataMap.put("classId", classBean.getClassId() + "");

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						// The confirmation dialog stays open during the request and closes only
						// here, so a failed delete leaves it up for another try.
						closeDeleteDialog();
						CommUtil.showToastMessage(context, "删除班级成功");
						delClass(classBean);
						Intent it = new Intent("update_broadcast");
						sendBroadcast(it);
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

	protected void delClass(ClassBean classBean) {
		// Drops the entry matching the class id and refreshes the list.
		for (int i = 0; i < data.size(); i++) {
			if (classBean.getClassId() == data.get(i).getClassId()) {
				data.remove(data.get(i));
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void showDeleteDialog(final ClassBean bean) {
		// Reentry guard: a second tap on delete while the dialog is up does nothing.
		if (serviceDialog != null && serviceDialog.isShowing())
			return;
		LayoutInflater inflaters = LayoutInflater.from(this);
		View ppLayout = inflaters.inflate(R.layout.layout_delete_dialog, null);
		serviceDialog = new Dialog(this, R.style.Custom_Progress);
		serviceDialog.setContentView(ppLayout);
		serviceDialog.setCanceledOnTouchOutside(true);
		serviceDialog.show();
		((TextView) ppLayout.findViewById(R.id.tvCotent)).setText("确认删除此班级？");// 提示内容

		Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
		cancleBtn.setText("取消");
		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (serviceDialog != null) {
					serviceDialog.dismiss();
				}
			}
		});

		Button deleteBtn = (Button) ppLayout.findViewById(R.id.btn_call);
		deleteBtn.setText("删除");
		deleteBtn.setTextColor(Color.parseColor("#F95F5F"));
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does not dismiss the dialog; that happens only once deleteClass reports success.
				if (serviceDialog != null) {
					deleteClass(bean);
				}
			}
		});

	}

	protected void closeDeleteDialog() {
		if (serviceDialog != null && serviceDialog.isShowing()) {
			serviceDialog.dismiss();
		}
	}

	public int[] bit = null;// 7天，每天14个时段，各用一位表示状态
	/**
	 * When true, the next popup starts from an all-clear week instead of the bean's times.
	 * showPoppupPlanClass resets it to false on every call.
	 */
	public boolean isFirst;
	/**
	 * Set when the popup opens. saveBit writes only when this is on the same epoch day as the
	 * moment of saving.
	 */
	private long current = 0;// 记录当前时间的毫秒数

	@SuppressLint("NewApi")
	private void showPoppupPlanClass(final ClassBean classBean, int serviceType) {

		if (isFirst) {
			bit = new int[7];
		} else {
			// bit is shared across classes and reused if present. changeTobit clears all seven
			// days before loading this bean's times.
			if (bit == null) {
				bit = new int[7];
			}
			List<TimeBean> timeList = classBean.getClassTimeList();
			timeList = checkOutTime(timeList);
			// current is set before changeTobit because that method ends in saveBit, which writes
			// only when current is on today's epoch day. As a result, opening the popup already
			// rewrites the bean's list to the slots that fit the seven-day, 08:00–22:00 grid.
			current = System.currentTimeMillis();
			// 使用timeList 修改bit
			changeTobit(timeList, classBean);
		}
		isFirst = false;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View vPopWindow = inflater.inflate(R.layout.class_plan_layout,
				null);
		final View parent = LayoutInflater.from(this).inflate(
				R.layout.fully_info_activity_layout, null);

		// Full-screen popup. The back image only dismisses it; only the save button writes bit
		// back.
		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.PopupAnimation); // 设置动画
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		popWindow.setBackgroundDrawable(dw); // 设置PopupWindow背景色
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		vPopWindow.setFocusable(true);// 使其聚集
		vPopWindow.setFocusableInTouchMode(true);// 设置触摸聚焦

		vPopWindow.findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		vPopWindow.findViewById(R.id.back_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popWindow.dismiss();
					}
				});
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		TextView right = (TextView) vPopWindow.findViewById(R.id.tvTitleRight);
		right.setVisibility(View.VISIBLE);
		right.setText("保存");

		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// bit is written into the bean before the broadcast, so the broadcast carries the
				// new time list.
				saveBit(classBean);
				popWindow.dismiss();
				Intent it = new Intent("update_broadcast");
				it.putExtra("classBean", classBean);
				sendBroadcast(it);
			}
		});

		TextView title = (TextView) vPopWindow.findViewById(R.id.title_tv);
		title.setVisibility(View.VISIBLE);
		title.setText("课程安排");

		final LinearLayout ll_day = (LinearLayout) vPopWindow
				.findViewById(R.id.day_list);
		final LinearLayout ll_time_list = (LinearLayout) vPopWindow
				.findViewById(R.id.time_list);

		// 七天的日期页
		for (int i = 0; i < 7; i++) {
			// Each of the seven tiles is dated now plus i times 24 hours. Tiles 0 to 2 get
			// relative labels, and the rest get the weekday with its prefix shortened; for
			// example, i = 4 shows the weekday four days ahead.
			TextView day = (TextView) inflater.inflate(
					R.layout.class_plan_day_item, null);
			LayoutParams params = new LayoutParams(
					CommUtil.dip2px(context, 64), CommUtil.dip2px(context, 42));
			// 左、上、右、下
			if (i == 6) {
				// Only the last tile gets a right margin, so the row ends with the same 10dp gap
				// that separates the tiles.
				params.setMargins(CommUtil.dip2px(context, 10f),
						CommUtil.dip2px(context, 10f),
						CommUtil.dip2px(context, 10f),
						CommUtil.dip2px(context, 10f));
			} else {
				params.setMargins(CommUtil.dip2px(context, 10f),
						CommUtil.dip2px(context, 10f), 0,
						CommUtil.dip2px(context, 10f));
			}
			day.setLayoutParams(params);
			day.setBackground(getResources().getDrawable(
					R.drawable.class_plan_item_backgroud));

			long init = 24 * 60 * 60 * 1000;// 一天的毫秒数
			long currentTime = System.currentTimeMillis() + (init * i);// 当前毫秒数+偏移量
			// 记录当前时刻
			if (i == 0) {
				// Tile 0 resets current to the build time, so the same-day check in saveBit counts
				// from when the popup was opened.
				current = currentTime;
			}
			// 格式化日期和星期
			String date = new SimpleDateFormat("MM-dd")
					.format(new Date(currentTime));
			String week = new SimpleDateFormat("EEEE").format(new Date(
					currentTime));
			if (i == 0) {
				day.setText("今天" + "\n" + date);
			} else if (i == 1) {
				day.setText("明天" + "\n" + date);
			} else if (i == 2) {
				day.setText("后天" + "\n" + date);
			} else {
				day.setText(week.replace("星期", "周") + "\n" + date);
			}

			ll_day.addView(day);
			// The tile index is also the index into bit that the time rows edit.
			final int page = i;
			day.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 处理选中颜色效果
					handleClickColor(ll_day, page);
					handleClickTimeList(ll_time_list, page, serviceType);
				}
			});

		}
		// A programmatic click on the first tile highlights today and builds the time rows from
		// bit[0].
		ll_day.getChildAt(0).callOnClick();
	}

	/**
	 * Returns the list as given, so changeTobit's own range check is what drops times outside the
	 * grid.
	 */
	private List<TimeBean> checkOutTime(List<TimeBean> timeList) {
		// 原样返回，不做过滤
		return timeList;
	}

	private void changeTobit(List<TimeBean> timeList, ClassBean bean) {
		// All seven days are cleared first, so times from the previously shown class leave no
		// stale slots.
		for (int j = 0; j < bit.length; j++) {
			clearBit(j);
		}
		// With no times, the cleared week is saved back, which empties the bean's list.
		if (timeList == null || timeList.size() == 0) {
			// 将bit保存
			saveBit(bean);
			return;
		}
		long init = 24 * 60 * 60 * 1000;// 一天的毫秒数
		@SuppressWarnings("unused")
		long eightsTime = timeList.get(0).getStartTime() * 1000;

		long morning = getTimesmorning();
		for (int i = 0; i < timeList.size(); i++) {
			TimeBean time = timeList.get(i);
			// Start times arrive in seconds and are scaled to milliseconds. Day and hour are
			// offsets from today's local midnight. Example: midnight + 2 days + 10.5 h gives day 2
			// and hour 10, so bit[2] gets bit 2 (value 4).
			long startTime = time.getStartTime() * 1000;
			// 天
			int day = (int) ((startTime - morning) / init);
			int hour = (int) ((startTime - (day * init + morning)) / (1000 * 60 * 60));
			// hour - 8 为该天bit中的位；不在这七天、08:00–22:00 之内的时段（例如已过去的）跳过
			if (day >= 0 && day < bit.length && hour >= 8 && hour < 22) {
				setBit(day, hour - 8);
			}
		}

		// 将bit保存
		saveBit(bean);
	}

	private void clearBit(int i) {
		if (i <= bit.length) {
			bit[i] = 0;
		}
	}

	private void setBit(int day, int hour) {
		// ORs one slot into the day's mask without touching the other bits; for example, hour 3
		// adds 8.
		int i = 1 << hour;
		bit[day] = bit[day] | i;
	}

	/**
	 * The class time list is cleared first and rebuilt only from bit. A set bit j on day i becomes
	 * midnight + i days + (8 + j) hours, stored in seconds. Example: bit[2] = 1 gives the day
	 * after tomorrow at 08:00. If the day has changed since the popup opened, the list is kept
	 * as it was.
	 */
	protected void saveBit(ClassBean classBean) {
		if (bit != null && current / (24 * 60 * 60 * 1000) == System
				.currentTimeMillis() / (24 * 60 * 60 * 1000)) {
			classBean.getClassTimeList().clear();
			for (int i = 0; i < bit.length; i++) {
				long currentTime = System.currentTimeMillis();
				// 仅当打开弹窗时与当前在同一天时才保存
				if (current / (24 * 60 * 60 * 1000) == currentTime
						/ (24 * 60 * 60 * 1000)) {
					if (bit[i] != 0) {
						long morning = getTimesmorning();
						Log.e("time1", morning + "");
						// j runs over the 14 hourly slots. The start is built in local
						// milliseconds from today's midnight, and it is divided by 1000 so it
						// matches the seconds that changeTobit reads.
						for (int j = 0; j < 14; j++) {
							if (((bit[i] >> j) & 1) == 1) {
								TimeBean time = new TimeBean();
								long init = 24 * 60 * 60 * 1000;// 一天的毫秒数
								long startTime = morning + (init * i)
										+ ((8 + j) * 60 * 60 * 1000);
								time.setStartTime(startTime / 1000);
								classBean.getClassTimeList().add(time);
								Log.e("time", time.getStartTime() + "");
							}
						}
					}
				}
			}
		}
	}

	public long getTimesmorning() {
		// Local midnight of today in the default time zone. The day grid counts from this value,
		// while the same-day check in saveBit divides epoch milliseconds by the day length
		// instead.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();

	}

	// page：页码，根据它显示当天各时段的可用和不可用状态
	protected void handleClickTimeList(LinearLayout ll_time_list, int page,
			int serviceType) {

		// childCount is read once before the loop. A value of 0 means the first build, so 14 rows
		// are inflated; otherwise the existing rows are rebound for the new page.
		int childCount = ll_time_list.getChildCount();
		LayoutInflater inflater = this.getLayoutInflater();
		for (int i = 0; i < 14; i++) {

			final LinearLayout class_plan_tiem_item;

			// 添加或重用
			if (childCount == 0) {
				class_plan_tiem_item = (LinearLayout) inflater.inflate(
						R.layout.class_plan_time_item, null);
				ll_time_list.addView(class_plan_tiem_item);
			} else {
				class_plan_tiem_item = (LinearLayout) ll_time_list
						.getChildAt(i);
			}

			// Only the first row keeps the column header.
			if (i != 0) {
				class_plan_tiem_item.findViewById(R.id.rl_cols_title)
						.setVisibility(View.GONE);
			}
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			class_plan_tiem_item.setLayoutParams(params);

			final int index = i;// 为点击修改服务做准备,只记录该天的哪一位被改变了
			final TextView isReceive = (TextView) class_plan_tiem_item
					.findViewById(R.id.isReceive_cols_result);
			final TextView state = (TextView) class_plan_tiem_item
					.findViewById(R.id.state_cols_result);

			TextView kemu = (TextView) class_plan_tiem_item
					.findViewById(R.id.kemu_cols_result);

			// The popup opens only for types 600 and up, so 600 gets the first subject label and
			// 700 the second.
			if (serviceType <= 600) {
				kemu.setText("科目二");
			} else {
				kemu.setText("科目三");
			}

			// The initial state is painted from bit[page] without changing it (isSeek true).
			int currentBit = bit[page];
			// 处理初始效果
			handleBtnClick(currentBit, isReceive, state, index, page, true);

			final int num = i;

			// The click reads bit[page] anew each time, so repeated taps toggle from the current
			// state rather than from the value at bind time.
			isReceive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 处理点击效果
					handleBtnClick(bit[page], isReceive, state, num, page,
							false);
				}
			});

			// Int addition runs before string concatenation: i = 0 gives 8:00~9:00, i = 5 gives
			// 13:00~14:00 and i = 13 gives 21:00~22:00.
			int startTime = 8;
			String comtTime = startTime + i + ":00~" + ((i + startTime) + 1)
					+ ":00";

			TextView timeStack = (TextView) class_plan_tiem_item
					.findViewById(R.id.time_cols_result);
			timeStack.setText(comtTime);

		}

	}

	/**
	 * With isSeek true, only paints the row from currentBit. With false, also flips bit index of
	 * bit[page] and paints the new state.
	 */
	public void handleBtnClick(int currentBit, TextView isReceive,
			TextView state, int index, int page, boolean isSeek) {

		// 点击时逻辑
		if (isSeek == false) {
			// 可以接单改变为不能接单
			if (((currentBit >> index) & 1) == 1) {
				isReceive.setBackground(getResources().getDrawable(
						R.drawable.receive_btn_bg1));
				state.setText("不接单");
				// Example: bit[page] = 5 (binary 101) and index 2 give 101 AND NOT 100 = 001.
				int binary = (1 << index);
				bit[page] = (~binary) & bit[page];// 切记为且等，这样不会影响其他位的状态
			} else {
				// 将不接单状态改变为可预约状态
				isReceive.setBackground(getResources().getDrawable(
						R.drawable.receive_btn_bg2));
				state.setText("可预约");
				int binary = 1 << index;
				bit[page] = bit[page] | binary;
			}
		} else {
			// 浏览时逻辑
			if (((currentBit >> index) & 1) == 1) {
				isReceive.setBackground(getResources().getDrawable(
						R.drawable.receive_btn_bg2));
				state.setText("可预约");
			} else {
				isReceive.setBackground(getResources().getDrawable(
						R.drawable.receive_btn_bg1));
				state.setText("不接单");
			}

		}

	}

	// 高亮选中的日期
	@SuppressLint("ResourceAsColor")
	protected void handleClickColor(LinearLayout ll_day, int page) {
		// Exactly the tile at page is highlighted and all others are reset, since the tiles stay
		// in place while the popup is open.
		for (int i = 0; i < ll_day.getChildCount(); i++) {
			TextView child = (TextView) ll_day.getChildAt(i);
			if (i == page) {
				child.setTextColor(Color.parseColor("#ff6666"));
				child.setBackground(getResources().getDrawable(
						R.drawable.class_plan_item_selected_backgroud));
			} else {
				child.setTextColor(Color.parseColor("#bfbfbf"));
				child.setBackground(getResources().getDrawable(
						R.drawable.class_plan_item_backgroud));

			}
		}
	}
}
