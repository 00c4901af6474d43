/*
 * Edits one class in memory and returns it by broadcast. processLogic shows or hides rows by
 * serviceType and either copies an existing ClassBean into the fields or makes a new one.
 * saveClass validates the numbers, copies the fields back and sends add_class. The class plan is
 * edited through the bit array: loadBit turns the class's start times into bits for the next seven
 * days, the popup toggles bits, and saveBit turns the bits back into start times only when the
 * user confirms.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.ClassBean;
import com.alroren.trainer.vo.ClassBean.TimeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 班级详情：新建（只带 serviceType）或修改（另带 classBean）一个班级。
 * 保存时把班级放进 add_class 广播的 "classBean" 交回打开它的界面，由那边加入列表或提交服务器。
 * 服务类型：0、100 自学直考，200~500 全包，600、700 小时班（科目二、科目三，另有课程安排）
 */
public class ClassDetailActivity extends BaseActivity {

	/**
	 * Milliseconds in a day and in an hour; both are long, so products such as i * DAY are
	 * computed in long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final long HOUR = 60 * 60 * 1000L;

	private ClassBean classBean;
	private int serviceType;
	private EditText priceEd;
	private EditText maxStudentEd;
	private EditText feeExplainEd;
	private EditText learnCircleEd;
	private EditText learnKindEd;
	private EditText featureServiceEd;
	private EditText passLocationEd;
	private EditText prepareDataEd;
	private TextView classPlanHint;
	/** 7天（从今天起），每天14个时段（8:00~22:00），位为1表示可预约 */
	private int[] bit = new int[7];

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.class_detail_layout);
	}

	@Override
	protected void findViewById() {
		priceEd = (EditText) findViewById(R.id.price_ed);
		maxStudentEd = (EditText) findViewById(R.id.max_student_ed);
		feeExplainEd = (EditText) findViewById(R.id.fee_explain_ed);
		learnCircleEd = (EditText) findViewById(R.id.learn_circle_ed);
		learnKindEd = (EditText) findViewById(R.id.learn_kind_ed);
		featureServiceEd = (EditText) findViewById(R.id.feature_service_ed);
		passLocationEd = (EditText) findViewById(R.id.pass_location_ed);
		prepareDataEd = (EditText) findViewById(R.id.prepare_data_ed);
		classPlanHint = (TextView) findViewById(R.id.class_plan_hint);
	}

	@Override
	protected void processLogic() {
		// Defaults to 0, the first self-study kind, when the extra is absent.
		serviceType = getIntent().getIntExtra("serviceType", 0);
		classBean = (ClassBean) getIntent().getSerializableExtra("classBean");
		((TextView) findViewById(R.id.title_tv)).setText(classBean == null ? "新建班级" : "修改班级");
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		TextView right = (TextView) findViewById(R.id.tvTitleRight);
		right.setText("保存");
		right.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.class_kind_tv)).setText(kindName(serviceType));

		// Only the full-package kinds show the exam location and required documents; saveClass
		// copies those two fields for the same range only.
		if (serviceType >= 200 && serviceType <= 500) {
			findViewById(R.id.rl_pass_location).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_prepare_data).setVisibility(View.VISIBLE);
		}
		// Hourly classes are priced per hour, have no enrollment cap and carry a class plan.
		if (serviceType >= 600) {
			((TextView) findViewById(R.id.price_label)).setText("每小时费用（元）");
			findViewById(R.id.rl_max_student).setVisibility(View.GONE);
			findViewById(R.id.rl_class_plan).setVisibility(View.VISIBLE);
		}

		if (classBean == null) {
			// A new class gets its serviceType here; an edited one keeps the value it came with.
			classBean = ClassBean.newInstance();
			classBean.setServiceType(serviceType);
		} else {
			if (classBean.getPrice() != null) {
				priceEd.setText(String.valueOf(classBean.getPrice()));
			}
			// The cap is filled in even for hourly kinds, whose row is hidden, and saveClass
			// leaves it unchanged for them.
			maxStudentEd.setText(String.valueOf(classBean.getMaxTrainCount()));
			feeExplainEd.setText(classBean.getFeedes());
			learnCircleEd.setText(classBean.getTestcycle());
			learnKindEd.setText(classBean.getTrainway());
			featureServiceEd.setText(classBean.getOtherservice());
			passLocationEd.setText(classBean.getTestAddr());
			prepareDataEd.setText(classBean.getDatapneed());
		}
		// Guarantees a non-null list, which showPlanHint, loadBit and saveBit use without
		// checking.
		if (classBean.getClassTimeList() == null) {
			classBean.setClassTimeList(new ArrayList<TimeBean>());
		}
		showPlanHint();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.tvTitleRight).setOnClickListener(this);
		findViewById(R.id.rl_class_plan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			saveClass();
			break;
		case R.id.rl_class_plan:
			showPlan();
			break;
		default:
			break;
		}
	}

	/** 把填写的内容写进班级，以 add_class 广播交回 */
	private void saveClass() {
		String price = priceEd.getText().toString().trim();
		String maxStudent = maxStudentEd.getText().toString().trim();
		// Price is always required; the student cap is required only below 600, where its row is
		// visible.
		if (price.length() == 0 || (serviceType < 600 && maxStudent.length() == 0)) {
			CommUtil.showToastMessage(context, "请完善班级信息");
			return;
		}
		try {
			// Parses before the text fields are copied, so a bad number returns early. Example:
			// price "120.5" and cap "30" store 120.5 and 30; a cap of "3a" shows the number error
			// after the price has already been stored.
			classBean.setPrice(Double.valueOf(price));
			if (serviceType < 600) {
				classBean.setMaxTrainCount(Integer.parseInt(maxStudent));
			}
		} catch (NumberFormatException e) {
			CommUtil.showToastMessage(context, "请填写正确的数字");
			return;
		}
		classBean.setFeedes(feeExplainEd.getText().toString().trim());
		classBean.setTestcycle(learnCircleEd.getText().toString().trim());
		classBean.setTrainway(learnKindEd.getText().toString().trim());
		classBean.setOtherservice(featureServiceEd.getText().toString().trim());
		if (serviceType >= 200 && serviceType <= 500) {
			classBean.setTestAddr(passLocationEd.getText().toString().trim());
			classBean.setDatapneed(prepareDataEd.getText().toString().trim());
		}
		// The class travels in the broadcast's "classBean" extra; this screen finishes without
		// waiting for any reply.
		Intent it = new Intent("add_class");
		it.putExtra("classBean", classBean);
		sendBroadcast(it);
		finish();
	}

	private String kindName(int type) {
		switch (type) {
		case 0:
			return "自学直考 - 普通班";
		case 100:
			return "自学直考 - vip班";
		case 200:
			return "全包 - 本地普通班";
		case 300:
			return "全包 - 本地vip班";
		case 400:
			return "全包 - 外地普通班";
		case 500:
			return "全包 - 外地vip班";
		case 600:
			return "小时班 - 科目二";
		case 700:
			return "小时班 - 科目三";
		default:
			// Any code outside the listed kinds shows an empty label.
			return "";
		}
	}

	private void showPlanHint() {
		int count = classBean.getClassTimeList().size();
		// Example: three planned slots read 已安排3个时段; an empty list reads 未安排.
		classPlanHint.setText(count == 0 ? "未安排" : "已安排" + count + "个时段");
	}

	/** 课程安排弹窗：上方七天，下方当天 8:00~22:00 各时段，点“确定”写回班级的开课时间 */
	private void showPlan() {
		// bit is rebuilt from the class's saved times each time the popup opens, so toggles from a
		// popup closed with back are dropped.
		loadBit();
		final View planView = getLayoutInflater().inflate(R.layout.class_plan_layout, null);
		// Full-screen and focusable, with an opaque white background so the form underneath does
		// not show through.
		final PopupWindow popWindow = new PopupWindow(planView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popWindow.showAtLocation((View) findViewById(R.id.title_tv), Gravity.BOTTOM, 0, 0);

		planView.findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		planView.findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		((TextView) planView.findViewById(R.id.title_tv)).setText("课程安排");
		TextView right = (TextView) planView.findViewById(R.id.tvTitleRight);
		right.setVisibility(View.VISIBLE);
		right.setText("确定");
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBit();
				showPlanHint();
				popWindow.dismiss();
			}
		});

		final LinearLayout dayList = (LinearLayout) planView.findViewById(R.id.day_list);
		final LinearLayout timeList = (LinearLayout) planView.findViewById(R.id.time_list);
		// Each day button is dated morning + i * DAY; the first three get fixed words, later ones
		// the weekday name with 星期 shortened to 周.
		long morning = getTimesmorning();
		for (int i = 0; i < bit.length; i++) {
			TextView day = (TextView) getLayoutInflater().inflate(R.layout.class_plan_day_item, dayList, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 64), CommUtil.dip2px(context, 42));
			// Only the last of the seven buttons gets a right margin, so the row ends with the
			// same gap it starts with.
			params.setMargins(CommUtil.dip2px(context, 10), CommUtil.dip2px(context, 10),
					i == bit.length - 1 ? CommUtil.dip2px(context, 10) : 0, CommUtil.dip2px(context, 10));
			day.setLayoutParams(params);
			Date date = new Date(morning + i * DAY);
			String name;
			if (i == 0) {
				name = "今天";
			} else if (i == 1) {
				name = "明天";
			} else if (i == 2) {
				name = "后天";
			} else {
				name = new SimpleDateFormat("EEEE").format(date).replace("星期", "周");
			}
			day.setText(name + "\n" + new SimpleDateFormat("MM-dd").format(date));
			final int page = i;
			day.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDay(dayList, timeList, page);
				}
			});
			dayList.addView(day);
		}
		// Opens on today.
		showDay(dayList, timeList, 0);
	}

	/** 高亮选中的一天，并列出它的14个时段 */
	private void showDay(LinearLayout dayList, LinearLayout timeList, final int page) {
		for (int i = 0; i < dayList.getChildCount(); i++) {
			TextView day = (TextView) dayList.getChildAt(i);
			day.setTextColor(Color.parseColor(i == page ? "#ff6666" : "#bfbfbf"));
			day.setBackgroundResource(i == page ? R.drawable.class_plan_item_selected_backgroud : R.drawable.class_plan_item_backgroud);
		}
		// The time rows are rebuilt for each selected day, so their click handlers always capture
		// the current page.
		timeList.removeAllViews();
		// Example: slot 0 reads 8:00~9:00 and slot 13 reads 21:00~22:00; the subject reads 科目二 up
		// to serviceType 600 and 科目三 above it.
		for (int i = 0; i < 14; i++) {
			View item = getLayoutInflater().inflate(R.layout.class_plan_time_item, timeList, false);
			// Only the first row keeps the column headings.
			if (i != 0) {
				item.findViewById(R.id.rl_cols_title).setVisibility(View.GONE);
			}
			((TextView) item.findViewById(R.id.time_cols_result)).setText((8 + i) + ":00~" + (9 + i) + ":00");
			((TextView) item.findViewById(R.id.kemu_cols_result)).setText(serviceType <= 600 ? "科目二" : "科目三");
			final TextView isReceive = (TextView) item.findViewById(R.id.isReceive_cols_result);
			final TextView state = (TextView) item.findViewById(R.id.state_cols_result);
			final int slot = i;
			showSlot(isReceive, state, page, slot);
			isReceive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 切换该时段：可预约 <-> 不接单
					bit[page] = bit[page] ^ (1 << slot);
					// After the XOR flips the bit the row is redrawn from the new value; for
					// example, bit[2] = 0 with slot 3 becomes 8, making 11:00~12:00 on day 2
					// bookable.
					showSlot(isReceive, state, page, slot);
				}
			});
			timeList.addView(item);
		}
	}

	private void showSlot(TextView isReceive, TextView state, int page, int slot) {
		// Slot n of a day is bit n of bit[page]; bit 0 is 8:00~9:00.
		if (((bit[page] >> slot) & 1) == 1) {
			isReceive.setBackgroundResource(R.drawable.receive_btn_bg2);
			state.setText("可预约");
		} else {
			isReceive.setBackgroundResource(R.drawable.receive_btn_bg1);
			state.setText("不接单");
		}
	}

	/** 由班级的开课时间（秒）填 bit：天 = 距今天零点的天数，位 = 小时 - 8；七天以外的时间不显示 */
	private void loadBit() {
		bit = new int[7];
		long morning = getTimesmorning();
		for (TimeBean time : classBean.getClassTimeList()) {
			// startTime is in seconds, so it is scaled to milliseconds before taking the offset
			// from today's midnight.
			long offset = time.getStartTime() * 1000 - morning;
			int day = (int) (offset / DAY);
			int slot = (int) (offset % DAY / HOUR) - 8;
			// Example: tomorrow 10:00 gives an offset of DAY + 10 hours, so day 1 and slot 2.
			// Times before today, beyond the seventh day, or outside 8:00~22:00 are not marked;
			// because saveBit rebuilds the list only from bit, confirming the plan drops them.
			if (offset >= 0 && day < bit.length && slot >= 0 && slot < 14) {
				bit[day] = bit[day] | (1 << slot);
			}
		}
	}

	/** 由 bit 重建班级的开课时间（秒） */
	private void saveBit() {
		// Clearing first makes the list an exact image of bit, ordered by day and then by hour.
		classBean.getClassTimeList().clear();
		long morning = getTimesmorning();
		for (int day = 0; day < bit.length; day++) {
			for (int slot = 0; slot < 14; slot++) {
				if (((bit[day] >> slot) & 1) == 1) {
					TimeBean time = new TimeBean();
					// Example: day 1 and slot 2 give (morning + DAY + 10 hours) / 1000, which is
					// tomorrow 10:00 in seconds.
					time.setStartTime((morning + day * DAY + (8 + slot) * HOUR) / 1000);
					classBean.getClassTimeList().add(time);
				}
			}
		}
	}

	/** 今天零点的毫秒数 */
	private long getTimesmorning() {
		Calendar cal = Calendar.getInstance();
		// Midnight in the device's default time zone, the base for every day and slot offset in
		// this class.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
