/*
 * Drives MainService end to end under Robolectric, against the in-process chat server and the test
 * API server. Each test starts from fresh state with trainer 13800000001 logged in and builds
 * MainActivity, which asks for the service with trainer.LOGIN; the test then runs the service so
 * it signs in to chat as 1001. The tests feed it network broadcasts, dropped or conflicting
 * connections, learner messages and pushed counters. They check status callbacks, reconnect
 * alarms, notifications, tab badges, broadcasts and the receipts the app posted to the API server.
 */
package com.alroren.trainer.service;

import static com.alroren.trainer.TestSupport.delivered;
import static com.alroren.trainer.TestSupport.learnerSays;
import static com.alroren.trainer.TestSupport.tabBadge;
import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.activity.SetActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.vo.Friend;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.InMemoryChatServer;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	private final Application app = TestSupport.app();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Kept so tests can read badges from the activity's tab widget.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Login must be in place before MainActivity is built, since startService expects the
		// activity to have queued the trainer.LOGIN start.
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	private MainService startService() throws Exception {
		// Robolectric only records the start request; if none was made, start is null and the next
		// line fails the test.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("trainer.LOGIN", start.getAction());
		return TestSupport.startMainService(start);
	}

	private List<String> tickers() {
		List<String> tickers = new ArrayList<String>();
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			tickers.add(String.valueOf(notification.tickerText));
		}
		return tickers;
	}

	private Intent broadcast(String action) {
		// Searches every broadcast sent so far and returns the first with this action, or null.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private JSONArray served(String collection) {
		return ApiServer.data().getJSONArray(collection);
	}

	@Test
	public void serviceLogsInAndFollowsNetworkAndLostConnection() throws Exception {
		MainService service = startService();
		assertTrue(InMemoryChatServer.isLoggedIn("1001"));
		List<String> states = new ArrayList<String>();
		// Each report is recorded as "state reason"; for example, state -1 with reason "network
		// error" gives "-1 network error".
		service.registerConnectionStatusCallback((state, reason) -> states.add(state + " " + reason));

		// 断网：MainBroadcastReceiver 把网络变化交给服务，报告网络错误，不安排重连
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(connectivity);
		net.setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The report arrives asynchronously, so the test waits for it instead of asserting at
		// once.
		waitUntil(() -> states.size() == 1);
		assertEquals("-1 network error", states.get(0));
		assertNull(alarms.getNextScheduledAlarm());

		// 网络恢复：仍登录着的连接重新注册监听器，学员的消息照常收到
		net.setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		delivered();
		learnerSays("2001", "1001", "小张", "教练好");
		assertEquals(1, NoticeManager.getInstance(app).getUnReadNoticeCount());

		// 连接断开：报告原因并定下重连闹钟，闹钟到时重新登录
		InMemoryChatServer.dropConnection("1001", "Connection reset");
		delivered();
		assertFalse(InMemoryChatServer.isLoggedIn("1001"));
		assertEquals("-1 Connection reset", states.get(1));
		ShadowAlarmManager.ScheduledAlarm reconnect = alarms.getNextScheduledAlarm();
		assertNotNull(reconnect);
		// 头一次重连时服务器连不上：报告失败，再定一个重连闹钟
		InMemoryChatServer.unreachable = true;
		reconnect.operation.send();
		waitUntil(() -> states.size() == 3);
		assertEquals("-1 Could not connect to server.", states.get(2));
		ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertNotNull(retry);
		// 闹钟几秒后才到，那时失败的登录线程早已结束
		Field connecting = MainService.class.getDeclaredField("mConnectingThread");
		connecting.setAccessible(true);
		waitUntil(() -> connecting.get(service) == null);
		InMemoryChatServer.unreachable = false;
		retry.operation.send();
		waitUntil(() -> states.size() == 4);
		// State 0 with an empty reason is the report of a successful login.
		assertEquals("0 ", states.get(3));
		assertTrue(InMemoryChatServer.isLoggedIn("1001"));

		// 服务结束后不再每 30 秒去重连
		service.onDestroy();
		// Advancing the main looper 30 seconds runs anything the service posted with a delay; a
		// new alarm afterwards would mean a reconnect timer outlived onDestroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void loginElsewhereLogsTheTrainerOut() throws Exception {
		startService();
		// A second client logs in as 1001 with another resource, and the in-memory server closes
		// the service's session with a conflict error.
		XMPPConnection phone = new XMPPConnection(new ConnectionConfiguration("im.chat-host.example", 5222, "im.chat-host.example"));
		phone.connect();
		phone.login("1001", "123456", "phone2");
		delivered();

		// Being logged in elsewhere clears the stored user ID, posts a system notice, shows a
		// toast dialog, stops the service and schedules no reconnect.
		assertNull(Engine.getInstance().getUserId(app));
		assertTrue(tickers().contains("系统消息"));
		TextView offline = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tvToast);
		assertTrue(offline.getText().toString().contains("在别处登录"));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void learnerMessageIsStoredAcknowledgedAndNotified() throws Exception {
		startService();
		Message first = learnerSays("2001", "1001", "小张", "教练好");
		// The receipt reaches the API server asynchronously, so the test waits for it before
		// checking its fields.
		waitUntil(() -> served("messageReceipts").size() == 1);
		JSONObject receipt = served("messageReceipts").getJSONObject(0);
		assertEquals(first.getPacketID(), receipt.getString("packetId"));
		assertEquals("2001@im.chat-host.example", receipt.getString("sender"));
		assertEquals("教练好", receipt.getString("content"));
		assertEquals(first.getBody(), MessageManager.getInstance(app).getMessageListByFrom("2001", 1, 10).get(0).getContent());
		assertEquals("小张", ConversationManager.getInstance(app).getConversionList().get(0).getNickName());
		// Tab 1 shows the unread chat count, here one message.
		assertEquals("1", tabBadge(main.get().mTabWidget, 1));
		assertEquals(List.of("小张：教练好"), tickers());
		// The notification ID is the sender's numeric user ID, so each learner has a notification
		// of their own; the loop below relies on that.
		assertNotNull(shadowOf(notifications).getNotification(2001));
		// 另一位学员的通知打开和他的聊天，小张的那条仍打开小张的
		learnerSays("2030", "1001", "阿伟", "到了");
		waitUntil(() -> served("messageReceipts").size() == 2);
		for (String from : new String[] { "2001", "2030" }) {
			Intent chat = shadowOf(shadowOf(notifications).getNotification(Integer.parseInt(from)).contentIntent).getSavedIntent();
			assertEquals(from, ((Friend) chat.getSerializableExtra("friend")).getUserId());
		}

		// 重发同一个包：SmackImpl 认作重复，不再存、不再确认
		InMemoryChatServer.send(first);
		delivered();
		assertEquals(1, MessageManager.getInstance(app).getMessageListByFrom("2001", 1, 10).size());

		// 设置里关掉通知：消息照存，不再显示通知
		ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class).setup();
		set.get().findViewById(R.id.switch_sound).performClick();
		// Clearing earlier notifications first lets an empty ticker list prove that none was
		// posted for the new message.
		notifications.cancelAll();
		learnerSays("2002", "1001", null, "在吗");
		waitUntil(() -> served("messageReceipts").size() == 3);
		// Three unread: one each from 2001, 2030 and 2002; the resent duplicate added none.
		assertEquals("3", tabBadge(main.get().mTabWidget, 1));
		assertTrue(tickers().isEmpty());
	}

	@Test
	public void pushedCountersReachTabsBroadcastsAndNotices() throws Exception {
		startService();
		// unreadChatInfo is itself a JSON string, carrying one chat message from 2003 that becomes
		// a conversation and a notice.
		Map<String, Object> counters = Map.of("unreadTask", 2, "unreadTrainerOrder", 1, "unreadTrainerRecMoneyOrder", 3,
				"androidVersionCode", 2, "unreadChatInfo", "{\"type\":\"text\",\"createTime\":1700000000,\"msg\":\"在吗\","
						+ "\"fromId\":\"2003@im.chat-host.example\",\"userName\":\"小王\",\"headImg\":\"\"}");
		InMemoryChatServer.pushModify("1001", counters);
		delivered();

		// Tabs 2 and 3 get an empty badge text for these counts, not the numbers.
		assertEquals("", tabBadge(main.get().mTabWidget, 2));
		assertEquals("", tabBadge(main.get().mTabWidget, 3));
		// The counts are pushed as integers but reach the broadcasts as string extras.
		assertEquals("2", broadcast(Constant.REFRESH_READTASK).getStringExtra("unreadTask"));
		assertEquals("1", broadcast(Constant.REFRESH_TRAINERORDER).getStringExtra("unreadTrainerOrder"));
		assertEquals("3", broadcast(Constant.REFRESH_TRAINERRECMONEYORDER).getStringExtra("unreadTrainerRecMoneyOrder"));
		assertEquals("小王", ConversationManager.getInstance(app).getConversionList().get(0).getNickName());
		// The notice is counted under the bare user 2003, without the JID's domain.
		assertEquals(Integer.valueOf(1), NoticeManager.getInstance(app).getUnReadNoticeCountByFrom("2003"));
		waitUntil(() -> served("unreadChatReceipts").size() == 1);
		// containsAll, so the check does not depend on the order the two notifications were posted
		// in.
		assertTrue(tickers().containsAll(List.of("小王：在吗", "新版本提示")));

		// 同样的计数再推一次：计数没涨、会话通知已有、更新提示一天一次，都不再提示
		notifications.cancelAll();
		// Broadcast count before the repeat push, so any new broadcast would show up as a
		// difference.
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		InMemoryChatServer.pushModify("1001", counters);
		delivered();
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
		assertTrue(tickers().isEmpty());
		assertEquals(1, served("unreadChatReceipts").size());

		// 上次更新提示已过一天：再提示一次
		Engine.getInstance().setUpdateNoticeTime(app, (int) (System.currentTimeMillis() / 1000) - 24 * 60 * 60 - 1);
		InMemoryChatServer.pushModify("1001", counters);
		delivered();
		assertEquals(List.of("新版本提示"), tickers());
	}
}
