/*
 * Robolectric tests of the third tab, which lists a trainer's orders in an in-progress list and a
 * finished list, using ApiServer order data. openLearners logs in, opens the tab and waits for
 * both row counts. learner() finds an in-progress row by name, and click() presses that row's
 * action button and idles the main looper. shows() requires both the stored order status and the
 * row's description to match, so a wait on it ends only when server and screen agree. Status codes
 * such as 0, 200, 600, 700, 800, 900 and 1000 are compared exactly as the server stores them.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.activity.ChatActivity;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.activity.MyLearnCarActivity;
import com.alroren.trainer.vo.Friend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyLearnerFragmentTest {

	private MainActivity main;
	private ListView learning;
	private ListView done;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
	}

	/** 登录后打开“我的学员”标签，等两个列表读出 */
	private void openLearners(String account, String password, int running, int finished) throws Exception {
		TestSupport.login(account, password);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.mTabWidget).getChildAt(2).performClick();
		// Idling runs the tab switch before the two list views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		learning = (ListView) main.findViewById(R.id.lv_learneringlist);
		done = (ListView) main.findViewById(R.id.lv_learnerCommitlist);
		// The wait needs both counts at once, since the two lists load separately.
		waitUntil(() -> rowCount(learning) == running && rowCount(done) == finished);
	}

	private View learner(String name) {
		for (int i = 0; i < rowCount(learning); i++) {
			if (name.equals(text(row(learning, i), R.id.tvName))) {
				return row(learning, i);
			}
		}
		// Failing here with the missing name makes a lookup miss clear, instead of a
		// NullPointerException later.
		throw new AssertionError("no row " + name);
	}

	private void click(String name) {
		learner(name).findViewById(R.id.learnCarBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shows(String orderId, int status, String name, String description) {
		return stored("orders", "orderId", orderId).getIntValue("status") == status && description.equals(text(learner(name), R.id.tvDescribe));
	}

	@Test
	public void buttonsMoveTheOrderStates() throws Exception {
		// 进行中的订单多出一页：另有 25 张更早的
		JSONArray orders = ApiServer.data().getJSONArray("orders");
		for (int i = 0; i < 25; i++) {
			// 25 older copies of order 5009 push the in-progress list past one page. It shows 25
			// rows on page one and 33 after loading more, so eight orders were already seeded.
			orders.add(JSON.parseObject(stored("orders", "orderId", "5009").toJSONString()).fluentPut("orderId", "59" + i).fluentPut("modifyTime", 1730000000 - i));
		}
		openLearners("13800000001", "123456", 25, 2);
		assertEquals("完成学车 已评价", text(row(done, 0), R.id.tvDescribe) + " " + text(row(done, 1), R.id.tvDescribe));
		// Clicking the last adapter item, the footer, asks for the next page. Moving the clock
		// forward one second runs the delayed load.
		learning.getAdapter().getView(learning.getAdapter().getCount() - 1, null, learning).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> rowCount(learning) == 33);

		// 翻过页后改了状态：从第一页重读
		click("阿杰");	// 收首付款
		// The count going back to 25 shows the status change reread page one.
		waitUntil(() -> rowCount(learning) == 25 && shows("5001", 700, "阿杰", "待付首付款"));
		assertEquals("收款成功", ShadowToast.getTextOfLatestToast());

		// The same button first starts teaching (status 600); pressed again it finishes teaching
		// (status 700), after which the button is hidden.
		click("丽丽");	// 开始教学
		waitUntil(() -> shows("5003", 600, "丽丽", "开始教学中..."));
		assertEquals("完成教学", text(learner("丽丽"), R.id.learnCarBtn));
		click("丽丽");
		waitUntil(() -> shows("5003", 700, "丽丽", "完成教学，待确认付款"));
		assertEquals(View.GONE, learner("丽丽").findViewById(R.id.learnCarBtn).getVisibility());

		// 收尾款要先在对话框里确认
		assertEquals("已支付首付，学车中", text(learner("晓明"), R.id.tvDescribe));
		// This press only opens a confirm dialog that names the learner. The request is sent from
		// the dialog's confirm button.
		click("晓明");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm.getWindow().getDecorView(), R.id.tvCotent).contains("晓明"));
		confirm.findViewById(R.id.btn_call).performClick();
		waitUntil(() -> shows("5002", 900, "晓明", "完成教学，待付尾款"));
		assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void staleStateEmptyListAndExpiredLogin() throws Exception {
		// Setting order 5002 to status 0 makes its learner's row show the reject button.
		stored("orders", "orderId", "5002").put("status", 0);
		openLearners("13800000001", "123456", 8, 2);
		// 阿杰（收首付款）那一行滚出去后显示待付首付的晓明：拒单按钮不改阿杰的订单
		View reused = learning.getAdapter().getView(learning.getHeaderViewsCount() + 3, learner("阿杰"), learning);
		assertEquals("晓明 拒单", text(reused, R.id.tvName) + " " + text(reused, R.id.learnCarBtn));
		reused.findViewById(R.id.learnCarBtn).performClick();
		// Ten 100 ms sleeps with looper idles give any wrongly sent request time to land before
		// the status is checked.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(200, stored("orders", "orderId", "5001").getIntValue("status"));
		// 取消收尾款不发请求
		click("洁洁");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// Order 5008 staying at 800 shows the cancelled dialog sent no request.
		assertEquals(800, stored("orders", "orderId", "5008").getIntValue("status"));
		// 列表读出后订单在服务端已变：显示服务端的话，状态不变
		stored("orders", "orderId", "5001").put("status", 700);
		click("阿杰");
		waitUntil(() -> "订单当前状态不能这样修改".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(700, stored("orders", "orderId", "5001").getIntValue("status"));

		// 登录失效：服务端答 msg，两个列表不变，界面照常
		stored("trainers", "userId", "1001").put("token", "expired");
		// Both lists try to reload under the expired token, one by broadcast and one by
		// pull-to-refresh. Their row counts must stay at 8 and 2.
		main.sendBroadcast(new Intent("refresh_trainerorder").putExtra("unreadTrainerOrder", "1"));
		TestSupport.pullToRefresh(done);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(8, rowCount(learning));
		assertEquals(2, rowCount(done));

		// 没有学完的学员：已完成列表显示空提示（在它的第二个列表头里）
		openLearners("13800000002", "654321", 1, 0);
		// The empty view is reached through getView at adapter position 1, not through
		// findViewById on the list.
		assertEquals(View.VISIBLE, done.getAdapter().getView(1, null, done).findViewById(R.id.ll_empty).getVisibility());

		// 唯一的学员学完了：进行中列表下拉刷新后没有行，显示空提示
		stored("orders", "orderId", "5011").put("status", 1000);
		TestSupport.pullToRefresh(learning);
		waitUntil(() -> rowCount(learning) == 0);
		assertEquals(View.VISIBLE, learning.getAdapter().getView(1, null, learning).findViewById(R.id.ll_empty).getVisibility());

		// 进行中这一页的视图销毁后重建（如从返回栈回来）：仍只有一个接收广播的
		Intent refresh = new Intent("refresh_trainerorder");
		// The receiver count taken before the rebuild must equal the count after it, so the
		// rebuilt view did not add a second receiver.
		int receivers = shadowOf(TestSupport.app()).getReceiversForIntent(refresh).size();
		TestSupport.rebuildPageView(main, R.id.learner_pager, 0);
		assertEquals(receivers, shadowOf(TestSupport.app()).getReceiversForIntent(refresh).size());
	}

	@Test
	public void orderDetailAndChatWithTheLearner() throws Exception {
		openLearners("13800000001", "123456", 8, 2);
		// Clicking the row itself, not its button, opens the order detail screen.
		learner("晓明").performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The detail screen is built from the exact intent the list started, so it reads whatever
		// extras the list passed.
		MyLearnCarActivity detail = Robolectric.buildActivity(MyLearnCarActivity.class, open).setup().get();
		View screen = detail.getWindow().getDecorView();
		waitUntil(() -> "晓明".equals(text(screen, R.id.tvName)));
		assertEquals("全包 本地普通班 ￥3980.0", text(screen, R.id.serverWay) + " " + text(screen, R.id.tvClass) + " " + text(screen, R.id.tvPrice));
		assertEquals("17339000005002", text(screen, R.id.orderNum));
		assertEquals("姓名：陈晓明 身份证：440106200001010011", text(screen, R.id.tvLearnerName) + " " + text(screen, R.id.tvLearnerCard));
		// 打电话：打开拨号盘，带着学员的号码
		detail.findViewById(R.id.ll_call).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// The action and the data are joined so one assert checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:13900000011", dial.getAction() + " " + dial.getData());

		detail.findViewById(R.id.ll_send_msg).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		Friend learner = (Friend) chat.getSerializableExtra("friend");
		assertEquals("2001 晓明", learner.getUserId() + " " + learner.getUserName());

		// 还没付款的订单：没有付款时间，其余照常显示
		stored("orders", "orderId", "5001").fluentPut("status", 0).put("payTime", "");
		// The screen is built directly with an orderId extra, for an order whose payTime is empty.
		MyLearnCarActivity unpaid = Robolectric.buildActivity(MyLearnCarActivity.class, new Intent().putExtra("orderId", "5001")).setup().get();
		waitUntil(() -> text(unpaid.getWindow().getDecorView(), R.id.tvLearnerName).startsWith("姓名："));
		// An empty payTime must give an empty field.
		assertEquals("", text(unpaid.getWindow().getDecorView(), R.id.payTime));

		// 不存在的订单：没有号码，不拨
		MyLearnCarActivity none = Robolectric.buildActivity(MyLearnCarActivity.class, new Intent().putExtra("orderId", "5999")).setup().get();
		waitUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// With no order loaded there is no phone number, so the call button starts nothing.
		none.findViewById(R.id.ll_call).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
	}
}
