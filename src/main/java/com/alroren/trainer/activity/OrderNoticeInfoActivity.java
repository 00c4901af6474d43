/*
 * Shows the order notices received from one sender, whose id comes from the Friend extra in the
 * launch intent, in a SwipeMenuListView. Page 1 is loaded from MessageManager into OrderinfoList,
 * and the inner adapter holds that same list object. Tapping a row decodes its content into a
 * MessageModel and, depending on which fields are filled, opens a reason dialog, the lock detail
 * screen or a tab of MainActivity. Deleting, by swipe menu or by long-press dialog, removes the
 * message from storage and from the list, then rewrites or drops the conversation entry from the
 * newest remaining message and reloads. processLogic uses the views that findViewById looks up,
 * and it registers a receiver that onDestroy unregisters; that receiver reloads the list when a
 * message from the same sender arrives.
 */
package com.alroren.trainer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.IMMessage;
import com.alroren.trainer.model.MessageModel;
import com.alroren.trainer.swipemenu.SwipeMenu;
import com.alroren.trainer.swipemenu.SwipeMenuCreator;
import com.alroren.trainer.swipemenu.SwipeMenuItem;
import com.alroren.trainer.swipemenu.SwipeMenuListView;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.JsonUtil;
import com.alroren.trainer.utils.Utils;
import com.alroren.trainer.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 订单通知列表
 */
public class OrderNoticeInfoActivity extends BaseActivity implements SwipeMenuListView.SwipeMenuListViewListener {
	public static final int REFRESH_CHATLSIT = 0;// 刷新列表
	/**
	 * Message codes handled by mHandler; REFRESH_LISTVIEW also resets paging, LOAD_MORE appends
	 * the next page and SHOW_TEXT shows msg.obj as a toast.
	 */
	private static final int REFRESH_LISTVIEW = 100;// 刷新列表
	protected static final int LOAD_MORE = 200;
	protected static final int SHOW_TEXT = 300;
	private ImageView back_img;
	private SwipeMenuListView OrderXListView;
	private List<IMMessage> OrderinfoList;
	private OrderNoticeInfoListAdapter mAdapter;
	Engine engine;
	RefreshChatListBroadcastReciver mBroadcastReciver;
	String to;
	boolean hasMore=false;
	/**
	 * Page 1 is always loaded by getHistoryMsg, so the next page to fetch starts at 2; each
	 * addNewMessage call requests pageNum and then advances it.
	 */
	int pageSize=100,pageNum=2;
	boolean isLastPage=false;
	String recentTime;
	String toHeadUrl,toNickName;// 用于添加到会话表中
	/**
	 * Fetches page pageNum, appends it to OrderinfoList and rebinds a fresh adapter around that
	 * list. A full page (100 messages) sets hasMore and records the last message's time in
	 * recentTime, while a shorter page, e.g. 37 messages, clears hasMore. The method always
	 * returns false.
	 */
	protected Boolean addNewMessage(){
		List<IMMessage> newMsgList=MessageManager.getInstance(context).getMessageListByFrom(to, pageNum, pageSize);
		// Advanced before the null check, so a null result still moves on to the following page.
		pageNum++;
		if(newMsgList!=null){
			OrderinfoList.addAll(newMsgList);
			mAdapter = new OrderNoticeInfoListAdapter(this, OrderinfoList, OrderXListView);
			OrderXListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			if(newMsgList.size()<pageSize){
				hasMore=false;
			}else{
				hasMore=true;
				recentTime=newMsgList.get(newMsgList.size()-1).getMsgTime();
			}
		}
		return false;
	}
	NotificationManager nm;

	Dialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OrderNoticeInfoActivity.REFRESH_LISTVIEW:
				if (mAdapter != null) {
					mAdapter.refreshList();
				}
				// After a refresh, load-more must follow page 1 again.
				pageNum=2;
				break;
			case OrderNoticeInfoActivity.LOAD_MORE:
				loadMore();
				break;
			case SHOW_TEXT:
				// SHOW_TEXT messages must carry a non-null obj, since toString() is called on it.
				CommUtil.showToastMessage(context, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Appends a page and then chooses the scroll position. With 200 rows the total is a multiple
	 * of 100, so row 100 is selected. With 237 rows, the first call selects row 37 and sets
	 * isLastPage, and any later call selects row 0.
	 */
	private void loadMore(){
		addNewMessage();
		if(OrderinfoList.size()%pageSize==0){
			OrderXListView.setSelection(pageSize);
		}else{
			if(isLastPage){
				OrderXListView.setSelection(0);
			}else{
				OrderXListView.setSelection(OrderinfoList.size()%pageSize);
				isLastPage=true;
			}
		}
	}

	/**
	 * Clears this sender's notification and reloads page 1 from storage. The text before '@' in to
	 * is used as the notification id, so Integer.parseInt throws NumberFormatException if that
	 * text is not a decimal integer.
	 */
	private void getHistoryMsg(){
		
		if(to!=null&&to.trim().length()>0){
			String touser=to.split("@")[0];
			NotificationManager mNotificationManager = 
					(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(Integer.parseInt(touser)); 
		}
		
		pageNum=2;
		if(OrderinfoList!=null){
			// Removing the list from itself empties it; the old adapter shares this object, so it
			// sees no rows until the new adapter is bound.
			OrderinfoList.removeAll(OrderinfoList);
		}
		OrderinfoList=MessageManager.getInstance(context).getMessageListByFrom(to,1, pageSize);
		if(OrderinfoList!=null){
			
		}
		// When OrderinfoList is null, the adapter keeps its own empty ArrayList.
		mAdapter = new OrderNoticeInfoListAdapter(this,
				OrderinfoList, OrderXListView);
		OrderXListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		if(OrderinfoList.size()>0){
			
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ordernotice_info);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		OrderXListView = (SwipeMenuListView) findViewById(R.id.lv_mylovefinainfolist);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.back_img:// 返回
                finish();
                break;
            default:
                break;
		}
	}

	@Override
	protected void processLogic() {
		// to, toHeadUrl and toNickName are set only when the extra and its user name are non-null;
		// otherwise to stays null and the notification cancels are skipped.
		Friend friend = (Friend) getIntent().getSerializableExtra("friend");
		
		if(friend!=null && friend.getUserName()!=null){
			to = friend.getUserId();
			toHeadUrl=friend.getHeadImg();
			toNickName=friend.getUserName();
		}
		
		back_img.setVisibility(View.VISIBLE);

		engine = Engine.getInstance();
		
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_message_action_jl"); 
		// Paired with unregisterReceiver in onDestroy; the receiver only reacts to this action.
		registerReceiver(mBroadcastReciver, intentFilter);
		
		OrderXListView.setOnSwipeMenuListViewListener(this, 2000);
		// OrderinfoList is still null here, so this adapter starts on its own empty list until
		// getHistoryMsg replaces it.
		mAdapter = new OrderNoticeInfoListAdapter(this, OrderinfoList, OrderXListView);
		OrderXListView.setAdapter(mAdapter);
		getHistoryMsg();
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 删除按钮
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// 80 dp is converted to pixels for the current screen density by dp2px.
				deleteItem.setWidth(dp2px(80));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		OrderXListView.setMenuCreator(creator);
		OrderXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				boolean isOnLongItemClick = false;
				// Position 0 carries no message here: position p maps to list index p - 1, and
				// returning false for row 0 leaves the long press unhandled.
				if(position > 0) {
					IMMessage message=OrderinfoList.get(position - 1);
					showMyDialogOnLongClick(message);
					isOnLongItemClick = true;
				}
				return isOnLongItemClick;
			}
		});
		
		OrderXListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Here the menu position is used as the list index directly, without the offset
				// used by the click handlers.
				if (position >= 0) {
					// delete
					IMMessage message = OrderinfoList.get(position);
					String from = message.getFrom();
					// 将msg_user表中的相关数据删除
					String time = message.getTime();
					MessageManager.getInstance(context).delMsg(
							message.getFrom(), message.getTime());
					// Counts rows up to the first one whose sender and time both match the deleted
					// message. If none match, index2 ends equal to size() and nothing is removed;
					// e.g. a match at the second of three rows gives index2 = 1.
					int index2 = 0;
					for (IMMessage immsg : OrderinfoList) {
						if (!immsg.getFrom().equals(from)
								|| !immsg.getTime().equals(time)) {
							index2 += 1;
						} else {
							break;
						}
					}
					if (OrderinfoList.size() > index2) {
						OrderinfoList.remove(index2);
					}
					// 将会话表中，最新的信息删除
					List<IMMessage> mesageList = MessageManager.getInstance(
							context).getMessageListByFrom(to, 1, 1);

					// The single newest remaining message (page 1, size 1) becomes the
					// conversation entry with this sender's head image and nickname; if none
					// remain, the conversation for this sender is deleted.
					if (mesageList.size() > 0) {
						IMMessage newestMessage = mesageList.get(0);
						if (newestMessage != null) {
							newestMessage.setHeadImg(toHeadUrl);
							newestMessage.setNickName(toNickName);
							ConversationManager.getInstance(context)
									.saveConversion(newestMessage);

						}
					} else {
						ConversationManager.getInstance(context)
								.deleteConversationByFrom(from);
					}

					// Rebuilds the list from storage, so what is shown matches the deletion.
					getHistoryNoticeMsg();
				}
			}
		});
		
		OrderXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position > 0) {
					IMMessage message=OrderinfoList.get(position - 1);
					MessageModel msgModel = Utils.decodeorder(message.getContent());
					String BbsId=msgModel.getBbsId();   //论坛
					String OrderId=msgModel.getOrderId();// 订单
					String taskId=msgModel.getTaskId();// 任务
					String refundId = msgModel.getRefundId();//退款订单
					
					String LockedComment=msgModel.getLockedComment();
					String LockedTime=msgModel.getLockedTime();
					String LockedTips=msgModel.getLockedTips();
					// 拒绝通知
			    	String RefuseReason=msgModel.getRefuseReason();
			    	String isAgree = msgModel.getIsAgree();// 同意通知：1表示同意，0表示拒绝
			    	String dealComment = msgModel.getDealComment();// 同意通知：拒绝理由
					// The checks run in order and the first match wins: isAgree, then any refusal,
					// untraining or refund reason, then a lock time, then order/refund or task
					// navigation. For example, a message with both isAgree and RefuseReason shows
					// the dialog with dealComment.
					if(isAgree != null && isAgree.trim().length() > 0){
			    		// 教练解冻学员账户提现同意或拒绝
			    		showTipRefuseInfoDialog(dealComment,msgModel);
			    	}else if((RefuseReason!=null&&RefuseReason.trim().length()>0) || 
			    			(msgModel.getUntraining() !=null && msgModel.getUntraining().trim().length() >0)
			    			|| (msgModel.getRefundReason() != null && msgModel.getRefundReason().trim().length() > 0)){
			    		// 学员拒绝退款，
			    		// 教练拒绝学员的 预约通知
			    		// 预约失败，拒绝预约请求
			    		showTipRefuseInfoDialog(RefuseReason,msgModel);
			    	}else if(LockedTime!=null&&LockedTime.trim().length()>0){
			    		// 锁定通知，进入锁定页面
			    		Intent intent_lock_info = new Intent(context,
    							LockInfoDetailActivity.class);
			    		intent_lock_info.putExtra("reason", LockedComment);
			    		intent_lock_info.putExtra("lockedTips", LockedTips);
						startActivity(intent_lock_info);
			    	}else{
					 	if ((OrderId != null && OrderId.trim().length() > 0) ||
					 			(refundId != null && refundId.trim().length() > 0)) {
					 		// 如果是订单或是退款订单，进入我的界面
					 		startActivity(new Intent(context,MainActivity.class));
					 		// Order and refund notices open tab 2 and task notices tab 0, through
					 		// the instance returned by MainActivity.getInstance() right after
					 		// startActivity.
					 		MainActivity.getInstance().onTabSelected(2);
					 	}else if (taskId != null && taskId.trim().length() > 0) {
					 		// 如果是任务，进入任务界面
					 		startActivity(new Intent(context,MainActivity.class));
					 		MainActivity.getInstance().onTabSelected(0);
					 	}
			    	}
				}
			}
		});
		
	}

	/**
	 * 拒绝提示信息
	 * @param RefuseInfo
	 */
	private void showTipRefuseInfoDialog(String RefuseInfo,final MessageModel msgModel) {
		// Only one reason dialog is shown at a time; a second tap while it is open does nothing.
		if (dialog != null && dialog.isShowing())
			return;
		
		View ppLayout = LayoutInflater.from(context)
				.inflate(R.layout.layout_withdraw_dialog, null);
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		TextView sureBtn = (TextView) ppLayout.findViewById(R.id.sure);
		TextView title = (TextView) ppLayout.findViewById(R.id.title);
		TextView tvComment = (TextView) ppLayout.findViewById(R.id.tvComment);
		
		// A non-empty refund reason replaces the passed text and hides the title, and untraining
		// "1" replaces it with fixed text. A non-empty isAgree titles the dialog as an agree
		// notice for "1" and a refusal notice otherwise; any other case gets the default
		// refusal-reason title.
		if (msgModel.getRefundReason() != null && msgModel.getRefundReason().trim().length() > 0) {
			// 如果是拒绝退款提示信息
			RefuseInfo = msgModel.getRefundReason();
			title.setVisibility(View.GONE);
		}else if ("1".equals(msgModel.getUntraining())) {
			// 教练拒绝学员的 预约通知（没有在学车请离开）
			RefuseInfo = "没有在学车";
			title.setVisibility(View.GONE);
		}else if (msgModel.getIsAgree() != null && msgModel.getIsAgree().length() > 0) {
			// 教练解冻学员账户提现 同意通知 or 拒绝通知
			title.setVisibility(View.VISIBLE);
			String text1 = "";
			if ("1".equals(msgModel.getIsAgree())) {
				// 同意提现
				text1 = "<font color=\"#4d4f59\">"
						+ "同意通知" +
						"</font>";
			}else{
				text1 = "<font color=\"#4d4f59\">"
						+ "拒绝通知" +
						"</font>";
			}
			title.setText(Html.fromHtml(text1));
		}else{
			title.setVisibility(View.VISIBLE);
			title.setText(Html.fromHtml("<font color=\"#4d4f59\">" + "拒绝理由" + "</font>"));
		}
		
		// The speaker label is studentName when non-empty, otherwise a fixed fallback name,
		// followed by the reason in grey.
		String text2 = 
				"<font color=\"#71bb44\">"
				+ (msgModel.getStudentName() != null && msgModel.getStudentName().length() > 0 ? msgModel.getStudentName() : "嘟嘟客服") 
				+ ":"+ "</font>"
				+ "<font color=\"#4d4f59\">"
				+ RefuseInfo 
				+ "</font>";
		tvComment.setText(Html.fromHtml(text2));
		
		sureBtn.setText("知道了");
		sureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					// Any isAgree other than exactly "0" navigates to tab 2, including null, so
					// refusal-reason dialogs also open that tab when confirmed.
					if(!"0".equals(msgModel.getIsAgree())){
						// 教练解冻学员账户提现 同意通知 ，跳转到我的界面
						startActivity(new Intent(context,MainActivity.class));
				 		MainActivity.getInstance().onTabSelected(2);
					}
					dialog.dismiss();
				}
			}
		});
		
	}

	
	private int dp2px(int dp) {
	  // For example, 80 dp at a density of 2.0 gives 160 px; the cast truncates any fraction.
	  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Runs the same steps as getHistoryMsg; the swipe-menu delete path calls it to reload page 1
	 * after removing a row.
	 */
	private void getHistoryNoticeMsg(){
		
		if(to!=null&&to.trim().length()>0){
			String touser=to.split("@")[0];
			NotificationManager mNotificationManager = 
					(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(Integer.parseInt(touser)); 
		}
		
		pageNum=2;
		if(OrderinfoList!=null){
			OrderinfoList.removeAll(OrderinfoList);
		}
		OrderinfoList=MessageManager.getInstance(context).getMessageListByFrom(to,1, pageSize);
		if(OrderinfoList!=null){
			
		}
		mAdapter = new OrderNoticeInfoListAdapter(this,
				OrderinfoList, OrderXListView);
		OrderXListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		if(OrderinfoList.size()>0){
			
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in processLogic.
		unregisterReceiver(mBroadcastReciver);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}
	@Override
	public void onRefresh() {
		// Waits 1000 ms, then reloads page 1 on mHandler's thread and stops the pull-to-refresh
		// indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getHistoryMsg();
				OrderXListView.setRefreshTime("刚刚更新");
				OrderXListView.stopRefresh();
			}
		}, 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 点击通知跳转到此界面，进行清除通知
		if(to!=null&&to.trim().length()>0){
			// Unlike getHistoryMsg, the whole of to is parsed here, so this requires to to be a
			// decimal integer with no '@' part.
			nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(Integer.parseInt(to)); // 取消指定通知
		}
		
		// ////如果置顶，进入当前界面取消置顶（把status状态置为0）////////
		NoticeManager.getInstance(this).updateStatusByFrom(to, 0);
	}

	/**
	 * Binds message rows to the list view. It holds the passed list by reference, so changes made
	 * to OrderinfoList show up after notifyDataSetChanged.
	 */
	class OrderNoticeInfoListAdapter extends BaseAdapter implements GlobalConstant {
		OrderNoticeInfoActivity mContext;
		LayoutInflater mInflater;
		List<IMMessage> InfoList =new ArrayList<IMMessage>();;
		Engine engine;
		ImageLoader imageLoader;

		private SwipeMenuListView adapterList;

		/**
		 * 初始化OrderNoticeInfoListAdapter
		 * 
		 * @param context上下文
		 * @param InfoList通知列表
		 * @param adapterList列表控件
		 */
		public OrderNoticeInfoListAdapter(OrderNoticeInfoActivity context, List<IMMessage> InfoList,SwipeMenuListView adapterList) {
			super();
			this.mContext = context;
			if (InfoList != null)
				this.InfoList = InfoList;
			this.adapterList = adapterList;

			engine = Engine.getInstance();
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return InfoList.size();
		}

		@Override
		public IMMessage getItem(int position) {
			return InfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 刷新列表
		 * 
		 */
		public void refreshList() {
			notifyDataSetChanged();
			// Scrolls to the last row; with an empty list this passes -1.
			adapterList.setSelection(InfoList.size()-1);
		}

		/**
		 * add data sources
		 * 
		 * @param beans
		 *            messages to append
		 */
		public void addMoreData(List<IMMessage> beans) {
			InfoList.addAll(beans);
			notifyDataSetChanged();
		}

		/**
		 * del data sources
		 * 
		 * @param beans
		 *            message to remove
		 */
		public void delData(IMMessage beans) {
			InfoList.remove(beans);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row through its ViewHolder tag, inflating and caching the child
			// views only for new rows, and decodes the message content again on every call.
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.layout_ordernoticeinfo_item, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
				holder.tvIntro = (TextView) convertView.findViewById(R.id.tvIntroduce);
				holder.tvLoveFinaDate = (TextView) convertView.findViewById(R.id.tvLoveFinaDate);
				holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_Item);
				holder.tvLoveFinancTitle=(ImageView)convertView.findViewById(R.id.tvLoveFinancTitle);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			IMMessage message = InfoList.get(position);
			MessageModel msgModel = Utils.decodeorder(message.getContent());
			// Only incoming messages that have an id carry it into the decoded model.
			if(message.getMsgType()==Constant.INCOMING && message.getId()!=null){
				msgModel.setMsgId(message.getId());
			}
			
			// Position, direction and read flag are copied onto the decoded model, which is local
			// to this call.
			msgModel.setPostion(position);
			msgModel.setMsgType(message.getMsgType());
			msgModel.setIsRead(message.getIsRead());
			// 设置昵称颜色
			if (msgModel.getNickName() != null && msgModel.getNickName().indexOf("系统") >= 0) {
				holder.tvName.setTextColor(Color.parseColor("#71bb44"));
			} else {
				holder.tvName.setTextColor(Color.parseColor("#77858d"));
			}

			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvIntro.setVisibility(View.VISIBLE);
			
			holder.tvLoveFinancTitle.setVisibility(View.VISIBLE);
			holder.tvName.setText(msgModel.getNickName());
			holder.tvIntro.setText(msgModel.getMsg());
			// 显示缩略图
			imageLoader.displayImage(msgModel.getThumbUrl(), holder.ivHead);

			// Clears any background left on a recycled row before the time is set.
			holder.tvLoveFinaDate.setBackgroundDrawable(null);
			String sentTime = "";
			if (msgModel.getCreateTime() != null && msgModel.getCreateTime().length() > 0) {
				// createTime must be a decimal integer string; other text makes Integer.parseInt
				// throw NumberFormatException.
				sentTime = JsonUtil.getImMessageSendTime(Integer.parseInt(msgModel.getCreateTime()));
			}

			holder.tvLoveFinaDate.setText(sentTime);

			return convertView;
		}

		class HandleFriendsClickListener implements View.OnClickListener {

		
			@Override
			public void onClick(View arg0) {
			}

		}

		class ViewHolder {
			ImageView ivHead;
			TextView tvName;
			TextView tvIntro;
			TextView tvLoveFinaDate;
			RelativeLayout rlItem;
			ImageView tvLoveFinancTitle;
		}
	}

	/**
	 * Compares the sender text before '@' with to, e.g. "123@host" gives "123"; message and its
	 * sender must be non-null.
	 */
	protected boolean isCurrentUser(IMMessage message) {
		String userName=message.getFrom().split("@")[0];
		return userName.equals(to);
	}
	

	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("new_message_action_jl".equals(action)) {
				IMMessage message=(IMMessage) intent.getSerializableExtra("new_message");
				// Only messages from the open sender reload the list and reset that sender's
				// status to 0.
				if(isCurrentUser(message)){
					getHistoryMsg();
					NoticeManager.getInstance(OrderNoticeInfoActivity.this).updateStatusByFrom(to, 0);
				}
			}
		}
	}
	// 通知的自定义长按事件
			private void showMyDialogOnLongClick(final IMMessage message) {
				// Builds a delete-only menu: the custom layout is set on the window after show(),
				// and only tv_content3 stays visible.
				final AlertDialog dlg = new AlertDialog.Builder(context).create();
				dlg.show();
				Window window = dlg.getWindow();
				final MessageModel msgModel = Utils.decode(message.getContent());
				window.setContentView(R.layout.alertdialogonclick);
				window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);

				TextView tv_title=(TextView)window.findViewById(R.id.tv_title);
				tv_title.setText(R.string.prompt);
				tv_title.setVisibility(View.GONE);
				
				TextView tv_content1 = (TextView) window
						.findViewById(R.id.tv_content1);
				tv_content1.setVisibility(View.GONE);
				final TextView tv_content2 = (TextView) window
						.findViewById(R.id.tv_content2);
				tv_content2.setVisibility(View.GONE);
				final TextView tv_content3 = (TextView) window
						.findViewById(R.id.tv_content3);
				tv_content3.setVisibility(View.VISIBLE);
				tv_content3.setText(R.string.del);
				tv_content3.setTag(msgModel);
		
				tv_content3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// delete
						String from = message.getFrom();
						// 将msg_user表中的相关数据删除
						String time = message.getTime();
						MessageManager.getInstance(context).delMsg(
								message.getFrom(), message.getTime());
						// Same first-match search as the swipe-menu path: if no row matches both
						// sender and time, index equals size() and nothing is removed.
						int index = 0;
						for (IMMessage immsg : OrderinfoList) {
							if (!immsg.getFrom().equals(from)
									|| !immsg.getTime().equals(time)) {
								index += 1;
							} else {
								break;
							}
						}
						if (OrderinfoList.size() > index) {
							OrderinfoList.remove(index);
						}
						// 将会话表中，最新的信息删除
						List<IMMessage> mesageList = MessageManager
								.getInstance(context).getMessageListByFrom(
										to, 1, 1);

						// Same conversation update as the swipe path: keep the newest remaining
						// message, or delete the entry when none remain.
						if (mesageList.size() > 0) {
							IMMessage newestMessage = mesageList.get(0);
							if (newestMessage != null) {
								newestMessage.setHeadImg(toHeadUrl);
								newestMessage.setNickName(toNickName);
								ConversationManager.getInstance(context)
										.saveConversion(newestMessage);

							}
						} else {
							ConversationManager.getInstance(context)
									.deleteConversationByFrom(from);
						}

						// Reloads page 1 from storage, then closes the dialog.
						getHistoryMsg();
						dlg.cancel();

					}
				});

			}

}
