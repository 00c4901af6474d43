/*
 * Exercises MainActivity after the login in setUp: switching tabs, the back key, the start and
 * finish reports, and the unread badges on the tabs. The location is injected through the
 * baidu.location system property. tearDown clears that property and the MyApplication location
 * fields so they do not carry over into another test. A tab's badge is read as the visibility of
 * the second child of that tab's view in mTabWidget.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.MyApplication;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.constant.Constant;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location");
		MyApplication.latitude = MyApplication.lontitude = MyApplication.gpsCity = MyApplication.gpsDistrict = null;
	}

	private static void clickTab(MainActivity main, int index) {
		((ViewGroup) main.mTabWidget).getChildAt(index).performClick();
		// Running the main looper idle lets work posted by the tab switch finish before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean badge(MainActivity main, int index) {
		return ((ViewGroup) ((ViewGroup) main.mTabWidget).getChildAt(index)).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	private static boolean reported(String event) {
		JSONObject report = TestSupport.stored("appReports", "event", event);
		// A report counts only if one is stored for the event and its userId is 1001.
		return report != null && "1001".equals(report.getString("userId"));
	}

	@Test
	public void tabsSwitchAndStartIsReported() throws Exception {
		// The value is latitude, longitude, city and district, separated by commas, which the
		// assertion below reads back as four fields.
		System.setProperty("baidu.location", "23.13,113.26,广州,天河区");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// setup starts a service with the action trainer.LOGIN.
		assertEquals("trainer.LOGIN", shadowOf(TestSupport.app()).getNextStartedService().getAction());
		// 定位服务报来的地点到了 MyApplication
		assertEquals("23.13 113.26 广州 天河区", MyApplication.latitude + " " + MyApplication.lontitude + " " + MyApplication.gpsCity + " " + MyApplication.gpsDistrict);

		TextView title = (TextView) main.findViewById(R.id.tvTitle);
		int[] pages = { R.id.lv_waitinglist, R.id.lv_chatlist, R.id.lv_learneringlist, R.id.rl_coach_info };
		String[] titles = { "抢单", "消息", "我的学员", "我" };
		// The order 2, 1, 3, 0 visits each tab once and ends back on tab 0.
		for (int tab : new int[] { 2, 1, 3, 0 }) {
			clickTab(main, tab);
			assertEquals(titles[tab], title.getText().toString());
			// 只有选中标签的页面显示
			ViewGroup center = (ViewGroup) main.findViewById(R.id.center_layout);
			for (int i = 0; i < center.getChildCount(); i++) {
				View page = center.getChildAt(i);
				// A page in center_layout must be visible exactly when it contains the selected
				// tab's view.
				assertEquals(page.findViewById(pages[tab]) != null, page.getVisibility() == View.VISIBLE);
			}
		}

		// 返回键把应用退到后台，主界面不关
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());

		// Moves the clock 3 seconds so delayed main-looper tasks run, and then waits for the start
		// report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil(() -> reported("appStarted"));
		// Taking the activity down through pause, stop and destroy must produce the finish report.
		controller.pause().stop().destroy();
		waitUntil(() -> reported("appFinished"));
	}

	@Test
	public void badgesFollowTheBroadcasts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView waiting = (ListView) main.findViewById(R.id.lv_waitinglist);
		waitUntil(() -> TestSupport.rowCount(waiting) == 3);

		// 推来的计数（如 SmackImpl 所发）点亮角标；对应的列表读过后角标熄灭
		main.sendBroadcast(new Intent(Constant.REFRESH_TRAINERORDER).putExtra("unreadTrainerOrder", "1"));
		main.sendBroadcast(new Intent(Constant.REFRESH_TRAINERRECMONEYORDER).putExtra("unreadTrainerRecMoneyOrder", "2"));
		// One idle delivers both broadcasts: the order count lights tab 2 and the received-money
		// count lights tab 3.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(badge(main, 2));
		assertTrue(badge(main, 3));
		main.sendBroadcast(new Intent(Constant.REFRESH_READTASK).putExtra("unreadTask", "3"));
		// 先送到 MainActivity 的接收者（先登记），待抢列表随后重新读取
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(badge(main, 0));
		waitUntil(() -> !badge(main, 0));
		// The task broadcast leaves tab 2's badge as it was.
		assertTrue(badge(main, 2));

		clickTab(main, 2);
		waitUntil(() -> !badge(main, 2));

		clickTab(main, 3);
		// Waits until the coach name has loaded on the me tab before clicking received money,
		// which turns off tab 3's badge.
		waitUntil(() -> "王教练".equals(TestSupport.text(main.getWindow().getDecorView(), R.id.coach_name_tv)));
		main.findViewById(R.id.ll_receive_money).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(badge(main, 3));
	}
}
