/*
 * Checks the order-notice screen end to end. MainService logs account 1001 into
 * InMemoryChatServer, and two notices are then pushed from account 10001. The test walks from the
 * Messages tab's unread badge and conversation list into OrderNoticeInfoActivity. It verifies
 * newest-first order, that opening the screen leaves no unread notices, that a long-press delete
 * leaves one stored message, and that tapping a notice starts MainActivity on its learners page.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.row;
import static com.alroren.trainer.TestSupport.rowCount;
import static com.alroren.trainer.TestSupport.text;
import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.service.MainService;

import org.jivesoftware.smack.InMemoryChatServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderNoticeInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
	}

	/** 系统帐号 10001 发来的订单通知 */
	private static void notice(String json) throws Exception {
		// Sends the JSON as a message from 10001 to 1001 and waits for delivery. It then drains
		// the main looper so anything posted on receipt has run before the caller asserts.
		InMemoryChatServer.sendAsLearner("10001", "1001", json, "系统消息", "");
		InMemoryChatServer.awaitDelivery();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noticesAreShownReadAndDeleted() throws Exception {
		TestSupport.login("13800000001", "123456");
		Intent login = new Intent(TestSupport.app(), MainService.class).setAction("trainer.LOGIN");
		// create() then startCommand runs the service as if started with the login action. The
		// controller is kept so the service can be destroyed at the end of the test.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class, login).create().startCommand(0, 1);
		// The notices are sent only once the server reports 1001 logged in, so they reach a live
		// session.
		waitUntil(() -> InMemoryChatServer.isLoggedIn("1001"));
		notice("{\"msg\":\"学员晓明已支付首付款\",\"orderId\":\"5002\"}");
		Thread.sleep(1100);	// 两条通知的时间（秒）不同，删除按时间找到它
		notice("{\"msg\":\"有新的学员任务\",\"taskId\":\"401\"}");

		// 从“消息”标签的会话进入订单通知
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab child 1 is the Messages tab, and its own child 1 is the badge text.
		ViewGroup messages = (ViewGroup) ((ViewGroup) main.mTabWidget).getChildAt(1);
		assertEquals("2", ((TextView) messages.getChildAt(1)).getText().toString());	// “消息”标签上的未读数
		messages.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView conversations = (ListView) main.findViewById(R.id.lv_chatlist);
		// getHeaderViewsCount() is the position of the first data row after any headers, which is
		// the order-notice conversation here.
		shadowOf(conversations).performItemClick(conversations.getHeaderViewsCount());
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderNoticeInfoActivity.class.getName(), open.getComponent().getClassName());
		OrderNoticeInfoActivity notices = Robolectric.buildActivity(OrderNoticeInfoActivity.class, open).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.lv_mylovefinainfolist);
		// Newest first: the task notice was sent second, so it is row 0.
		assertEquals(2, rowCount(list));
		assertEquals("有新的学员任务", text(row(list, 0), R.id.tvIntroduce));
		assertEquals("学员晓明已支付首付款", text(row(list, 1), R.id.tvIntroduce));
		// Just opening the screen has marked both notices read.
		assertEquals(0, NoticeManager.getInstance(notices).getUnReadNoticeCount());

		// 长按删除最新的一条
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_content3).performClick();
		assertEquals(1, rowCount(list));
		// Only one stored message from 10001 is left (page 1, page size 10).
		assertEquals(1, MessageManager.getInstance(notices).getMessageListByFrom("10001", 1, 10).size());

		// 订单通知打开主界面的“我的学员”
		shadowOf(list).performItemClick(1);
		assertEquals(MainActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
		// The title is read from the MainActivity built earlier, so that instance has switched to
		// the learners page.
		assertEquals("我的学员", text(main.getWindow().getDecorView(), R.id.tvTitle));
		// Stops the service so its chat session does not run on into the next test.
		service.destroy();
	}
}
