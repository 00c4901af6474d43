/*
 * Background service that keeps one XMPP session alive through SmackImpl and turns incoming
 * messages into status-bar notifications. Logins run on a separate thread from credentials stored
 * in the "user_info" preferences. Results are posted back to the main thread, where
 * mConnectedState and the registered IConnectionStatusCallback are updated. Failed or lost
 * connections are retried by an AlarmManager broadcast caught by ReconnectAlarmReceiver, with a
 * delay that doubles from 3 up to 10 seconds. A 30-second pushRunnable loop and
 * MainBroadcastReceiver's connectivity events both feed onNetChange, and bound clients reach the
 * instance through MainBinder.
 */
package com.alroren.trainer.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.ChatActivity;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.activity.OrderNoticeInfoActivity;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.receiver.MainBroadcastReceiver;
import com.alroren.trainer.smack.SmackImpl;
import com.alroren.trainer.utils.NetUtil;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.utils.Utils;
import com.alroren.trainer.vo.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维持 xmpp 连接并显示消息通知的后台服务
 */
public class MainService extends Service implements GlobalConstant,MainBroadcastReceiver.EventHandler{

    /**
     * Message code that conflictOnBackgroud sends to mHandler to close the main activity.
     */
    private static final int RESTARTWHENCLICK = 100;
	/** 登陆状态回调接口 */
	private IConnectionStatusCallback mConnectionStatusCallback;
	/** 用于通知的 NotificationManager */
	public static NotificationManager mNotificationManager;
	/** 用于 NotificationManager 互动 */
	private Notification mNotification;
	/** 用于 NotificationManager 互动 */
	private Intent mNotificationIntent;
	/**
	 * Per-sender notification count, keyed by sender id; setNotification increments it and shows
	 * it as the badge number.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
	/**
	 * Both handlers are created with the service on the main thread, so runnables posted to them
	 * run there.
	 */
	private Handler mMainHandler = new Handler();
	private Handler reconnHandler = new Handler();
	/** 最近一次通知的 id */
	private int notifyId;
	/** xmpp 连接对象 */
	private SmackImpl mSmackable;
	/** 显示通知时保持唤醒 */
	protected PowerManager.WakeLock mWakeLock;
	/** 未连接状态 */
	public static final int DISCONNECTED = -1;
	/** 已连接状态 */
	public static final int CONNECTED = 0;
	/** 连接中状态 */
	public static final int CONNECTING = 1;
	// 登陆失败
	public static final String LOGIN_FAILED = "login failed";
	// 网络错误
	public static final String NETWORK_ERROR = "network error";
	// ping 超时
	public static final String PONG_TIMEOUT = "pong timeout";
	// 登出
	public static final String LOGOUT = "logout";
	/**
	 * Changed only by connectionScuessed and connectionFailed; ReconnectAlarmReceiver retries only
	 * while it is DISCONNECTED.
	 */
	private int mConnectedState = DISCONNECTED;
	/**
	 * Non-null while a login thread runs; doLogin refuses to start a second one until the thread's
	 * finally block clears it.
	 */
	private Thread mConnectingThread;
	private static final int RECONNECT_AFTER = 3;
	private static final int RECONNECT_MAXIMUM = 10;
	/**
	 * Seconds until the next reconnect alarm. connectionFailed uses it and then doubles it, capped
	 * at RECONNECT_MAXIMUM: 3, 6, then 12 capped to 10, and 10 from then on. connectionScuessed
	 * resets it to 3.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;

	private static final String RECONNECT_ALARM = "com.alroren.trainer.RECONNECT_ALARM";
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	/**
	 * Built in onCreate with FLAG_UPDATE_CURRENT; the same PendingIntent is used to set and to
	 * cancel the alarm, so at most one reconnect alarm is pending.
	 */
	private PendingIntent mPAlarmIntent;
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();

	private IBinder mBinder = new MainBinder();
	
	
	private ActivityManager mActivityManager;

	/** 是否是首次登陆 */
	private boolean mIsFirstLoginAction;

	/**
	 * Only one callback is held; a new registration replaces the previous one.
	 */
	public void registerConnectionStatusCallback(
			IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again.
		return true;
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With auto-login on and no session, logs in from stored credentials when both are
		// non-empty, and starts the 30-second check loop. With a session already authenticated, it
		// only pings the server.
		if (Engine.getInstance().isAutoLogin(this) && !isAuthenticated()) {
			String account = PreferenceUtil.getPrefString(MainService.this,
					"user_info", Context.MODE_PRIVATE, "user_id", null);
			String password = PreferenceUtil.getPrefString(MainService.this,
					"user_info", Context.MODE_PRIVATE, "user_pwd", null);
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				doLogin(account, password);
			}
			reconnHandler.postDelayed(pushRunnable, 30000);
		} else if (Engine.getInstance().isAutoLogin(this)
				&& isAuthenticated() && mSmackable != null) {
			mSmackable.sendSvrPing();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public boolean isAppOnForeground() {
		// Compares the package of the top activity in the most recent task with this app's
		// package.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager
				.getRunningTasks(1);
		if (runningTaskInfos.size() > 0
				&& TextUtils.equals(getPackageName(),
						runningTaskInfos.get(0).topActivity.getPackageName())) {
			return true;
		}
		return false;
	}

	public void disconnXmpp() {
		if(mSmackable!=null){
			mSmackable.logout();
		}
	}

	public boolean isChatActivityOnForeground() {
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager
				.getRunningTasks(1);
		// True only when the top activity of the most recent task is exactly ChatActivity.
		if (runningTaskInfos.size() > 0
				&& TextUtils.equals(ChatActivity.class.getName(),
						runningTaskInfos.get(0).topActivity.getClassName())) {
			return true;
		}
		return false;
	}
	
	public boolean isAuthenticated() {
		// False until a login attempt has created mSmackable.
		return mSmackable != null ? mSmackable.isAuthenticated() : false;
	}
    /**
     * Called by pushRunnable every 30 seconds.
     */
	public void doReconn(){
    	// Acts only when auto-login is on and the session is not authenticated. onNetChange then
    	// reports a network error, or schedules a reconnect alarm.
    	if(Engine.getInstance().isAutoLogin(this)&&!isAuthenticated()){
    		onNetChange();
    	}
    }
  Runnable pushRunnable =new Runnable() {
		
		
		@Override
		public void run() {
			// Locks the runnable itself, then re-posts it; the loop continues until onDestroy
			// removes its callbacks.
			synchronized (this) {
				doReconn();
				reconnHandler.postDelayed (pushRunnable,  30000);
			}
		
		}
  };
  public void sendMessage(org.jivesoftware.smack.packet.Message message) {
		// Without a connection object the message is dropped silently.
		if (mSmackable != null) {
			mSmackable.sendMessage(message);
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MainService", "MainService start...");
		// Partial wake lock held by notifyClient while it builds and posts a notification.
		mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "trainer");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Registers for connectivity events from MainBroadcastReceiver. The alarm intent and
		// receiver below must exist before onNetChange or connectionFailed run, because both use
		// mPAlarmIntent.
		MainBroadcastReceiver.mListeners.add(this);
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
	}

	@Override
	public void onDestroy() {
		Log.d("MainService", "MainService end...");
		// Undoes onCreate: stops network events, the check loop, any pending alarm and the alarm
		// receiver.
		MainBroadcastReceiver.mListeners.remove(this);
		reconnHandler.removeCallbacks(pushRunnable);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(mPAlarmIntent);
		unregisterReceiver(mAlarmReceiver);
		mNotificationManager.cancel(notifyId);
		// logout ends any login thread and the session, and through connectionFailed(LOGOUT)
		// cancels the alarm again.
		logout();
		mWakeLock = null;
		super.onDestroy();
	}

	public void doLogin(final String account, final String password) {
		// Without a network the failure is reported at once on the caller's thread, and
		// connectionFailed then cancels the alarm instead of scheduling one.
		if(!NetUtil.hasNetwork(MainService.this)){
			connectionFailed(MainService.NETWORK_ERROR);
			return;
		}
		if (mConnectingThread != null) {
			Log.d("MainService", "a connection is still goign on!");
			return;
		}
		mConnectingThread = new Thread() {
			public void run() {
				try {
					// Each attempt replaces mSmackable with a new SmackImpl, so isAuthenticated
					// reflects the newest attempt.
					mSmackable = new SmackImpl(MainService.this);
					Log.d("MainService", "username:" + account);
					if (mSmackable.login(account, password)) {
						// Outcomes are posted to the main thread so that state and callback
						// changes happen there.
						postConnectionScuessed();
						if (mSmackable != null) {
							mSmackable.sendSvrPing();
						}
						Log.d("MainService", "login successful!");
					} else {
						postConnectionFailed(LOGIN_FAILED);
						Log.d("MainService", "login failed!");
					}
				} catch (Exception e) {
					// The reason combines the exception message with its cause's message; it may
					// be null, which is still passed on as the failure reason.
					String message = e.getLocalizedMessage();
					if (e.getCause() != null)
						message += "\n" + e.getCause().getLocalizedMessage();
					if (message != null) {
						Log.d("MainService", message);
					}
					postConnectionFailed(message);
				} finally {
					// Clearing the field lets the next doLogin start a new thread.
					if (mConnectingThread != null) {
						synchronized (mConnectingThread) {
							mConnectingThread = null;
						}
					}
				}
			}
		};
		mConnectingThread.start();
	}
	
	public boolean logout() {
		boolean isLogout = false;
		if (mConnectingThread != null) {
			// Interrupts a running login and waits up to 50 ms for it. The field is cleared
			// whether or not the thread has ended.
			synchronized (mConnectingThread) {
				try {
					mConnectingThread.interrupt();
					mConnectingThread.join(50);
				} catch (InterruptedException e) {
					Log.e("MainService", "doDisconnect: failed catching connecting thread");
				} finally {
					mConnectingThread = null;
				}
			}
		}
		if (mSmackable != null) {
			isLogout = mSmackable.logout();
		}
		// Reporting LOGOUT marks the service disconnected and cancels the reconnect alarm without
		// notifying the callback. The return value is the SmackImpl result, or false when no
		// connection existed.
		connectionFailed(LOGOUT);
		return isLogout;
	}
	/**
	 * 接收到新消息后，发送通知
	 * 
	 * @param from
	 *            来源
	 * @param message
	 *            所发送的消息
	 */
	public void newMessage(final String from,final String nickName,final String headUrl, final String message,final int type) {
		// Runs on the main thread and does nothing while ChatActivity is in front. For type 1 from
		// sender "10001" or "10000" the notification opens the order-notice screen; every other
		// case opens the chat notification. Exceptions, such as a non-numeric sender id, are only
		// printed.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isChatActivityOnForeground()) {
						switch (type) {
						case 1:
							if("10001".equals(from)||("10000".equals(from))){
								notifyClient(from, nickName,headUrl,message,4);
							}else{
								notifyClient(from, nickName,headUrl,message);
							}
							break;
						default:
							notifyClient(from, nickName,headUrl,message);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 接收到新消息后，发送通知
	 * 
	 * @param from
	 *            来源
	 * @param message
	 *            所发送的消息
	 */
	public void newMessage(final String from,final String nickName,final String headUrl, final String message) {
		// Same routing as the type 1 case of the overload above.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isChatActivityOnForeground()) {
						if("10001".equals(from)||("10000".equals(from))){
							notifyClient(from, nickName,headUrl,message,4);
						}else{
							notifyClient(from, nickName,headUrl,message);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void setNotiType(int iconId, String contentTitle,
            String contentText, Class activity, int notifacationId) {
        // Opens the given activity as a launcher entry in a new task, resetting that task if
        // needed.
        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notifyIntent.setClass(this, activity);

        PendingIntent appIntent = PendingIntent.getActivity(this, 0,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        myNoti.icon = R.drawable.ic_launcher;
        myNoti.tickerText = contentTitle;
        boolean sPNotice = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
				"checked_notice", true);
        // Posts nothing when the "checked_notice" preference is false; it defaults to true. Sound
        // defaults to on and vibration to off.
        if(sPNotice){
        	boolean tagSound = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
    				"checked_sound", true);
    		boolean tagVibrate = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
    				"checked_vibrate", false);
    		if(tagSound){
    			myNoti.defaults = Notification.DEFAULT_SOUND;
    		}
    		if(tagVibrate){
    			// Vibration pattern in milliseconds: wait 0, vibrate 200, pause 100, vibrate 200.
    			myNoti.vibrate = new long[] { 0, 200, 100, 200 };
    		}
            myNoti.setLatestEventInfo(this, contentTitle, contentText, appIntent);
            mNotificationManager.notify(notifacationId, myNoti);
        }
    }

	/**
	 * 显示通知栏
	 * 
	 * @param from
	 * @param message
	 */
	protected void notifyClient(String from,String nickName,String headUrl,String message) {
		// The wake lock keeps the CPU awake until the notification is posted.
		mWakeLock.acquire();
		mNotificationIntent = new Intent(this, ChatActivity.class);
		setNotification(from,nickName,headUrl,Utils.decodeText(message));
		// The sender id is used as the notification id, so a newer notification from the same
		// sender replaces the older one. The id must be a decimal int, or parseInt throws
		// NumberFormatException.
		notifyId = Integer.parseInt(from);
		mNotificationManager.notify(notifyId, mNotification);
		mWakeLock.release();
	}
	/**
	 * 显示通知栏
	 * 
	 * @param from
	 * @param message
	 * @param intcount 显示intent选择
	 */
	protected void notifyClient(String from,String nickName,String headUrl,String message,int intcount) {
		mWakeLock.acquire();
		// Both branches choose OrderNoticeInfoActivity, so intcount does not change the target.
		switch (intcount) {
		// Sender "10001" or "10000" reaches this case through newMessage.
		case 4:
			mNotificationIntent = new Intent(this, OrderNoticeInfoActivity.class);
			break;
		default:
			mNotificationIntent = new Intent(this, OrderNoticeInfoActivity.class);
			break;
		}
		setNotification(from,nickName,headUrl,Utils.decodeText(message));
		notifyId = Integer.parseInt(from);
		mNotificationManager.notify(notifyId, mNotification);
		mWakeLock.release();
	}

	/**
	 * 设置通知相关
	 * 
	 * @param from
	 * @param message
	 */
	private void setNotification(String from,String nickName,String headUrl, String message) {
		String title=nickName;
		// Builds the ticker summary. limit starts as the index of the first newline, and becomes
		// 20 when it exceeds 20 or the message is longer than 20. For example, "hi\nthere" gives
		// limit 2 and "hi...", a 30-character single line gives its first 20 characters plus
		// "...", and "hello" gives limit 0 and stays whole.
		int newline = message.indexOf('\n');
		int limit = 0;
		String messageSummary = Utils.decodeText(message);
		if(newline >= 0)
		{
			limit = newline;
		}
		if (limit > 20 || message.length() > 20) {
			limit = 20;
		}
		if (limit > 0) {
			messageSummary = new StringBuilder().append(message.substring(0, limit)).append("...").toString();
		}
		
		int mNotificationCounter = 0;
		if (mNotificationCount.containsKey(from))
			mNotificationCounter = mNotificationCount.get(from);
		mNotificationCounter++;
		mNotificationCount.put(from, mNotificationCounter);

		// Ticker is the nickname, or "null" when it is null, then a full-width colon and the
		// summary.
		final String ticker = new StringBuilder(String.valueOf(title)).append("：").append(messageSummary).toString();

		mNotification = new Notification(R.drawable.ic_launcher, ticker,System.currentTimeMillis());
		Friend friend=new Friend();
		friend.setUserId(from);
		friend.setUserName(nickName);
		friend.setHeadImg(headUrl);
		// The Friend extra carries the sender's id, name and head image to the opened activity.
		mNotificationIntent.putExtra("friend",friend);
		
		// CLEAR_TOP brings an existing instance of the target activity to the top instead of
		// stacking a new one above it.
		mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The sender's id is the request code, as it is the notification id, so each sender's
		// notification opens its own chat.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(from), mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The expanded notification shows the full message, while the ticker shows the summary.
		mNotification.setLatestEventInfo(this, title, message, pendingIntent);
		// The badge number appears only from a sender's second notification onward.
		if (mNotificationCounter > 1)
			mNotification.number = mNotificationCounter;

		boolean tagSound = PreferenceUtil.getPrefBoolean(MainService.this,
				"switch", Context.MODE_PRIVATE, "checked_sound", true);
		boolean tagVibrate = PreferenceUtil.getPrefBoolean(MainService.this,
				"switch", Context.MODE_PRIVATE, "checked_vibrate", false);
		if(tagSound){
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		if(tagVibrate){
			mNotification.vibrate = new long[] { 0, 200, 100, 200 };
		}
		// OR keeps the flags already set; auto-cancel removes the notification when it is tapped.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}
	
	public class MainBinder extends Binder {
		/**
		 * Callers bound in the same process cast the IBinder from onBind to this class to call the
		 * service directly.
		 */
		public MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public void onNetChange() {
		// Without a network it drops the session's listeners and reports NETWORK_ERROR, which
		// cancels any pending alarm. When authenticated it re-registers the listeners. Otherwise
		// it schedules one alarm after the current delay, without doubling it.
		if(!NetUtil.hasNetwork(MainService.this)){
			if(mSmackable != null)
				mSmackable.unregisterAllListener();
			connectionFailed(MainService.NETWORK_ERROR);
			return;
		}
		if(isAuthenticated()){
			mSmackable.unregisterAllListener();
			mSmackable.registerAllListener();
		}else{
			Log.d("MainService",
					"connectionFailed(): reconnect in " + mReconnectTimeout
							+ "s");
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()
					+ mReconnectTimeout * 1000,
					mPAlarmIntent);
		}
	}
	
	private void postConnectionScuessed() {
		// Called from the login thread; the state change and callback run on the main thread.
		mMainHandler.post(new Runnable() {
			public void run() {
				connectionScuessed();
			}
		});
	}

	private void connectionScuessed() {
		mConnectedState = CONNECTED;
		// A successful login resets the backoff, so the next failure retries after 3 seconds.
		mReconnectTimeout = RECONNECT_AFTER;
		if (mConnectionStatusCallback != null) {
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState,
					"");
		}
	}

	public void postConnectionFailed(final String reason) {
		// Posting keeps connectionFailed on the main thread when it is called from the login
		// thread.
		mMainHandler.post(new Runnable() {
			public void run() {
				connectionFailed(reason);
			}
		});
	}

	private void connectionFailed(String reason) {
		Log.d("MainService", "connectionFailed: " + reason);
		mConnectedState = DISCONNECTED;
		// A logout cancels the alarm and skips both the callback and any retry.
		if (TextUtils.equals(reason, LOGOUT)) {
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(mPAlarmIntent);
		} else {
			if (mConnectionStatusCallback != null) {
				mConnectionStatusCallback.connectionStatusChanged(
						mConnectedState, reason);
				if (mIsFirstLoginAction) {
					// 首次登陆时不在这里安排重连
					return;
				}
			}
			// when network error, alarmmanager do not repeat
			 if (!NetUtil.hasNetwork(MainService.this)) {
			 ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(mPAlarmIntent);
			 return;
			 }
			String account = PreferenceUtil.getPrefString(MainService.this,"user_info", Context.MODE_PRIVATE, "user_id", null);
			String password = PreferenceUtil.getPrefString(MainService.this,"user_info", Context.MODE_PRIVATE, "user_pwd", null);
			// Without stored credentials no retry is scheduled.
			if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
				Log.d("MainService", "account = null || password = null");
				return;
			}
			Log.d("MainService","connectionFailed(): reconnect in " + mReconnectTimeout+ "s");
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mReconnectTimeout * 1000,mPAlarmIntent);
			// Doubles after scheduling, so failures are retried after 3, 6, 10, 10 ... seconds.
			mReconnectTimeout = mReconnectTimeout * 2;
			if (mReconnectTimeout > RECONNECT_MAXIMUM) {
				mReconnectTimeout = RECONNECT_MAXIMUM;
			}
		}		
	}

	private void setNotiType(int iconId, String contentTitle,
            String contentText, Class activity, String from) {
        // Always posts under id 0 with sound, and opens MainActivity when tapped.
        // conflictOnBackgroud reaches this overload because it passes a String.
        Intent notifyIntent = new Intent(this, MainActivity.class);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
                notifyIntent, 0);
        /** 通知属性的设定* */
        Notification myNoti = new Notification();
        myNoti.icon = R.drawable.ic_launcher; //通知显示的图示
        myNoti.tickerText = contentTitle; //通知在状态栏显示的文字
        myNoti.defaults = Notification.DEFAULT_SOUND;  //使用系统提供的声音
        myNoti.setLatestEventInfo(this, contentTitle, contentText, pendIntent);
        /** 送出通知 **/
        mNotificationManager.notify(0, myNoti);
    }

	/**
     * Receives the reconnect alarm and retries the login.
     */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			Log.d("MainService", "Alarm received.");
			// A login that succeeded, or a state other than DISCONNECTED, makes the alarm a no-op.
			if (mConnectedState != DISCONNECTED) {
				Log.d("MainService",
						"Reconnect attempt aborted: we are connected again!");
				return;
			}
			String account = PreferenceUtil.getPrefString(MainService.this,
					"user_info", Context.MODE_PRIVATE, "user_id", null);
			String password = PreferenceUtil.getPrefString(MainService.this,
					"user_info", Context.MODE_PRIVATE, "user_pwd", null);
			if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
				Log.d("MainService", "account = null || password = null");
				return;
			}
			doLogin(account, password);
			// The broadcast is sent as soon as the login thread starts, before the login finishes.
			sendBroadcast(new Intent("refresh_contacts"));
		}
	};
	/*
	 * 重复登录
	 */
    public void conflictOnBackgroud() {
        // Posts the close request to mHandler, which handles it later on the main thread, then
        // clears the three manager singletons.
        mHandler.obtainMessage(RESTARTWHENCLICK, null).sendToTarget();
        MessageManager.messageManager=null;
        NoticeManager.noticeManager=null;
        ConversationManager.conversationManager=null;
        Engine engine = Engine.getInstance();
        String userId = null;
        if(engine != null)
        {
        	userId = engine.getUserId(this);
        	// Reads the user id before exitLogin, so the warning can still name the account.
        	engine.exitLogin(this);
        }
        // logout cancels the reconnect alarm, so no automatic relogin follows.
        this.logout();
        String warnMessage = "您的嘟嘟驾到账号:";
        if(userId != null)
        {
        	warnMessage += userId;
        }
        warnMessage += "在别处登录，如果不是您自己登录，请重新登录找回密码，或联系客服";
        this.setNotiType(R.drawable.ic_launcher, "系统消息", warnMessage, MainActivity.class, userId);

    }
 // handler，供消息提示用
    Handler mHandler = new Handler() {
        // Asks the current MainActivity, if one exists, to exit without restarting.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (RESTARTWHENCLICK) {
            case RESTARTWHENCLICK:
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().exitWithoutRestart(false,MainActivity.getInstance());
                }
                break;
            }
        }
    };

}
