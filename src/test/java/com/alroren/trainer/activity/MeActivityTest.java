/*
 * Tests the trainer home screen MeActivity and the class list opened from the me tab, against
 * ApiServer data. It covers adding, editing and deleting classes, class time plans, paged comments
 * and signups, and the background theme. The fields controller, me and list are set by open(),
 * which waits until the class list has one row per server class plus two. The helpers fill in and
 * save ClassDetailActivity, drive the plan popup and open the swipe menu on a class row. The tests
 * check both the text shown on screen and the live classList in the server data.
 */
package com.alroren.trainer.activity;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.swipemenu.SwipeMenuLayout2;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.ClassBean.TimeBean;
import com.alroren.trainer.vo.Classes;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** 教练主页（班级、评价、报名、主题）和“我”页打开的班级列表 */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	/**
	 * controller, me and list are set only by open(), so helpers that read them need open() to
	 * have run first.
	 */
	private ActivityController<MeActivity> controller;
	private MeActivity me;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
	}

	private JSONArray classes() {
		// This is the live array in the server data, so adds, edits and deletes done by the server
		// show up here.
		return ApiServer.data().getJSONArray("trainers").getJSONObject(0).getJSONArray("classList");
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(MeActivity.class).setup();
		me = controller.get();
		list = (ListView) me.findViewById(R.id.class_list);
		// The extra two rows are not classes; swipeMenu's 1 + row skips the first of them. Two
		// server classes mean four rows.
		waitUntil(() -> list.getAdapter().getCount() == 2 + classes().size());
	}

	private static ClassDetailActivity detail(Intent intent) {
		return Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
	}

	private static void save(ClassDetailActivity detail, String price) {
		((EditText) detail.findViewById(R.id.price_ed)).setText(price);
		detail.findViewById(R.id.tvTitleRight).performClick();
	}

	/** 课程安排弹窗：第 day 天的第 slot 个时段改为可预约，再点右上角 */
	private static void plan(int day, int slot) {
		// Reads the latest popup window, so the plan popup must be the last one opened.
		View plan = shadowOf(app()).getLatestPopupWindow().getContentView();
		((ViewGroup) plan.findViewById(R.id.day_list)).getChildAt(day).performClick();
		((ViewGroup) plan.findViewById(R.id.time_list)).getChildAt(slot).findViewById(R.id.isReceive_cols_result).performClick();
		plan.findViewById(R.id.tvTitleRight).performClick();
	}

	private static int hourOfFirstSlot(JSONObject cls) {
		Calendar at = Calendar.getInstance();
		// startTime is in seconds, so it is multiplied by 1000 for Calendar, and the hour is taken
		// in the default time zone.
		at.setTimeInMillis(cls.getJSONArray("classTimeList").getJSONObject(0).getLongValue("startTime") * 1000);
		return at.get(Calendar.HOUR_OF_DAY);
	}

	/** 第 row 个班级：点“编辑”打开滑动菜单，再点菜单第 item 项（修改、删除） */
	private void swipeMenu(int row, int item) {
		shadowOf(list).populateItems();
		SwipeMenuLayout2 layout = (SwipeMenuLayout2) list.getChildAt(1 + row);
		layout.getContentView().findViewById(R.id.edit).performClick();
		// Clicking edit must open the menu. The menu is child 1 of the layout, and its items are
		// in the order modify, delete.
		assertTrue(layout.isOpen());
		((ViewGroup) layout.getChildAt(1)).getChildAt(item).performClick();
	}

	@Test
	public void classesAreAddedEditedAndDeletedThroughTheSwipeMenu() throws Exception {
		open();
		// 评分 4.7：画出 4 颗满星
		RatingBar stars = (RatingBar) me.findViewById(R.id.ratingbar);
		// The text keeps 4.7, while numStars and rating are both 4, so the fraction is not drawn.
		assertEquals("4.7 4 4.0", ((TextView) me.findViewById(R.id.star_num)).getText() + " " + stars.getNumStars() + " " + stars.getRating());
		// 从别的界面回来两次：之后“添加班级”的广播仍只加一个班级
		controller.pause().resume().pause().resume();
		shadowOf(list).populateItems();
		String shown = shown(list);
		// The message argument prints the whole list text if the check fails.
		assertTrue(shown, shown.contains("本地普通班\n¥3980.0\n报名：3/20") && shown.contains("科目二\n¥120.0/小时"));
		me.findViewById(R.id.rl_add_class).performClick();
		View kinds = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertFalse(kinds.findViewById(R.id.local_normal_class).isEnabled());
		kinds.findViewById(R.id.third_class).performClick();
		ClassDetailActivity detail = detail(shadowOf(me).getNextStartedActivity());
		// An empty price and a price that is not a number are each refused at once with their own
		// toast.
		save(detail, "");
		assertEquals("请完善班级信息", ShadowToast.getTextOfLatestToast());
		save(detail, "1百五");
		assertEquals("请填写正确的数字", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.rl_class_plan).performClick();
		// plan(1, 0) books the second day's first slot, which is saved as an 8 o'clock start.
		plan(1, 0);
		assertEquals("已安排1个时段", ((TextView) detail.findViewById(R.id.class_plan_hint)).getText().toString());
		save(detail, "150");
		// Five rows mean three classes, so only one was added even after the two resume cycles
		// above.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		// A third_class is saved with serviceType 700.
		assertEquals(700, classes().getJSONObject(2).getIntValue("serviceType"));
		assertEquals(8, hourOfFirstSlot(classes().getJSONObject(2)));

		swipeMenu(0, 0);
		save(detail(shadowOf(me).getNextStartedActivity()), "4100");
		waitUntil(() -> "修改班级成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4100.0, classes().getJSONObject(0).getDoubleValue("price"), 0);
		// 修改过的班级排到最后，第 2 行成了新加的班级
		swipeMenu(1, 1);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("删除班级成功", ShadowToast.getTextOfLatestToast());
		assertEquals(302, classes().getJSONObject(1).getIntValue("classId"));
		assertEquals(2, classes().size());
	}

	@Test
	public void classListFromTheMeTabEditsPlansAndDeletes() throws Exception {
		// Epoch seconds for 13:00 local time three days from today, added to the second class's
		// times on the server.
		long day3At13 = LocalDate.now().plusDays(3).atTime(13, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		classes().getJSONObject(1).getJSONArray("classTimeList").add(new JSONObject().fluentPut("startTime", day3At13));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.mTabWidget).getChildAt(3).performClick();
		// Waits for the me tab to fill in the coach name before opening the class list.
		waitUntil(() -> ((TextView) main.findViewById(R.id.coach_name_tv)).length() > 0);
		main.findViewById(R.id.rl_classes).performClick();
		// 班级列表打开时带着的时段，两天后已成过去
		Intent open = shadowOf(main).getNextStartedActivity();
		Classes given = (Classes) open.getSerializableExtra("classList");
		TimeBean past = new TimeBean();
		// 13:00 three days ahead minus five days is 13:00 two days ago. This slot goes only into
		// the intent, not onto the server.
		past.setStartTime(day3At13 - 5 * 24 * 3600);
		given.getList().get(1).getClassTimeList().add(0, past);
		ClassListActivity screen = Robolectric.buildActivity(ClassListActivity.class, open.putExtra("classList", given)).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.list);
		shadowOf(rows).populateItems();
		// Row 0 shows the first class with its subsidy line and the modify and delete buttons.
		assertEquals("全包\n本地普通班\n¥3980.0\n报名：3/20\n补贴\n¥0.0\n修改\n删除\n", shown(rows.getChildAt(0)));
		rows.getChildAt(0).findViewById(R.id.alert_class).performClick();
		save(detail(shadowOf(screen).getNextStartedActivity()), "4200");
		waitUntil(() -> "修改班级成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4200.0, classes().getJSONObject(0).getDoubleValue("price"), 0);
		shadowOf(rows).populateItems();
		assertEquals("¥4200.0", ((TextView) rows.getChildAt(0).findViewById(R.id.price)).getText().toString());

		// 课程安排只在小时班；看过一次再打开，“保存”的广播由“我”页交给服务器
		rows.getChildAt(1).findViewById(R.id.plan_class).performClick();
		shadowOf(app()).getLatestPopupWindow().dismiss();
		rows.getChildAt(1).findViewById(R.id.plan_class).performClick();
		// Clears the earlier modify toast so the wait below matches only the toast from saving the
		// plan.
		ShadowToast.reset();
		plan(2, 13);
		waitUntil(() -> "修改班级成功".equals(ShadowToast.getTextOfLatestToast()));
		// Slot 13 gives 8 + 13 = 21 as the first slot's hour.
		assertEquals(21, hourOfFirstSlot(classes().getJSONObject(1)));
		// 班级原有的时段保存后仍在
		assertEquals(day3At13, classes().getJSONObject(1).getJSONArray("classTimeList").getJSONObject(1).getLongValue("startTime"));

		rows.getChildAt(0).findViewById(R.id.delete_class).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除此班级？\n取消\n删除\n", shown(confirm.getWindow().getDecorView()));
		// btn_call is the confirm button. After deleting, the dialog is closed and one row
		// remains.
		confirm.findViewById(R.id.btn_call).performClick();
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertFalse(confirm.isShowing());
		assertEquals(302, classes().getJSONObject(0).getIntValue("classId"));
		assertEquals(1, classes().size());
	}

	@Test
	public void commentsAndSignupsPageOnTheirMoreScreens() throws Exception {
		for (int i = 0; i < 40; i++) {
			// Each entry is one minute older than the one before, so entry 39 is the oldest. With
			// the three already stored there are 43.
			String time = String.valueOf(1730000000 - i * 60);
			ApiServer.data().getJSONArray("comments").add(new JSONObject().fluentPut("trainerId", "1001").fluentPut("commentNickName", "学员" + i)
					.fluentPut("comment", "好").fluentPut("starGive", 4).fluentPut("modifyTime", time));
			ApiServer.data().getJSONArray("signups").add(new JSONObject().fluentPut("trainerId", "1001").fluentPut("nickName", "报名" + i).fluentPut("modifyTime", time));
		}
		open();
		assertEquals("(43)", ((TextView) me.findViewById(R.id.comment_num)).getText().toString());
		assertEquals(25, ((ViewGroup) me.findViewById(R.id.comment_container)).getChildCount());
		// more_data opens the comment screen here. After ll_signup is clicked, the same button
		// opens the signup screen.
		me.findViewById(R.id.more_data).performClick();
		pages(MoreCommentActivity.class, "学员39\n");
		me.findViewById(R.id.ll_signup).performClick();
		assertEquals("(43)", ((TextView) me.findViewById(R.id.signup_num)).getText().toString());
		me.findViewById(R.id.more_data).performClick();
		pages(MoreSignActivity.class, "报名39\n");
	}

	/** 每页 20 条：点列表尾加载下一页；列表的行数（含列表头、尾）随之增加 */
	private void pages(Class<? extends BaseActivity> screen, String oldest) throws Exception {
		BaseActivity more = Robolectric.buildActivity(screen, shadowOf(me).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) more.findViewById(R.id.comment_list);
		// The first page of 20 loads when the screen opens. Each later pass clicks the footer,
		// which gives 40 and then 43.
		for (int total : new int[] { 20, 40, 43 }) {
			if (total > 20) {
				shadowOf(rows).populateItems();
				rows.getChildAt(rows.getChildCount() - 1).performClick();
				// Advances the main looper by one second so a delayed page load can run.
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
			// getCount counts the header and footer rows, so it waits for 22, 42 and then 45.
			waitUntil(() -> rows.getCount() == 2 + total);
		}
		shadowOf(rows).populateItems();
		assertTrue(shown(rows).contains(oldest));
	}

	@Test
	public void pickedThemeIsUploadedAndShownAsTheBackground() throws Exception {
		open();
		ImageView background = (ImageView) me.findViewById(R.id.store_bg);
		// There is no background image until a theme has been set.
		assertNull(background.getDrawable());
		background.performClick();
		// Clicking the background opens a dialog, and its change-theme button starts
		// ChangeThemeActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_theme).performClick();
		ChangeThemeActivity change = Robolectric.buildActivity(ChangeThemeActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		change.findViewById(R.id.btn_from_src).performClick();
		Intent toList = shadowOf(change).getNextStartedActivity();
		ThemeListActivity themes = Robolectric.buildActivity(ThemeListActivity.class, toList).setup().get();
		GridView grid = (GridView) themes.findViewById(R.id.gv_theme);
		shadowOf(grid).populateItems();
		// Chooses the third theme in the grid before confirming with title-right.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		themes.findViewById(R.id.tvTitleRight).performClick();
		waitUntil(() -> "主题设置成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = ApiServer.data().getJSONArray("trainers").getJSONObject(0).getString("backGroupImg");
		assertTrue(url, url.endsWith(".jpg"));
		// The uploaded URL is also stored in the user_info preferences under the key user_theme.
		assertEquals(url, PreferenceUtil.getPrefString(themes, "user_info", 0, "user_theme", ""));
		// Advances the looper one second so the theme screen's delayed finish runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(themes.isFinishing());
		// Passing on the theme screen's result code makes ChangeThemeActivity finish as well.
		shadowOf(change).receiveResult(toList, shadowOf(themes).getResultCode(), null);
		assertTrue(change.isFinishing());
		// refreshmeinfo：主页重新加载，背景是上传的主题，车辆照片不重复
		waitUntil(() -> background.getDrawable() != null);
		assertEquals(1, ((ViewGroup) me.findViewById(R.id.home_image_list)).getChildCount());
	}
}
