/*
 * Robolectric tests for the chat screen with a learner and for TransmitActivity, the screen that
 * forwards a message. setUp logs the trainer in, starts MainService from the main screen, has a
 * learner send two messages and opens ChatActivity through the notification's content intent, so
 * each test starts from a live conversation. Messages pass through InMemoryChatServer, and
 * delivered() is called after each step that sends or receives so screens see the traffic. Tests
 * then check the history list, what the server received, and which targets TransmitActivity
 * offers.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.delivered;
import static com.alroren.trainer.TestSupport.learnerSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.MessageModel;
import com.alroren.trainer.utils.Utils;
import com.alroren.trainer.vo.Friend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.InMemoryChatServer;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Chat screen opened from the notification in setUp; each test starts from it.
	 */
	private ChatActivity chat;
	/**
	 * Message list of that chat, read by shown().
	 */
	private ListView history;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the MainService start the main screen queued, so the trainer is connected before
		// learners write.
		TestSupport.startMainService(shadowOf(TestSupport.app()).getNextStartedService());
		learnerSays("2002", "1001", "小李", "明天练车吗");
		learnerSays("2002", "1001", "小李", "几点");
		// 点开通知栏里的新消息通知
		NotificationManager notifications = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the learner id; the saved intent of its PendingIntent
		// opens the chat.
		Intent open = shadowOf(shadowOf(notifications).getNotification(2002).contentIntent).getSavedIntent();
		chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		delivered();
		history = (ListView) chat.findViewById(R.id.lv_chat);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private List<String> shown() {
		// Lays out the list, then returns each row's content text in display order.
		shadowOf(history).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < history.getChildCount(); i++) {
			texts.add(text(history.getChildAt(i), R.id.tvContent));
		}
		return texts;
	}

	private void send(String text) {
		((EditText) chat.findViewById(R.id.et_message)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void historySendingAndNewMessagesWithALearner() throws Exception {
		assertEquals("小李", text(chat.getWindow().getDecorView(), R.id.title_tv));
		assertEquals(List.of("明天练车吗", "几点"), shown());
		// Opening the chat marks the learner's messages read.
		assertEquals(Integer.valueOf(0), NoticeManager.getInstance(chat).getUnReadNoticeCountByFrom("2002"));

		// Whitespace-only text counts as empty and is not sent.
		send("  ");
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertTrue(InMemoryChatServer.messagesTo("2002").isEmpty());

		send("下午三点");
		delivered();
		List<Message> received = InMemoryChatServer.messagesTo("2002");
		assertEquals(1, received.size());
		// The sender is the trainer's id, the part before the @ of the full address.
		assertEquals("1001", received.get(0).getFrom().split("@")[0]);
		assertEquals("王教练", received.get(0).getNickName());
		JSONObject body = JSON.parseObject(received.get(0).getBody());
		assertEquals("text", body.getString("type"));
		assertEquals("下午三点", body.getString("msg"));
		// The input box is cleared after a send.
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.et_message));

		// 界面开着时学员回复：列表刷新，其消息随即记为已读
		learnerSays("2002", "1001", "小李", "好的");
		// The reply is appended after the trainer's own message.
		assertEquals(List.of("明天练车吗", "几点", "下午三点", "好的"), shown());
		assertEquals(Integer.valueOf(0), NoticeManager.getInstance(chat).getUnReadNoticeCountByFrom("2002"));
	}

	@Test
	public void messageSentWithoutConnectionIsMarkedFailed() throws Exception {
		// Dropping the trainer's connection first makes the next send fail.
		InMemoryChatServer.dropConnection("1001", "Connection reset");
		delivered();
		send("在吗");
		assertTrue(InMemoryChatServer.messagesTo("2002").isEmpty());
		shown();
		View last = history.getChildAt(history.getChildCount() - 1);
		assertEquals("在吗", text(last, R.id.tvContent));
		// The failed row stays in the list with its fail marker shown.
		assertEquals(View.VISIBLE, last.findViewById(R.id.tvSendFail).getVisibility());
	}

	@Test
	public void messageIsForwardedToTheChosenLearner() throws Exception {
		// Pushes a system notice so a system conversation exists beside the learners' ones.
		InMemoryChatServer.pushModify("1001", Map.of("unreadTask", 0, "unreadTrainerOrder", 0, "unreadTrainerRecMoneyOrder", 0,
				"unreadChatInfo", "{\"type\":\"text\",\"createTime\":1700000000,\"msg\":\"您有新的订单\","
						+ "\"fromId\":\"10000@im.chat-host.example\",\"userName\":\"订单通知\",\"headImg\":\"\"}"));
		learnerSays("2001", "1001", "小张", "科目二考过了");

		// 长按小李的第一条消息，选“转发”
		shown();
		// A long press on the first history row opens the menu dialog.
		history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
		View forward = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2);
		assertEquals("转发", ((TextView) forward).getText().toString());
		forward.performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		// 转发页面转屏重建后照常
		TransmitActivity transmit = Robolectric.buildActivity(TransmitActivity.class, pick).setup().recreate().get();
		delivered();

		// 转发对象是与学员的会话，不含系统帐号
		ListView targets = (ListView) transmit.findViewById(R.id.lv_chatlist);
		shadowOf(targets).populateItems();
		List<String> names = new ArrayList<String>();
		// The first and last children are skipped; the rows between are the targets.
		for (int i = 1; i < targets.getChildCount() - 1; i++) {
			names.add(text(targets.getChildAt(i), R.id.tvNickName));
		}
		assertEquals(2, names.size());
		assertTrue(names.containsAll(List.of("小张", "小李")));
		// Adding 1 turns the index in names back into a list position.
		int position = names.indexOf("小张") + 1;
		targets.performItemClick(targets.getChildAt(position), position, position);
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("转发到 小张", text(confirm, R.id.title));
		assertEquals("明天练车吗", text(confirm, R.id.alert_message));
		confirm.findViewById(R.id.isok).performClick();
		// Confirming closes both the source chat and the forward screen.
		assertTrue(chat.isFinishing());
		assertTrue(transmit.isFinishing());

		// 与小张的聊天界面打开，把消息发给他
		Intent toZhang = shadowOf(transmit).getNextStartedActivity();
		// The new chat is for the chosen learner.
		assertEquals("2001", ((Friend) toZhang.getSerializableExtra("friend")).getUserId());
		Robolectric.buildActivity(ChatActivity.class, toZhang).setup();
		delivered();
		List<Message> received = InMemoryChatServer.messagesTo("2001");
		assertEquals(1, received.size());
		// Building that chat sends the forwarded text.
		assertEquals("明天练车吗", JSON.parseObject(received.get(0).getBody()).getString("msg"));
	}

	@Test
	public void voiceToForwardPlaysAgainOnEachTap() throws Exception {
		// 一条已下载到本地的语音，转发前在确认框里点两次听它
		MessageModel voice = new MessageModel();
		voice.setType("voice");
		voice.setFileId("f1");
		voice.setTime("3");
		// The forward dialog looks for a local voice under soundMessage plus the file id.
		File sound = new File(Utils.getSoundDir(chat), "soundMessagef1.amr");
		Files.write(sound.toPath(), new byte[] { 1 });
		// Registers a 3000 ms duration for the file so ShadowMediaPlayer can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects each MediaPlayer as it is created so the test can count them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		TransmitActivity transmit = Robolectric.buildActivity(TransmitActivity.class, new Intent().putExtra("messageInfo", voice)).setup().get();
		delivered();
		ListView targets = (ListView) transmit.findViewById(R.id.lv_chatlist);
		shadowOf(targets).populateItems();
		// Position 1 is the first target row.
		targets.performItemClick(targets.getChildAt(1), 1, 1);
		View play = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.fromclient_row_sound);
		play.performClick();
		play.performClick();
		// 第二次从头放，先前的播放器已释放
		assertEquals(2, players.size());
		// The first player is released (END) while the second is playing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void forwardListLeavesItsEmptyTipsOnceAConversationArrives() throws Exception {
		// 与小李的会话已删：转发界面打开时没有会话可选
		ConversationManager.getInstance(chat).deleteConversationByFrom("2002");
		shown();
		history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2).performClick();
		TransmitActivity transmit = Robolectric.buildActivity(TransmitActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		delivered();
		// With no conversation the empty tip shows.
		assertEquals(View.VISIBLE, transmit.findViewById(R.id.ll_empty).getVisibility());

		// 小张发来消息：列表有了他，空提示收起
		learnerSays("2001", "1001", "小张", "科目二考过了");
		// The arriving message refreshes the open forward screen without reopening it.
		assertEquals(View.VISIBLE, transmit.findViewById(R.id.lv_chatlist).getVisibility());
		assertEquals(View.GONE, transmit.findViewById(R.id.ll_empty).getVisibility());
	}
}
