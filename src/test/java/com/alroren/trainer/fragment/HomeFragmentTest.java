/*
 * Robolectric tests of the home tab's waiting-task list and grabbed-order list, run against the
 * in-process ApiServer. Each test edits ApiServer's JSON data before or during the run. A test
 * logs in, builds MainActivity and waits for a row count. It then drives grab buttons, the
 * load-more footer, pull-to-refresh or broadcasts, and checks both the rendered rows and the
 * stored tasks and orders. Share tests steer the invite dialog through the static
 * Platform.shareResult switch, which tearDown sets back to COMPLETE so a forced failure cannot
 * leak into later tests.
 */
package com.alroren.trainer.fragment;

import static com.alroren.trainer.TestSupport.row;
import static com.alroren.trainer.TestSupport.rowCount;
import static com.alroren.trainer.TestSupport.stored;
import static com.alroren.trainer.TestSupport.text;
import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.activity.LoginActivity;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.activity.ShareResultActivity;
import com.alroren.trainer.constant.Constant;

import java.time.Duration;

import cn.sharesdk.framework.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private MainActivity main;
	/**
	 * The waiting-task list; openMain sets it together with main.
	 */
	private ListView waiting;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
	}

	@After
	public void tearDown() {
		Platform.shareResult = Platform.ShareResult.COMPLETE;
	}

	private void openMain(String account, String password, int rows) throws Exception {
		TestSupport.login(account, password);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waiting = (ListView) main.findViewById(R.id.lv_waitinglist);
		// The test waits on the row count instead of a fixed delay, because the list fills
		// asynchronously after setup.
		waitUntil(() -> rowCount(waiting) == rows);
	}

	private void grab(int index) {
		row(waiting, index).findViewById(R.id.grabBtn).performClick();
	}

	/** 点列表尾“查看更多”，让延后一秒的加载跑起来 */
	private static void loadMore(ListView list) {
		// The last adapter item is the load-more footer. getView with no convertView builds it
		// fresh, and performClick runs its click handler.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// idleFor moves Robolectric's main-looper clock forward instead of sleeping, so the
		// delayed load runs at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 服务端再添 count 个照 taskId 为 like 的任务，一个比一个旧 */
	private static void addTasks(String like, int count) {
		// Changes the server's live task array, so the added copies are seen by the next request.
		JSONArray tasks = ApiServer.data().getJSONArray("tasks");
		for (int i = 0; i < count; i++) {
			// Each copy is made by a JSON round trip so the stored template is left unchanged. Ids
			// become like plus the index, and modifyTime drops by one per copy. For example, like
			// "403" with count 2 adds 4030 at 1730000000 and 4031 at 1729999999.
			tasks.add(JSON.parseObject(stored("tasks", "taskId", like).toJSONString()).fluentPut("taskId", like + i).fluentPut("modifyTime", 1730000000 - i));
		}
	}

	/** 在登录界面登录，打开它打开的主界面 */
	private static MainActivity logInOnScreen(String account, String password) throws Exception {
		// Logs in through the real login screen instead of TestSupport.login, so MainActivity is
		// built from the intent the login screen creates.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.ed_account)).setText(account);
		((TextView) login.findViewById(R.id.ed_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Waits until the login screen starts an activity, then builds MainActivity from that
		// exact intent.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** 分享邀请框：立即分享，到朋友圈 */
	private static void shareToMoments() {
		// The first click opens a second dialog, so the second getLatestDialog call returns that
		// newer dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_pengyouquan).performClick();
		// Confirms the share went to the WeChat Moments platform before the test checks what
		// follows.
		assertEquals("WechatMoments", Platform.lastSharePlatform);
	}

	@Test
	public void grabbingATaskMakesAnOrder() throws Exception {
		// 浩子的是还没选时段的小时班
		stored("tasks", "taskId", "403").put("serviceType", 600);
		openMain("13800000001", "123456", 3);
		// 本城（广州）未被抢的三个任务，新的在前
		assertEquals("晓明", text(row(waiting, 0), R.id.tvWaitName));
		// 没有距离的浩子那一行滚出去后用来显示晓明：距离照晓明的显示；丽丽的行显示浩子：没有时段
		View reused = waiting.getAdapter().getView(waiting.getHeaderViewsCount(), row(waiting, 2), waiting);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tvDistants).getVisibility());
		assertEquals("距您1KM", text(reused, R.id.tvDistants));
		assertEquals("", text(waiting.getAdapter().getView(waiting.getHeaderViewsCount() + 2, row(waiting, 1), waiting), R.id.tvDurtion));
		grab(0);
		// Both conditions are needed. The toast shows the server's answer, and the count dropping
		// from 3 to 2 shows the list was read again.
		waitUntil(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()) && rowCount(waiting) == 2);
		assertEquals("丽丽", text(row(waiting, 0), R.id.tvWaitName));
		// 任务记到王教练名下，有了一张待付首付（状态 0）的订单
		assertEquals("1001", stored("tasks", "taskId", "401").getString("catcherId"));
		// Joining the trainer id and the status lets one assert report both values when it fails.
		assertEquals("1001 0", stored("orders", "taskId", "401").getString("trainerId") + " " + stored("orders", "taskId", "401").get("status"));
	}

	@Test
	public void grabbedOrdersList() throws Exception {
		// 阿杰的是还没选时段的小时班，距离不明
		stored("tasks", "taskId", "404").fluentPut("serviceType", 600).put("distance", -1);
		openMain("13800000001", "123456", 3);
		ListView robbed = (ListView) main.findViewById(R.id.lv_robbedlist);
		// The grabbed list loads after a delay, so the looper clock is moved forward three seconds
		// before waiting for its single row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil(() -> rowCount(robbed) == 1);
		// Grabbing the second waiting row puts that task at the top of the grabbed list, which
		// then has two rows.
		grab(1);
		waitUntil(() -> rowCount(robbed) == 2);
		View grabbed = row(robbed, 0);
		assertEquals("丽丽 小时班 科目二 阿杰", text(grabbed, R.id.tvWaitName) + " " + text(grabbed, R.id.serverWay) + " "
				+ text(grabbed, R.id.tvClass) + " " + text(row(robbed, 1), R.id.tvWaitName));
		assertEquals(View.VISIBLE, grabbed.findViewById(R.id.robbedBtn).getVisibility());
		assertEquals(View.GONE, grabbed.findViewById(R.id.grabBtn).getVisibility());
		// 滚动时行被复用：丽丽的行显示阿杰，阿杰的行显示丽丽
		int first = robbed.getHeaderViewsCount();
		// Two rows are swapped through one recycled view: position first+1 is drawn into the first
		// row's view, then position first is drawn back into the result.
		View jie = robbed.getAdapter().getView(first + 1, grabbed, robbed);
		assertEquals("", text(jie, R.id.tvDurtion));
		View lili = robbed.getAdapter().getView(first, jie, robbed);
		assertEquals("距您800M", text(lili, R.id.tvDistants));
		assertEquals(View.VISIBLE, lili.findViewById(R.id.tvDistants).getVisibility());
	}

	@Test
	public void fullLastPagesAndAGrabAfterThem() throws Exception {
		// 待抢、已抢各正好一页（25 个）
		addTasks("403", 22);
		addTasks("404", 24);
		openMain("13800000001", "123456", 25);
		ListView robbed = (ListView) main.findViewById(R.id.lv_robbedlist);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil(() -> rowCount(robbed) == 25);
		// 再往下读是空页：已有的行都留着
		loadMore(waiting);
		loadMore(robbed);
		// The load dialog closing shows both page requests were answered. The ten short sleeps
		// with looper idles then let any late callback run before the counts are checked.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(25, rowCount(waiting));
		assertEquals(25, rowCount(robbed));
		assertEquals(View.VISIBLE, robbed.getVisibility());
		// An empty next page must not switch the grabbed list to its empty view.
		assertEquals(View.GONE, ((View) robbed.getParent()).findViewById(R.id.ll_empty).getVisibility());

		// 抢到一单：两个列表都从第一页重读，抢到的在已抢的最前
		grab(0);
		// The grab rereads both lists from page one. Waiting drops from 25 to 24, and the grabbed
		// list stays at one page of 25 with the new order on top.
		waitUntil(() -> rowCount(waiting) == 24 && "晓明".equals(text(row(robbed, 0), R.id.tvWaitName)));
		assertEquals(25, rowCount(robbed));

		// 已抢这一页的视图销毁后重建（如从返回栈回来）：仍只有一个接收广播的
		int receivers = shadowOf(TestSupport.app()).getReceiversForIntent(new Intent("reflase_robbed")).size();
		TestSupport.rebuildPageView(main, R.id.home_pager, 1);
		assertEquals(receivers, shadowOf(TestSupport.app()).getReceiversForIntent(new Intent("reflase_robbed")).size());
	}

	@Test
	public void pagingAndPullToRefresh() throws Exception {
		JSONArray tasks = ApiServer.data().getJSONArray("tasks");
		for (int i = 0; i < 30; i++) {
			// Copies the third stored task 30 times, with ids "6" followed by 0 to 29 and times
			// one second apart. That makes 33 waiting tasks: 25 on page one and 8 on page two.
			tasks.add(JSON.parseObject(tasks.getJSONObject(2).toJSONString()).fluentPut("taskId", "6" + i).fluentPut("modifyTime", 1735000000 - i));
		}
		openMain("13800000001", "123456", 25);
		// 列表尾“查看更多”：接着最后一条读下一页
		loadMore(waiting);
		waitUntil(() -> rowCount(waiting) == 33);

		// 换了城市、在第二页抢到一单：都从第一页重读
		main.sendBroadcast(new Intent("reflase_city"));
		// The city broadcast resets the list to page one, so it has 25 rows again.
		waitUntil(() -> rowCount(waiting) == 25);
		loadMore(waiting);
		waitUntil(() -> rowCount(waiting) == 33);
		// Row 30 is on page two. After the grab the list rereads page one, and loading more then
		// adds only 7 rows, for 32.
		grab(30);
		waitUntil(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()) && rowCount(waiting) == 25);
		loadMore(waiting);
		waitUntil(() -> rowCount(waiting) == 32);

		// 别的教练抢走了最新的任务；下拉刷新从第一页重读
		stored("tasks", "taskId", "401").put("status", 1);
		TestSupport.pullToRefresh(waiting);
		waitUntil(() -> rowCount(waiting) == 25 && "丽丽".equals(text(row(waiting, 0), R.id.tvWaitName)));
	}

	@Test
	public void takenTaskAndExpiredLogin() throws Exception {
		openMain("13800000001", "123456", 3);
		// 服务端出错时列表答 msg：关掉加载框，显示它
		Object tasks = ApiServer.data().remove("tasks");
		main.sendBroadcast(new Intent(Constant.REFRESH_READTASK).putExtra("unreadTask", "1"));
		waitUntil(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, rowCount(waiting));
		ApiServer.data().put("tasks", tasks);

		// 列表读出后，另一位教练先抢走了这个任务
		stored("tasks", "taskId", "402").fluentPut("status", 1).put("catcherId", "1002");
		int orders = ApiServer.data().getJSONArray("orders").size();
		grab(1);
		waitUntil(() -> "该任务已被抢".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The order count is unchanged, so the refused grab created no order.
		assertEquals(orders, ApiServer.data().getJSONArray("orders").size());

		// 登录失效时待抢列表转到登录界面
		stored("trainers", "userId", "1001").put("token", "expired");
		main.sendBroadcast(new Intent(Constant.REFRESH_READTASK).putExtra("unreadTask", "1"));
		// With an expired token, the reload finishes MainActivity and starts LoginActivity.
		waitUntil(() -> main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstLoginShareGetsTheRedPacket() throws Exception {
		// The second account logs in on screen, and the test then goes straight to the share
		// dialog.
		MainActivity shown = logInOnScreen("13800000002", "654321");
		shareToMoments();
		waitUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
		Intent result = shadowOf(shown).getNextStartedActivity();
		assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
		// The result screen receives the red-packet amount as a double extra, and the trainer's
		// stored remainIncome is read back as a two-decimal string.
		assertEquals(5.0, result.getDoubleExtra("totalCouponMoney", 0), 0);
		assertEquals("305.00", stored("trainers", "userId", "1002").getString("remainIncome"));
	}

	@Test
	public void failedShareAndRedPacketTakenBefore() throws Exception {
		// 王教练已领过首次分享红包；分享失败时不去领，领过时显示服务端的话，都不开结果页
		TestSupport.login("13800000001", "123456");
		Platform.shareResult = Platform.ShareResult.ERROR;
		for (String toast : new String[] { "分享失败！", "已领取过首次分享红包" }) {
			// Each pass builds MainActivity with the share extra set to 1, and the test then uses
			// the share dialog it shows without going through the login screen.
			MainActivity shown = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("share", 1)).setup().get();
			shareToMoments();
			// The first pass expects the share-failed toast. shareResult is then set to COMPLETE,
			// so the second pass reaches the server and gets its refusal message.
			waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			// Neither pass may start the share result screen.
			assertNull(shadowOf(shown).getNextStartedActivity());
			Platform.shareResult = Platform.ShareResult.COMPLETE;
		}
	}
}
