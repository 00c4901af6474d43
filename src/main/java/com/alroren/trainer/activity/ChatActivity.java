/*
 * Shows the conversation with one peer, whose id, name and avatar come from the Friend extra. It
 * lets the user send text, and it sends a MessageModel passed in as "messageInfo" once the service
 * connects. History is read from the message table as one window of PAGE_SIZE times pageNum
 * messages and sorted by time. Each send, and each broadcast for this peer, reloads the whole
 * window and scrolls to the end. Sending goes through the bound MainService, and every sent
 * message is saved to the message and conversation tables whether or not it went out.
 */
package com.alroren.trainer.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.IMMessage;
import com.alroren.trainer.model.MessageModel;
import com.alroren.trainer.service.MainService;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.utils.JsonUtil;
import com.alroren.trainer.utils.Utils;
import com.alroren.trainer.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 与一个学员聊天：显示与其的历史消息，发送文字消息，收到其新消息时刷新
 */
public class ChatActivity extends BaseActivity implements GlobalConstant {
	/**
	 * Set in processLogic and cleared in onDestroy; null while no chat screen is alive.
	 */
	private static ChatActivity instance;
	/** 每页消息数 */
	private static final int PAGE_SIZE = 20;
	private ImageView back_img;
	private TextView title_tv;
	private TextView tvLoadMore;
	private ListView lv_chat;
	private EditText et_message;
	private Button btn_send;
	/**
	 * Peer's user id, display name and avatar URL from the Friend extra; to also keys the history
	 * query, the notification id and the chat address.
	 */
	String to, toNickName, toHeadUrl;
	/** 从转发进入时要发给对方的消息 */
	private MessageModel messageInfo;
	/** 已显示的页数 */
	private int pageNum = 1;
	/**
	 * Backing list for ChatAdapter, cleared and refilled by every getHistoryMsg call.
	 */
	private List<IMMessage> messageList = new ArrayList<IMMessage>();
	private ChatAdapter mAdapter;
	private MainService mService;
	private NewMessageBroadcastReciver mBroadcastReciver;
	private Engine engine;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MainService.MainBinder) service).getService();
			// A forwarded message waits for the connection because sendMessage needs mService to
			// send; clearing it keeps a later reconnection from sending it twice.
			if (messageInfo != null) {
				sendMessage(messageInfo);
				messageInfo = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public static ChatActivity getInstance() {
		return instance;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvLoadMore = (TextView) findViewById(R.id.tvLoadMore);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void processLogic() {
		instance = this;
		engine = Engine.getInstance();
		// The intent must carry a Friend under "friend"; its fields are read without a null check.
		Friend friend = (Friend) getIntent().getSerializableExtra("friend");
		to = friend.getUserId();
		toNickName = friend.getUserName();
		toHeadUrl = friend.getHeadImg();
		messageInfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");

		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(toNickName);
		mAdapter = new ChatAdapter();
		lv_chat.setAdapter(mAdapter);
		getHistoryMsg();
		// Scrolls to the newest message, which sorts last.
		lv_chat.setSelection(messageList.size() - 1);

		mBroadcastReciver = new NewMessageBroadcastReciver();
		registerReceiver(mBroadcastReciver, new IntentFilter(Constant.NEW_MESSAGE_ACTION_JL));
		// 消息经 MainService 的 xmpp 连接发出
		bindService(new Intent(this, MainService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tvLoadMore.setOnClickListener(this);
		lv_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showTransmitDialog(messageList.get(position));
				return true;
			}
		});
	}

	/**
	 * 长按一条消息：转发到另一个会话（TransmitActivity 里选择对象）
	 */
	private void showTransmitDialog(IMMessage message) {
		// The dialog reuses a shared four-line layout: the title and the first and third lines are
		// hidden, leaving the second line as the forward action.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialogonclick);
		window.findViewById(R.id.tv_title).setVisibility(View.GONE);
		window.findViewById(R.id.tv_content1).setVisibility(View.GONE);
		window.findViewById(R.id.tv_content3).setVisibility(View.GONE);
		// Decoded once when the dialog opens, so the tap only passes the MessageModel on to
		// TransmitActivity.
		final MessageModel msgModel = Utils.decode(message.getContent());
		window.findViewById(R.id.tv_content2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TransmitActivity.class);
				intent.putExtra("messageInfo", msgModel);
				startActivity(intent);
				dlg.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_send:
			String text = et_message.getText().toString();
			// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
			if (text.trim().length() == 0) {
				CommUtil.showToastMessage(context, "不能发送空消息");
				return;
			}
			MessageModel model = new MessageModel();
			model.setType("text");
			model.setMsg(text);
			sendMessage(model);
			et_message.setText("");
			break;
		case R.id.tvLoadMore:
			// Example: 20 messages shown and the next page loads 40; the selection becomes 40 - 20
			// = 20, the index of the message that was at the top before.
			int oldSize = messageList.size();
			pageNum++;
			getHistoryMsg();
			// 停在原先最早的那条消息上
			lv_chat.setSelection(messageList.size() - oldSize);
			break;
		default:
			break;
		}
	}

	/**
	 * 读取与对方最近 pageNum 页的消息，按时间从早到晚排列；取满时还有更早的消息可看
	 */
	private void getHistoryMsg() {
		messageList.clear();
		// Always asks for page 1 with a size of PAGE_SIZE * pageNum, so each call reloads the
		// whole window rather than appending one page.
		List<IMMessage> list = MessageManager.getInstance(context).getMessageListByFrom(to, 1, PAGE_SIZE * pageNum);
		if (list != null) {
			messageList.addAll(list);
		}
		// 同一秒内的消息按保存的先后
		Collections.sort(messageList, new Comparator<IMMessage>() {
			@Override
			public int compare(IMMessage lhs, IMMessage rhs) {
				int result = lhs.compareTo(rhs);
				return result != 0 ? result : lhs.getId().compareTo(rhs.getId());
			}
		});
		// A full window suggests older messages exist. Example: with pageNum 2, 40 messages show
		// the link and 35 hide it; if exactly 40 exist, the link shows once more and the next
		// click hides it.
		tvLoadMore.setVisibility(messageList.size() == PAGE_SIZE * pageNum ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 正文与收到的消息同样是 json：type、createTime（秒）、msg，转发的图片、语音另带其文件字段。
	 * 未连上聊天服务器时不发出，保存为发送失败。像收到的消息一样存入消息表和会话表。
	 */
	private void sendMessage(MessageModel model) {
		// The true flag makes fastjson keep keys in insertion order, so the body always lists
		// type, createTime and msg first.
		JSONObject json = new JSONObject(true);
		json.put("type", model.getType());
		json.put("createTime", System.currentTimeMillis() / 1000);
		json.put("msg", model.getMsg());
		json.put("fileId", model.getFileId());
		json.put("thumbUrl", model.getThumbUrl());
		json.put("orientUrl", model.getOrientUrl());
		json.put("soundUrl", model.getSoundUrl());
		json.put("time", model.getTime());
		String body = json.toJSONString();

		// Without a bound, authenticated service the packet is never built, yet the message is
		// still stored below with SEND_FAIL so the chat shows it with the failure marker.
		boolean sent = mService != null && mService.isAuthenticated();
		if (sent) {
			// The address is the peer id joined to xmpp_service_name from GlobalConstant; the
			// nickname and head URL are the sender's own, taken from Engine.
			Message message = new Message(to + "@" + xmpp_service_name, Message.Type.chat);
			message.setBody(body);
			message.setNickName(engine.getUserName(context));
			message.setHeadUrl(engine.getHeadImg(context));
			mService.sendMessage(message);
		}

		IMMessage newMessage = new IMMessage();
		newMessage.setMsgType(Constant.OUTGOING);
		// from holds the peer even for outgoing rows, while msgType marks the direction, so the
		// history query by from returns both sides of the chat.
		newMessage.setFrom(to);
		newMessage.setContent(body);
		newMessage.setTime(DateUtil.date2Str(Calendar.getInstance(), Constant.MS_FORMART));
		// The peer's name and avatar are stored so the conversation row saved next shows the peer.
		newMessage.setHeadImg(toHeadUrl);
		newMessage.setNickName(toNickName);
		newMessage.setIsRead(Constant.READED);
		newMessage.setStatus(sent ? Constant.SEND_SUCC : Constant.SEND_FAIL);
		ConversationManager.getInstance(context).saveConversion(newMessage);
		MessageManager.getInstance(context).saveIMMessage(newMessage);
		// Reloading from the tables, rather than adding newMessage to the list, keeps the order
		// and the load-more state in line with what was saved.
		getHistoryMsg();
		lv_chat.setSelection(messageList.size() - 1);
	}

	@Override
	protected void onResume() {
		// The id in to must be a decimal integer string, since it is parsed below as the
		// notification id.
		super.onResume();
		// 清除该学员的消息通知（通知 id 即学员 id），并把其通知标为已读
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Integer.parseInt(to));
		NoticeManager.getInstance(this).updateStatusByFrom(to, 0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReciver);
		unbindService(mServiceConnection);
		// 新的聊天界面可能已先于本界面的 onDestroy 创建
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private class NewMessageBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			IMMessage message = (IMMessage) intent.getSerializableExtra("new_message");
			// Broadcasts for other peers are ignored here; for this peer the list reloads and its
			// notices are marked read, since the user is looking at it.
			if (to.equals(message.getFrom())) {
				getHistoryMsg();
				lv_chat.setSelection(messageList.size() - 1);
				NoticeManager.getInstance(ChatActivity.this).updateStatusByFrom(to, 0);
			}
		}
	}

	/**
	 * 学员的消息在左，自己发的在右
	 */
	class ChatAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(ChatActivity.this);
		private ImageLoader imageLoader = ImageLoader.getInstance();

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public IMMessage getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types keep incoming and outgoing layouts from being recycled into each other's
			// rows; type 1 is outgoing, 0 incoming.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).getMsgType() == Constant.OUTGOING ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			IMMessage message = getItem(position);
			boolean outgoing = getItemViewType(position) == 1;
			if (convertView == null) {
				holder = new ViewHolder();
				// The layout is chosen only when a row is created; recycled views already match
				// because convertView comes from the same view type.
				convertView = mInflater.inflate(outgoing ? R.layout.layout_chat_out : R.layout.layout_chat_in, parent, false);
				holder.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvSendFail = (TextView) convertView.findViewById(R.id.tvSendFail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// JsonUtil derives the shown time from the JSON body and the stored time string.
			holder.tvChatTime.setText(JsonUtil.getImMessageSendTime(message.getContent(), message.getTime()));
			holder.tvContent.setText(Utils.decodeText(message.getContent()));
			// Outgoing rows show the failure marker only for SEND_FAIL; incoming rows load the
			// peer's avatar, while the avatar in outgoing rows is left as the layout sets it.
			if (outgoing) {
				holder.tvSendFail.setVisibility(message.getStatus() == Constant.SEND_FAIL ? View.VISIBLE : View.GONE);
			} else {
				imageLoader.displayImage(toHeadUrl, holder.ivHead);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvChatTime;
			TextView tvContent;
			ImageView ivHead;
			TextView tvSendFail;
		}
	}
}
