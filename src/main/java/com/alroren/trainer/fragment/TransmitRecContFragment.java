/*
 * Lists the user's conversations so that a message handed over by TransmitActivity can be
 * forwarded to one of them. setTransmitActivity must be called before onCreate, which reads the
 * message and conversation type from the host. The list is rebuilt in mHandler's REFRESH_CHATLSIT
 * case, which onActivityCreated, onResume and a broadcast receiver queue; the receiver is
 * registered in onActivityCreated and unregistered in onDestroy. Tapping a row opens a
 * confirmation dialog that previews the message as text, image or sound. Confirming finishes any
 * open ChatActivity and TransmitActivity, then starts a new ChatActivity carrying the chosen
 * friend and the message.
 */
package com.alroren.trainer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.ChatActivity;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.activity.TransmitActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.listener.RecordListener;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.ConversionModleChat;
import com.alroren.trainer.model.MessageModel;
import com.alroren.trainer.parser.ExpressionParser;
import com.alroren.trainer.parser.ExpressionSchoolFellowParser;
import com.alroren.trainer.photoview.image.ImagePagerActivity;
import com.alroren.trainer.swipemenu.SwipeMenu;
import com.alroren.trainer.swipemenu.SwipeMenuCreator;
import com.alroren.trainer.swipemenu.SwipeMenuListView;
import com.alroren.trainer.utils.Utils;
import com.alroren.trainer.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the swipe list's listener so that pull-to-refresh calls onRefresh.
 */
@SuppressLint("HandlerLeak")
public class TransmitRecContFragment extends BaseFragment implements
		SwipeMenuListView.SwipeMenuListViewListener {
	private static final String TAG = TransmitRecContFragment.class
			.getSimpleName();
	private static final int recontacts = 1;
	/**
	 * Message code that makes mHandler reload chatList from ConversationManager.
	 */
	public static final int REFRESH_CHATLSIT = 0;// 刷新聊天列表
	/**
	 * Static, so every instance of this fragment shares it: onAttach sets it true and onDestroy
	 * sets it false.
	 */
	public static boolean isInit = false;
	private Activity mActivity;
	RefreshChatListBroadcastReciver mBroadcastReciver;
	private RecordListener commentrecordListener;
	/**
	 * The message being forwarded, read from the host in onCreate and cleared in onDestroy.
	 */
	private MessageModel messageinfo = null;
	private TransmitActivity transmitActivity = null;
	private Dialog dialog;
	SwipeMenuListView lv_chatlist;
	RecContListAdapter mAdapter;
	ArrayList<ConversionModleChat> chatList;
	LinearLayout ll_empty;
	TextView tvTips;
	Engine engine;
	private String ConverType;
	private HashMap<Integer, Integer> ImagePosiMap = null;
	public ExpressionParser expressionParser;
	ImageLoader imageLoader;
	ExpressionSchoolFellowParser parser;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		isInit = true;
	}

	/**
	 * Must run before onCreate, which dereferences transmitActivity without a null check.
	 */
	public void setTransmitActivity(TransmitActivity transmitActivity) {
		this.transmitActivity = transmitActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.messageinfo = transmitActivity.getMessageInfo();
		this.ConverType = transmitActivity.getConverType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_list, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		lv_chatlist = (SwipeMenuListView) view.findViewById(R.id.lv_chatlist);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		tvTips = (TextView) view.findViewById(R.id.tvTips);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		chatList = new ArrayList<ConversionModleChat>();
		// The adapter keeps this same list instance, so later refreshes only clear it, refill it
		// and notify the adapter.
		mAdapter = new RecContListAdapter(this, chatList);
		lv_chatlist.setAdapter(mAdapter);
		lv_chatlist.setOnSwipeMenuListViewListener(this, 2000);
		parser = new ExpressionSchoolFellowParser(getActivity());
		ImagePosiMap = new HashMap<Integer, Integer>();

		// 定义滑动菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {}
		};

		lv_chatlist.setMenuCreator(creator);

		lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The raw list position is passed on; showMyDialog shifts it to a chatList index.
				showMyDialog(getActivity(), "转发", position);
			}
		});

		// The first load is queued on the handler rather than run inline, so it runs after this
		// method returns.
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
		// 注册广播
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_chatlsit_jl");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("flash_main");
		// The receiver is registered on the activity, so onDestroy must unregister it there.
		mActivity.registerReceiver(mBroadcastReciver, intentFilter);
	}

	/**
	 * The custom layout is installed only after show(), because an AlertDialog sets up its own
	 * content when first shown. The preview branch depends on the message type; the title and OK
	 * button depend on the chosen conversation.
	 */
	private void showMyDialog(Context context, String title, final int position) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,R.layout.alert_dialog为自己定义的布局文件.
		window.setContentView(R.layout.alert_dialog);
		// List positions run one ahead of chatList: tapping position 1 picks chatList.get(0).
		final ConversionModleChat chatModel = chatList.get(position - 1);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_isok = (Button) window.findViewById(R.id.isok);
		TextView alert_message = (TextView) window
				.findViewById(R.id.alert_message);
		ImageView alert_image = (ImageView) window.findViewById(R.id.image);
		TextView tvSoundTime = (TextView) window.findViewById(R.id.tvSoundTime);
		ImageView view = (ImageView) window.findViewById(R.id.ivUnReadFlag);
		RelativeLayout rl_sound = (RelativeLayout) window
				.findViewById(R.id.fromclient_row_sound);
		ImageView ivSound = (ImageView) window.findViewById(R.id.ivSound);

		// Text is turned into HTML by the parser, and any img source in it is resolved through
		// imageGetter_resource.
		if ("text".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.VISIBLE);
			alert_image.setVisibility(View.GONE);
			rl_sound.setVisibility(View.GONE);
			alert_message.setText(Html.fromHtml(parser.msgConvert(Utils
					.retuNStringCheck(messageinfo.getMsg(), 6)),
					imageGetter_resource, null));
		} else if ("image"
				.equals(messageinfo.getType())) {
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.VISIBLE);
			rl_sound.setVisibility(View.GONE);
			// An empty fileId means thumbUrl is decoded locally as a 20dp thumbnail with no click
			// action. Otherwise ImageLoader fetches it, and a tap opens the pager.
			if (messageinfo.getFileId().equals("")) {
				// 缩放尺寸
				Bitmap bm = Utils
						.getImageThumbnail(messageinfo.getThumbUrl(), Utils
								.dip2px(MainActivity.getInstance(), 20),
								Utils.dip2px(MainActivity.getInstance(), 20));
				alert_image.setImageBitmap(bm);
			} else {
				String thumbUrl = messageinfo.getThumbUrl();
				imageLoader.displayImage(thumbUrl, alert_image);
				alert_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The pager gets a one-item list holding the original image URL.
						ArrayList<String> imageUrlList = new ArrayList<String>();
						if ("image".equals(messageinfo
								.getType())) {
							String subOrientUrl = messageinfo.getOrientUrl();
							ImagePosiMap.put(0, 0);
							imageUrlList.add(subOrientUrl);
						}
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("position",
								ImagePosiMap.get(1));
						intent.putExtra("picList", imageUrlList);
						startActivity(intent);
					}
				});
			}
		} else {
			// Any other type shows the sound row only if the time is non-blank; for example, a
			// time of "5" shows "5S". A blank time leaves all three preview views as the layout
			// defines them.
			if (messageinfo.getTime() != null
					&& messageinfo.getTime().trim().length() > 0) {
				rl_sound.setVisibility(View.VISIBLE);
				alert_message.setVisibility(View.GONE);
				alert_image.setVisibility(View.GONE);
				tvSoundTime.setText(messageinfo.getTime() + "S");
				String soundurl = messageinfo.getSoundUrl();
				commentrecordListener = new RecordListener(getActivity(),
						messageinfo, ivSound);
				// The listener is stored in the row's tag as well as set as its click handler.
				rl_sound.setTag(commentrecordListener);
				rl_sound.setOnClickListener(commentrecordListener);
			}
		}

		TextView titlezf = (TextView) window.findViewById(R.id.title);
		String text = "<font color=\"#4d4f59\">转发到  </font>"
				+ "<font color=\"#71bb44\">" + chatModel.getNickName()
				+ "</font>";
		titlezf.setText(Html.fromHtml(text));
		// The chosen conversation travels in the button's tag and is read back in onClick.
		btn_isok.setTag(chatModel);
		btn_isok.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				ConversionModleChat chatModel = (ConversionModleChat) v
						.getTag();
				Friend friend = new Friend();
				// Any ChatActivity that getInstance returns is finished before the new one starts.
				ChatActivity oldChatActivity = ChatActivity.getInstance();
				if (oldChatActivity != null) {
					oldChatActivity.finish();
				}
				Intent intent = new Intent(mActivity, ChatActivity.class);
				// The conversation's fromId becomes the friend's userId, and its nickname fills
				// both userName and nickName.
				friend.setUserId(chatModel.getFromId());
				friend.setUserName(chatModel.getNickName());
				friend.setNickName(chatModel.getNickName());
				friend.setHeadImg(chatModel.getHeadImg());
				intent.putExtra("friend", friend);
				intent.putExtra("messageInfo", messageinfo);
				startActivity(intent);
				// Finishing the host as well means Back does not return to this picker.
				TransmitActivity.getInstance().finish();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * 判断是否是群聊类型
	 */
	private boolean isrightGroupConverType(String ConverType) {

		// Only the exact strings "1", "2" or "3" give true; null, "" and everything else give
		// false.
		if (ConverType == null) {
			return false;
		}
		if ("1".equals(ConverType) || "2".equals(ConverType)
				|| "3".equals(ConverType)) {
			return true;
		} else {
			return false;
		}
	}

	private SpannableString getSpanText(String text) {
		SpannableString spanStr = parseString(text);
		return spanStr;
	}

	/**
	 * 将文本中的表情名替换为表情图片
	 */
	private SpannableString parseString(String inputStr) {
		SpannableStringBuilder spb = new SpannableStringBuilder();
		// Matches a bracketed run of one or more characters, each outside the 0x00–0xff range or
		// an uppercase A–Z letter: "[AB]" matches, "[ab]" does not.
		Pattern mPattern = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");
		Matcher mMatcher = mPattern.matcher(inputStr);
		String tempStr = inputStr;
		// After each match, the text before it and the face are appended, then tempStr is cut
		// after the match and the matcher is reset. That keeps start and end relative to tempStr.
		// For "x[AB]y", "x" and the face are appended, and the trailing "y" is appended after the
		// loop.
		while (mMatcher.find()) {
			int start = mMatcher.start();
			int end = mMatcher.end();
			spb.append(tempStr.substring(0, start));
			String faceName = mMatcher.group();
			setFace(spb, faceName);
			tempStr = tempStr.substring(end, tempStr.length());
			mMatcher.reset(tempStr);
		}
		spb.append(tempStr);
		return new SpannableString(spb);
	}

	/**
	 * 追加表情图片，找不到对应表情时追加原文本
	 */
	private void setFace(SpannableStringBuilder spb, String faceName) {
		// 获得表情的id
		Integer faceId = expressionParser.faceMap.get(faceName);
		// Face names with no map entry are appended as plain text.
		if (faceId != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					faceId.intValue());
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Utils.dip2px(context, 20), Utils.dip2px(context, 20), true);
			ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
			// 为了区分表情和表情名字 细小的部分就用表情的名字代替
			SpannableString spanStr = new SpannableString(faceName);
			spanStr.setSpan(imageSpan, 0, faceName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.append(spanStr);
		} else {
			spb.append(faceName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * "refresh_chatlsit_jl" and "refresh_all_list" both end in the same REFRESH_CHATLSIT message.
	 */
	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("refresh_chatlsit_jl")) {
				mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
			} else if (action.equals("refresh_all_list")) {
				mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
			} else if (action.equals("flash_main")) {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and all
	 * list rebuilding happens in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CHATLSIT:
				// Clearing first means stale rows never survive a refresh, even when no data comes
				// back.
				chatList.clear();
				List<ConversionModleChat> data = null;
				// Conversations are loaded only when Engine reports auto-login; otherwise data
				// stays null and the empty view is shown.
				if (Engine.getInstance().isAutoLogin(context)) {
					data = ConversationManager.getInstance(mActivity)
							.getConversionList();
				}
				// The empty branch shows ll_empty and the filled branch hides it again.
				if (data != null && !data.isEmpty()) {
					lv_chatlist.setVisibility(View.VISIBLE);
					ll_empty.setVisibility(View.GONE);
					// Removing through the iterator drops the two system accounts in place during
					// the loop. Calling data.remove inside a for-each would throw
					// ConcurrentModificationException. Rows with a null fromId are kept.
					Iterator<ConversionModleChat> iter = data.iterator();
					while (iter.hasNext()) {
						ConversionModleChat conversionModleChat = iter.next();
						if (conversionModleChat.getFromId() != null) {
							if (getString(R.string.youfenqi_system_account)
									.equals(conversionModleChat.getFromId())||
									getString(R.string.xiaoyou_system_account)
									.equals(conversionModleChat.getFromId())) {
                                iter.remove();
							}
						}
					}
					chatList.addAll(data);
					mAdapter.notifyDataSetChanged();
				} else {
					Log.d("Result", "data is null or empty");
					ll_empty.setVisibility(View.VISIBLE);
					lv_chatlist.setVisibility(View.GONE);
					String text1 = "<font color=\"#ff5730\">duang！！</font>";
					String text2 = "<font color=\"#4d4f59\">您还没有聊天记录，赶紧去找学弟学妹学长学姐老师…同学，呼！聊起来！！(^o^)</font>";
					tvTips.setText(Html.fromHtml((text1 + text2)));
				}
				// 广播刷新未读消息数
				mActivity.sendBroadcast(new Intent("update_unread_count"));

				break;

			}
		};
	};
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// An img source must be a numeric drawable resource id; any other text makes parseInt
			// throw NumberFormatException.
			int rId = Integer.parseInt(source);
			Drawable drawable= context.getResources().getDrawable(rId);
			// Every inline image is drawn at a 20dp square, whatever its own size.
			drawable.setBounds(0, 0, Utils.dip2px(getActivity(), 20),Utils.dip2px(getActivity(), 20));
			return drawable;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up conversations that changed while the fragment was
		// hidden.
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		mActivity.unregisterReceiver(mBroadcastReciver);
		isInit = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		messageinfo = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	/**
	 * Converts dp to pixels with the display density and truncates toward zero; for example, 20dp
	 * at density 1.5 gives 30.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads no data: after one second it only sets the label and stops the
		// list's refresh indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_chatlist.setRefreshTime("刚刚更新");
				lv_chatlist.stopRefresh();
			}
		}, 1000);
	}

	public void refreshunReadNoticeCount() {
		int unReadNoticeCount = NoticeManager.getInstance(mActivity)
				.getUnReadNoticeCount();
		// The tab indicator is only hidden when the unread count is zero; a non-zero count leaves
		// it unchanged.
		if (unReadNoticeCount == 0) {
			MainActivity.getInstance().mTabWidget.setIndicateDisplay(mActivity,
					Constant.MESSAGE, false);
		}
	}

}
