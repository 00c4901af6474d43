/*
 * Robolectric tests of the fourth tab, which shows the logged-in trainer's profile, wallet and
 * classes from ApiServer data. A test edits the first trainer record, opens the tab and waits for
 * the name view to fill. It then clicks each entry and checks which activity, toast, popup window
 * or dialog results. opens() clicks a view and returns the short class name of the started
 * activity, or null if the click started none.
 */
package com.alroren.trainer.fragment;

import static com.alroren.trainer.TestSupport.app;
import static com.alroren.trainer.TestSupport.shown;
import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.vo.Classes;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
	}

	private JSONObject trainer() {
		// Returns the live first trainer record from the server data, so edits made to it are seen
		// by the next request.
		return ApiServer.data().getJSONArray("trainers").getJSONObject(0);
	}

	private void openMeTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.mTabWidget).getChildAt(3).performClick();
		// The name view filling is the sign that the profile request has answered.
		waitUntil(() -> ((TextView) main.findViewById(R.id.coach_name_tv)).length() > 0);
	}

	private String opens(int id) {
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Short class names are relative to the application package, which is why the expected
		// values start with a dot.
		return next == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void meTabShowsTheTrainerAndOpensEachEntry() throws Exception {
		// Epoch seconds for 13:00 local time, three days from today.
		long day3At13 = LocalDate.now().plusDays(3).atTime(13, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		// Adds that time to the second class's time list, so the class plan popup has a slot to
		// mark.
		trainer().getJSONArray("classList").getJSONObject(1).getJSONArray("classTimeList").add(new JSONObject().fluentPut("startTime", day3At13));
		openMeTab();
		String shown = shown(main.findViewById(R.id.center_layout));
		// shown() gives the visible text with newline separators; passing it as the message prints
		// it if the check fails.
		assertTrue(shown, shown.contains("王教练\n") && shown.contains("￥1235.00\n钱包") && shown.contains("￥4200.00\n应收金额"));
		assertEquals(".activity.MeActivity", opens(R.id.rl_coach_info));
		assertEquals(".activity.CashActivity", opens(R.id.ll_wallet));
		assertEquals(".activity.RetainageActivity", opens(R.id.ll_receive_money));
		assertEquals(".activity.SetActivity", opens(R.id.rl_setting));
		main.findViewById(R.id.rl_classes).performClick();
		// The class-list extra carries both classes of the record.
		assertEquals(2, ((Classes) shadowOf(main).getNextStartedActivity().getSerializableExtra("classList")).getList().size());
		// With no subject-three hour class, clicking starts no activity and only shows a toast.
		assertNull(opens(R.id.rl_class_3));
		assertEquals("当前无科目三小时班课程安排", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.rl_class_2).performClick();
		assertEquals("课程安排", ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.title_tv)).getText().toString());
		// 再打开一次，班级的时段还在：第 4 天 13 点可预约
		shadowOf(app()).getLatestPopupWindow().dismiss();
		// Opening the popup a second time checks that the added time slot is still there after the
		// first popup was dismissed.
		main.findViewById(R.id.rl_class_2).performClick();
		View plan = shadowOf(app()).getLatestPopupWindow().getContentView();
		((ViewGroup) plan.findViewById(R.id.day_list)).getChildAt(3).performClick();
		assertEquals("可预约", ((TextView) ((ViewGroup) plan.findViewById(R.id.time_list)).getChildAt(5).findViewById(R.id.state_cols_result)).getText().toString());

		// 资料没读到（登录失效）时点当前班级：只提示没有班级
		trainer().put("token", "expired");
		// A new activity is built after the token expiry. Its profile request fails with the
		// expiry toast, so the class entry has no classes to open.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.mTabWidget).getChildAt(3).performClick();
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.rl_classes).performClick();
		assertEquals("当前您无班级,请创建班级", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void frozenWalletShowsItsReasonAndTheReceivableBadgeCounts() throws Exception {
		// Locks the wallet with a reason and tips, which the dialog and the detail screen must
		// both show back.
		trainer().getJSONObject("lockInfo").fluentPut("isMoneyLocked", 1).fluentPut("moneyLockedComment", "提现信息有误").fluentPut("lockedTips", "请联系客服");
		openMeTab();
		// An unread count of 120 is over the badge's limit, so the badge shows 99+.
		main.sendBroadcast(new Intent(Constant.REFRESH_TRAINERRECMONEYORDER).putExtra("unreadTrainerRecMoneyOrder", "120"));
		waitUntil(() -> true);
		TextView badge = (TextView) main.findViewById(R.id.tvWaitMoney);
		assertEquals("99+", badge.getText().toString());
		// The wallet entry and the receivable entry are blocked the same way. Neither starts an
		// activity; each shows the frozen dialog, whose confirm button opens a detail screen with
		// the reason and tips and closes the dialog.
		for (int entry : new int[] { R.id.ll_wallet, R.id.ll_receive_money }) {
			assertNull(opens(entry));
			Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals("您的钱包已被冻结\n冻结钱包的原因：提现信息有误\n详情\n", shown(notice.getWindow().getDecorView()));
			notice.findViewById(R.id.sure).performClick();
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals("提现信息有误", detail.getStringExtra("reason"));
			assertEquals("请联系客服", detail.getStringExtra("lockedTips"));
			assertFalse(notice.isShowing());
		}
		// After both entries have been tried, the receivable badge is hidden.
		assertEquals(View.GONE, badge.getVisibility());
	}
}
