/*
 * Robolectric tests of the local message and notice stores for user id 7. The static singletons
 * are cleared before each test, so getInstance builds fresh managers. The tests check paging by
 * sender, existence lookups, deletes and unread counts.
 */
package com.alroren.trainer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alroren.trainer.Engine;
import com.alroren.trainer.model.IMMessage;
import com.alroren.trainer.model.Notice;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshStore() {
		Engine.getInstance().setUserId(context, "7");
		// Nulling the static instances forces getInstance to build new managers, so a manager left
		// from an earlier test is not reused.
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
	}

	private IMMessage message(String from, String content, String time) {
		IMMessage msg = new IMMessage();
		msg.setFrom(from);
		msg.setContent(content);
		msg.setTime(time);
		return msg;
	}

	@Test
	public void messagesArePagedPerSender() {
		MessageManager messages = MessageManager.getInstance(context);
		// Three messages from sender 101 at 10:01 to 10:03. A fourth, from 102, must not count
		// toward 101's pages.
		for (int i = 1; i <= 3; i++) {
			messages.saveIMMessage(message("101", "第" + i + "条", "2026-12-01 10:0" + i + ":00"));
		}
		messages.saveIMMessage(message("102", "别人的", "2026-12-01 10:05:00"));
		// With a page size of 2, page 1 holds two of 101's three messages and page 2 holds the
		// remaining one.
		assertEquals(2, messages.getMessageListByFrom("101", 1, 2).size());
		assertEquals(1, messages.getMessageListByFrom("101", 2, 2).size());
		// An empty sender gives null, not an empty list.
		assertNull(messages.getMessageListByFrom("", 1, 2));
		assertTrue(messages.isexistim_msg_his("101", "第2条"));

		// Deletes by sender and exact time string; 10:02 is the second message.
		messages.delMsg("101", "2026-12-01 10:02:00");
		List<IMMessage> left = messages.getMessageListByFrom("101", 1, 10);
		assertEquals(2, left.size());
		assertFalse(messages.isexistim_msg_his("101", "第2条"));
		// The return value is the number of rows removed: the two left after the single delete.
		assertEquals(2, messages.delChatHisWithSb("101"));
	}

	@Test
	public void noticesCountAsUnreadUntilTheirSenderIsRead() {
		NoticeManager notices = NoticeManager.getInstance(context);
		for (String from : new String[] { "101", "101", "102" }) {
			Notice notice = new Notice();
			notice.setFrom(from);
			notice.setContent("新消息");
			// Status 1 makes the notice count as unread.
			notice.setStatus(1);
			notices.saveNotice(notice);
		}
		assertEquals(3, notices.getUnReadNoticeCount());
		assertEquals(Integer.valueOf(2), notices.getUnReadNoticeCountByFrom("101"));
		// Setting 101's notices to status 0 leaves only 102's notice unread. The notices
		// themselves stay, as the existence check shows.
		notices.updateStatusByFrom("101", 0);
		assertEquals(1, notices.getUnReadNoticeCount());
		assertTrue(notices.isexistinim_notice("101", "新消息"));
	}
}
