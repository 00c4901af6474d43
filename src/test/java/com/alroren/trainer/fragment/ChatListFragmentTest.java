/*
 * Robolectric tests of the chat-list tab on the main screen, run with the trainer account logged
 * in. Each test starts from fresh state, builds MainActivity, starts the service it asked for and
 * switches to the second tab. Messages are then pushed in through TestSupport helpers. Rows are
 * found by their visible nickname or system-conversation title, read through their text views, and
 * clicked to see which activity the list starts.
 */
package com.alroren.trainer.fragment;

import static com.alroren.trainer.TestSupport.delivered;
import static com.alroren.trainer.TestSupport.learnerSays;
import static com.alroren.trainer.TestSupport.tabBadge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.activity.ChatActivity;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.activity.OrderNoticeInfoActivity;
import com.alroren.trainer.vo.Friend;

import java.util.Map;

import org.jivesoftware.smack.InMemoryChatServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

	private MainActivity main;
	private ListView list;
	/**
	 * The empty-state view is looked up under the list's parent, so it is a sibling of the list,
	 * not one of its rows.
	 */
	private View empty;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity only asks for its service to start; the test takes that pending start and
		// runs it through TestSupport before any message is sent.
		TestSupport.startMainService(shadowOf(TestSupport.app()).getNextStartedService());
		((ViewGroup) main.mTabWidget.getChildAt(1)).performClick();
		delivered();
		// The list is looked up only after the tab click and delivery, so the chat page's views
		// exist by then.
		list = (ListView) main.findViewById(R.id.lv_chatlist);
		empty = ((View) list.getParent()).findViewById(R.id.ll_empty);
	}

	/** 显示昵称（或系统会话的标题）为 name 的那一行 */
	private View row(String name) {
		// Robolectric does not lay out list rows on its own; populateItems makes the adapter's
		// rows real children so getChildCount and getChildAt see them.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row matches on either the nickname view or the title view, because a system
			// conversation shows a title instead. The view must also be visible, so a hidden view
			// holding the same text does not match.
			for (int id : new int[] { R.id.tvNickName, R.id.tvContentTitle }) {
				TextView text = (TextView) row.findViewById(id);
				if (text != null && text.getVisibility() == View.VISIBLE && name.equals(text.getText().toString())) {
					return row;
				}
			}
		}
		// Null means no row shows that name. Callers that use the result directly then fail with a
		// NullPointerException, which acts as the failed check.
		return null;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Intent open(View row) {
		// Child indexes count from the first visible item, so adding getFirstVisiblePosition gives
		// the adapter position the click handler expects. For example, child 1 with first visible
		// 0 gives position 1.
		int position = list.indexOfChild(row) + list.getFirstVisiblePosition();
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Returns the next activity the application was asked to start, or null if the click
		// started none.
		return shadowOf(TestSupport.app()).getNextStartedActivity();
	}

	@Test
	public void conversationsShowLastMessageAndUnreadCountAndOpenTheChat() throws Exception {
		// Before any message arrives, the list shows its empty view.
		assertEquals(View.VISIBLE, empty.getVisibility());
		learnerSays("2001", "1001", "小张", "教练好");
		learnerSays("2002", "1001", "小李", "明天练车吗");
		learnerSays("2002", "1001", "小李", "几点");

		// Three messages from two senders: learner 2002 has two unread and learner 2001 has one,
		// so the second tab's badge totals 3.
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("几点", text(row("小李"), R.id.tvContent));
		assertEquals("2", text(row("小李"), R.id.tvUnreadCount));
		assertEquals("教练好", text(row("小张"), R.id.tvContent));
		assertEquals("1", text(row("小张"), R.id.tvUnreadCount));
		assertEquals("3", tabBadge(main.mTabWidget, 1));

		// 列表开着时又来消息：SmackImpl 的广播让列表刷新
		learnerSays("2001", "1001", "小张", "好的");
		// With the tab still open, the row's text, its unread count (1 to 2) and the badge (3 to
		// 4) all update without reopening the tab.
		assertEquals("好的", text(row("小张"), R.id.tvContent));
		assertEquals("2", text(row("小张"), R.id.tvUnreadCount));
		assertEquals("4", tabBadge(main.mTabWidget, 1));
		// 学员写的尖括号照原样显示
		learnerSays("2001", "1001", "小张", "我考<C1>手动挡");
		assertEquals("我考<C1>手动挡", text(row("小张"), R.id.tvContent));

		// Opening a row starts ChatActivity with a serializable Friend extra that carries the
		// sender's id and nickname.
		Intent chat = open(row("小李"));
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		Friend friend = (Friend) chat.getSerializableExtra("friend");
		assertEquals("2002", friend.getUserId());
		assertEquals("小李", friend.getUserName());
	}

	@Test
	public void systemAccountConversationShowsItsTitleAndOpensOrderNotices() throws Exception {
		// The pushed payload sets every unread counter to zero and carries one chat entry from the
		// system account. That entry must still show up as a conversation with an unread count of
		// 1.
		InMemoryChatServer.pushModify("1001", Map.of("unreadTask", 0, "unreadTrainerOrder", 0, "unreadTrainerRecMoneyOrder", 0,
				"unreadChatInfo", "{\"type\":\"text\",\"createTime\":1700000000,\"msg\":\"您有新的订单\","
						+ "\"fromId\":\"10000@im.chat-host.example\",\"userName\":\"订单通知\",\"headImg\":\"\"}"));
		delivered();

		View row = row("订单通知");
		assertNotNull(row);
		// A system conversation hides its content line, so only its title identifies the row.
		assertEquals(View.GONE, row.findViewById(R.id.tvContent).getVisibility());
		assertEquals("1", text(row, R.id.tvUnreadCount));
		// Clicking it opens the order-notice screen instead of ChatActivity.
		assertEquals(OrderNoticeInfoActivity.class.getName(), open(row).getComponent().getClassName());
	}
}
