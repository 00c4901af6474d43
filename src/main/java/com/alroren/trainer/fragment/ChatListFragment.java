/*
 * Shows the conversations read from the local conversation table and keeps both the list and the
 * message tab badge current. The list is reloaded on every resume and whenever one of three
 * broadcasts arrives. Tapping a row opens the order notice screen for the two system senders, or a
 * chat otherwise, and passes a Friend built from the row.
 */
package com.alroren.trainer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.ChatActivity;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.activity.OrderNoticeInfoActivity;
import com.alroren.trainer.adapter.ChatListAdapter;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.ConversionModleChat;
import com.alroren.trainer.vo.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：与学员的会话列表，收到新消息的广播时刷新
 */
public class ChatListFragment extends BaseFragment {
	ListView lv_chatlist;
	LinearLayout ll_empty;
	ChatListAdapter mAdapter;
	/**
	 * The same list object the adapter holds. refreshChatList clears and refills it in place
	 * rather than replacing it, so the adapter sees the new rows.
	 */
	ArrayList<ConversionModleChat> chatList;
	RefreshChatListBroadcastReciver mBroadcastReciver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_list, container, false);
		lv_chatlist = (ListView) view.findViewById(R.id.lv_chatlist);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, after onCreateView has found the views, so the first onResume finds both
		// the list and the adapter ready.
		chatList = new ArrayList<ConversionModleChat>();
		mAdapter = new ChatListAdapter(this, chatList);
		lv_chatlist.setAdapter(mAdapter);
		lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition 已扣除列表头部的行
				ConversionModleChat chatModel = (ConversionModleChat) parent.getItemAtPosition(position);
				if (chatModel == null) {
					return;
				}
				Friend friend = new Friend();
				friend.setUserId(chatModel.getFromId());
				friend.setUserName(chatModel.getNickName());
				friend.setNickName(chatModel.getNickName());
				friend.setHeadImg(chatModel.getHeadImg());
				// 系统帐号的会话是订单通知，其余是与学员的聊天
				Intent intent = new Intent(getActivity(), isSystemAccount(chatModel.getFromId())
						? OrderNoticeInfoActivity.class : ChatActivity.class);
				intent.putExtra("friend", friend);
				startActivity(intent);
			}
		});

		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.REFRESH_CHATLSIT_JL);
		intentFilter.addAction(Constant.NEW_CHATINFO);
		intentFilter.addAction(Constant.REFRESH_ALL_LIST);
		// Registered on the activity, so it keeps receiving while the fragment is hidden or
		// stopped, until onDestroy unregisters it.
		getActivity().registerReceiver(mBroadcastReciver, intentFilter);
	}

	private boolean isSystemAccount(String fromId) {
		// Compares the sender id with two ids from string resources; a null fromId matches
		// neither.
		return getString(R.string.youfenqi_system_account).equals(fromId)
				|| getString(R.string.xiaoyou_system_account).equals(fromId);
	}

	/**
	 * 从会话表重新读取列表；未登录时列表为空
	 */
	private void refreshChatList() {
		chatList.clear();
		List<ConversionModleChat> data = null;
		// Without auto login, data stays null and the empty view is shown.
		if (Engine.getInstance().isAutoLogin(getActivity())) {
			data = ConversationManager.getInstance(getActivity()).getConversionList();
		}
		if (data != null && !data.isEmpty()) {
			chatList.addAll(data);
			lv_chatlist.setVisibility(View.VISIBLE);
			ll_empty.setVisibility(View.GONE);
		} else {
			lv_chatlist.setVisibility(View.GONE);
			ll_empty.setVisibility(View.VISIBLE);
		}
		// Called in both branches so the adapter also drops the rows cleared at the start.
		mAdapter.notifyDataSetChanged();
		refreshunReadNoticeCount();
	}

	/**
	 * 消息 tab（序号 1）上的未读数
	 */
	public void refreshunReadNoticeCount() {
		// Counts every im_notice row with status 1, across all senders.
		int unReadNoticeCount = NoticeManager.getInstance(getActivity()).getUnReadNoticeCount();
		// The host must be MainActivity, whose mTabWidget holds the badge; any other host makes
		// this cast throw.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (unReadNoticeCount > 0) {
			mainActivity.mTabWidget.setUnreadchatinfocount(unReadNoticeCount);
			mainActivity.mTabWidget.setIndicateDisplay(mainActivity, Constant.MESSAGE, true);
		} else {
			mainActivity.mTabWidget.setIndicateDisplay(mainActivity, Constant.MESSAGE, false);
		}
	}

	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered without a handler runs on the main thread, so it may change
			// the views directly.
			refreshChatList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 首次显示及从聊天界面返回时读取：未读数和最后一条消息都可能已变
		refreshChatList();
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onActivityCreated, once per fragment instance.
		getActivity().unregisterReceiver(mBroadcastReciver);
		super.onDestroy();
	}
}
