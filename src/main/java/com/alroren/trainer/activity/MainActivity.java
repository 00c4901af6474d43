/*
 * Hosts the app's main screen. A bottom bar with four tabs swaps four fragments in one container,
 * and the title bar's text and buttons change for each tab. Creation starts the background
 * service, sends a delayed app-start report, picks a city with a fixed fallback, and starts
 * periodic location updates. It also registers a receiver that turns tab badges on and off from
 * broadcasts. The selected tab index survives recreation through saved state and is reapplied on
 * every resume. Other code reaches the live screen through a static instance, and can force a
 * logout that stops the service, clears notifications and badges, and relaunches the app.
 */
package com.alroren.trainer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alroren.trainer.Engine;
import com.alroren.trainer.MyApplication;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.fragment.ChatListFragment;
import com.alroren.trainer.fragment.HomeFragment;
import com.alroren.trainer.fragment.MeFragment;
import com.alroren.trainer.fragment.MyLearnerFragment;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.service.MainService;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.NetUtil;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.utils.StringUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.view.MyTabWidget;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;

import java.io.File;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener,GlobalConstant,
		android.view.View.OnClickListener {
	/**
	 * Set in init and never cleared, so getInstance returns null until the first onCreate has run
	 * init; the receiver and clearUnReadMsg reach the tab widget through it.
	 */
	private static MainActivity instance;
	public static final int REQUSET = 1;
	/**
	 * Tab shown by onResume; only onTabSelected and onRestoreInstanceState change it.
	 */
	private int mIndex = Constant.defaultIndex;
	private FragmentManager mFragmentManager;
	/**
	 * The four tab fragments are created on first selection and kept afterwards; hideFragments
	 * treats null as "never added to the container".
	 */
	private HomeFragment mHomeFragment; // 抢单
	private ChatListFragment mChatListFragment; // 消息
	private MyLearnerFragment mContactsFragment; // 我的学员
	private MeFragment mMeFragment;
	public MyTabWidget mTabWidget;
	private LinearLayout ll_notice;
	private LinearLayout login_register;
	private TextView login_txt;
	public CircularImage user_img;
	public ImageView iv_set;
	public ImageView iv_edit;
	public ImageView badge_setting;
	private RelativeLayout ll_public;
	private LinearLayout ll_follow;// 关注
	private Dialog dialog;
	/**
	 * Static flag read by setTitleBarWhetherVisible: the settings badge is made visible only while
	 * this is true.
	 */
	public static boolean hasNewPublish = false;
	private TextView titleView;
	/**
	 * Login flag read once in onCreate with an empty default; testLogin only tells empty from
	 * non-empty.
	 */
	private String isLogin;
	private LinearLayout llRelease;
	private String log;
	private NotificationManager notiManager;

	private TextView tvTitle;
	private TextView tvTitleLeft;
	private TextView tvTitleRight;
	private ImageView city_icon;
	private String downloadUrl;
	private TextView tvNewVersion;
	private String uri;
	private ImageView ivTipsCircle;
	

	private TelephonyManager mTelephonyMgr;
	/**
	 * Read once in onCreate and sent with both the start and the finish reports; it may be null.
	 */
	private String imsi;
	Engine engine;

	/**
	 * Created on the main thread, so the delayed start report is posted back to the main thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Prefers external storage: with an SD path such as "/sdcard" it creates
	 * "/sdcard/trainer/Cache/", otherwise the same folders under the app's internal cache
	 * directory. The mkdirs result is ignored, so an existing folder and a failure both pass
	 * silently.
	 */
	static void buildCachePath(Activity aty) {
		String sdpath = CommUtil.getSDPath();
		String path = "";
		if (StringUtil.isNotEmpty(sdpath)) {
			path = sdpath + "/trainer/Cache/";
		} else {
			path = aty.getCacheDir() + "/trainer/Cache/";
		}
		File dirp = new File(path);
		dirp.mkdirs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ShareSDK.initSDK(this);
		this.engine = Engine.getInstance();
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		this.notiManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		isLogin = PreferenceUtil.getPrefString(this,
				"user_info", MODE_PRIVATE, "is_login", "");
		// The service is started with the login action every time this activity is created.
		Intent mService = new Intent(this, MainService.class);
		mService.setAction("trainer.LOGIN");
		this.startService(mService);

		this.imsi = mTelephonyMgr.getSubscriberId();

		// 延迟上报应用启动
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new MyAppStartAsynic().execute();
			}
		}, 3000);

		// Only a null city falls back to the default; an empty stored string is kept as it is.
		MyApplication.locatedCity = engine.getLocationCity(MainActivity.this);
		if (MyApplication.locatedCity == null) {
			MyApplication.locatedCity = "广州";
		}

		// init must run before initEvents and before the badge code below, because both use the
		// views and tab widget that init looks up.
		this.init();
		this.initEvents();
		getLocation();
		
		// Tab 1 is the messages tab: the count and badge are shown only for a count above zero,
		// otherwise the badge is hidden.
		int unReadNoticeCount = NoticeManager.getInstance(MainActivity.this).getUnReadNoticeCount();
		if (unReadNoticeCount > 0) {
			// 设置tab消息数
			mTabWidget.setUnreadchatinfocount(unReadNoticeCount);
			mTabWidget.setIndicateDisplay(MainActivity.this, 1, true);
		}else{
			mTabWidget.setIndicateDisplay(MainActivity.this, 1,false);
		}
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		mBroadcastReciver = new DisplayUnreadTagBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.REFRESH_READTASK);
		intentFilter.addAction(Constant.CLEAR_READTASK);
		intentFilter.addAction(Constant.REFRESH_TRAINERORDER);
		intentFilter.addAction(Constant.REFRESH_TRAINERRECMONEYORDER);
		intentFilter.addAction(Constant.CLEAR_WAIT_MONEY);
		intentFilter.addAction(Constant.CLEAR_LEARN_ING);
		intentFilter.addAction(Constant.NEW_MESSAGE_ACTION_JL);
		registerReceiver(mBroadcastReciver, intentFilter);
	}
	DisplayUnreadTagBroadcastReciver mBroadcastReciver;
	
	/**
	 * Maps broadcast actions to tab badges by index: 0 grab orders, 1 messages, 2 learners, 3 me.
	 * Refresh actions turn a badge on and clear actions turn it off. The new-message action
	 * recounts unread notices and can only turn the messages badge on.
	 */
	private class DisplayUnreadTagBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.REFRESH_READTASK)) {
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this,0, true);
			} else if(action.equals(Constant.REFRESH_TRAINERORDER)){
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this,2, true);
			}else if(action.equals(Constant.CLEAR_READTASK)){
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this,0, false);
			}else if(action.equals(Constant.REFRESH_TRAINERRECMONEYORDER)){
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this,3, true);
			}else if(action.equals(Constant.CLEAR_WAIT_MONEY)){
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this,3, false);
			}else if(action.equals(Constant.CLEAR_LEARN_ING)){
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this,2, false);
			}else if(action.equals("new_message_action_jl")){
				// A zero count leaves the messages badge as it was; this branch never hides it.
				int unReadNoticeCount = NoticeManager.getInstance(MainActivity.this).getUnReadNoticeCount();
				if (unReadNoticeCount > 0) {
					// 设置tab消息数
					mTabWidget.setUnreadchatinfocount(unReadNoticeCount);
					mTabWidget.setIndicateDisplay(MainActivity.this, 1, true);
				}				
			}			
		}		
	}
	
	/**
	 * The location client belongs to the application, so the options set here apply to every user
	 * of it; they are set before start so the first request already uses them.
	 */
	public void getLocation() {
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		InitLocation();
		mLocationClient.start();
	}
	
	
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode, gcj02 coordinates, one request every 5000 ms, and results that
		// include the address.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回坐标类型为gcj02
		int span = 5000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	
	private LocationClient mLocationClient;

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Shows or hides the edit button and the release area together. The settings badge is only
	 * ever switched on here when hasNewPublish is true, and showing never hides a badge that is
	 * already visible.
	 */
	public void setTitleBarWhetherVisible(Boolean flag) {
		if (flag) {
			this.iv_edit.setVisibility(View.VISIBLE);
			this.llRelease.setVisibility(View.VISIBLE);
			if (hasNewPublish) {
				this.badge_setting.setVisibility(View.VISIBLE);
			}
		} else {
			this.iv_edit.setVisibility(View.GONE);
			this.llRelease.setVisibility(View.GONE);
			this.badge_setting.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化view
	 */
	private void init() {
		// Published before any view lookup, so getInstance works for the rest of creation and
		// afterwards.
		instance = this;

		buildCachePath(this);

		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		ll_notice = (LinearLayout) this.findViewById(R.id.ll_notice);
		login_register = (LinearLayout) this.findViewById(R.id.login_register);
		login_txt = (TextView) this.findViewById(R.id.login_txt);
		llRelease = (LinearLayout) this.findViewById(R.id.ll_release);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitleLeft = (TextView) this.findViewById(R.id.tvTitleLeft);
		tvTitleRight = (TextView) this.findViewById(R.id.tvTitleRight);
		// The right title shows the stored city. onTabSelected hides it on every tab, but its
		// click still opens the city picker.
		tvTitleRight.setText(engine.getLocationCity(this));
		city_icon = (ImageView) this.findViewById(R.id.city_icon);
	}

	/**
	 * 相关事件的初始化
	 */
	private void initEvents() {
		mTabWidget.setOnTabSelectedListener(this);
		this.tvTitleLeft.setOnClickListener(this);
		this.tvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplying the tab on each resume also reruns the login check, so the bars and the login
		// dialog follow a login finished in LoginActivity.
		this.onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(this, mIndex);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the finish report is then sent in the background.
		unregisterReceiver(mBroadcastReciver);
		new MyAppFinishAsynic().execute();
	}

	@Override
	public void onTabSelected(int index) {
		// One transaction hides every existing fragment, then adds or shows the chosen one, then
		// commits. Example: the first move from tab 0 to tab 3 hides home and adds MeFragment; a
		// later return to tab 0 only shows home again.
		final FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		hideFragments(transaction);
		// The login state is rechecked on every tab switch, before the title bar for the tab is
		// set.
		testLogin(index);
		switch (index) {
		case 0:
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.center_layout, mHomeFragment);
			} else {
				transaction.show(mHomeFragment);
			}
			tvTitle.setVisibility(View.VISIBLE);
			tvTitleLeft.setVisibility(View.VISIBLE);
			tvTitleRight.setVisibility(View.GONE);
			city_icon.setVisibility(View.GONE);
			tvTitleLeft.setText("客服");
			tvTitle.setText("抢单");
			break;
		case 1:
			if (mChatListFragment == null) {
				mChatListFragment = new ChatListFragment();
				transaction.add(R.id.center_layout, mChatListFragment);
			} else {
				transaction.show(mChatListFragment);
			}
			tvTitle.setVisibility(View.VISIBLE);
			tvTitleLeft.setVisibility(View.GONE);
			tvTitleRight.setVisibility(View.GONE);
			city_icon.setVisibility(View.GONE);
			tvTitle.setText("消息");
			break;
		case 2:
			if (mContactsFragment == null) {
				mContactsFragment = new MyLearnerFragment();
				transaction.add(R.id.center_layout, mContactsFragment);
			} else {
				transaction.show(mContactsFragment);
			}
			tvTitle.setVisibility(View.VISIBLE);
			tvTitleLeft.setVisibility(View.GONE);
			tvTitleRight.setVisibility(View.GONE);
			city_icon.setVisibility(View.GONE);
			tvTitle.setText("我的学员");
			break;
		case 3:
			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
				transaction.add(R.id.center_layout, mMeFragment);
			} else {
				transaction.show(mMeFragment);
			}
			tvTitle.setVisibility(View.VISIBLE);
			tvTitleLeft.setVisibility(View.GONE);
			tvTitleRight.setVisibility(View.GONE);
			city_icon.setVisibility(View.GONE);
			tvTitle.setText("我");
			break;
		}
		// The index is stored even when it matches no case; then all fragments stay hidden and the
		// title is left unchanged.
		this.mIndex = index;
		// Allowing state loss lets a switch run after state has been saved; such a change may be
		// lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Three outcomes. A user id shows the notice and release areas and closes the login dialog.
	 * With no user id, a non-empty login flag shows the login dialog and the login bar. If neither
	 * holds, the release area stays visible and the dialog closes. On tab 0 the login bar is
	 * hidden afterwards in every case, even while the dialog is up.
	 */
	private void testLogin(int index) {
		if (engine.getUserId(this) != null
				|| engine.getUserId(this) != null) {
			this.ll_notice.setVisibility(View.VISIBLE);
			this.login_register.setVisibility(View.GONE);
			this.login_txt.setVisibility(View.GONE);
			this.llRelease.setVisibility(View.VISIBLE);
			closeLoginDialog();
		} else {
			if (!isLogin.equals("")) {
				showLoginDialog();
				ll_notice.setVisibility(View.GONE);
				this.login_register.setVisibility(View.VISIBLE);
				this.login_txt.setVisibility(View.VISIBLE);
				this.llRelease.setVisibility(View.GONE);
			} else {
				closeLoginDialog();
				ll_notice.setVisibility(View.GONE);
				this.login_register.setVisibility(View.GONE);
				this.login_txt.setVisibility(View.GONE);
				this.llRelease.setVisibility(View.VISIBLE);
			}
		}
		if (index == 0) {
			this.login_register.setVisibility(View.GONE);
		}
	}

	private void showLoginDialog() {
		// A new dialog is built only when none is showing, so repeated tab switches while logged
		// out do not stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_login_register_dialog, null);
			this.dialog = new Dialog(this, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
			cancleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}

				}
			});
			Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_login);
			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						// onActivityResult ignores request code 1; the resume that follows the
						// return reruns testLogin.
						startActivityForResult(new Intent(MainActivity.this,
								LoginActivity.class), 1);
						closeLoginDialog();
					}
				}
			});
		}
	}

	private Dialog serviceDialog;

	/**
	 * Same pattern as the login dialog, for the customer service dialog opened by the left title
	 * button on tab 0.
	 */
	private void showServiceDialog() {
		if (serviceDialog == null || !serviceDialog.isShowing()) {
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_service_dialog, null);
			this.serviceDialog = new Dialog(this, R.style.Custom_Progress);
			serviceDialog.setContentView(ppLayout);
			serviceDialog.setCanceledOnTouchOutside(true);
			serviceDialog.show();
			Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
			TextView tvCotent = (TextView) ppLayout.findViewById(R.id.tvCotent);
			tvCotent.setText("400-000-0000");
			cancleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (serviceDialog != null) {
						serviceDialog.dismiss();
					}

				}
			});
			Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_call);
			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (serviceDialog != null) {
						String num = "4000000000";
						// The dialer opens with the number: a direct call needs the call
						// permission, which the app does not have.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + num));
						startActivity(intent);
					}
				}
			});
		}
	}

	protected void closeServiceDialog() {
		if (serviceDialog != null && serviceDialog.isShowing()) {
			serviceDialog.dismiss();
		}
	}

	protected void closeLoginDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Only fragments already created are hidden; a null field means that tab was never opened, so
	 * there is nothing in the container to hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		if (mChatListFragment != null) {
			transaction.hide(mChatListFragment);
		}
		if (mContactsFragment != null) {
			transaction.hide(mContactsFragment);
		}
		if (mMeFragment != null) {
			transaction.hide(mMeFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab index is saved. onRestoreInstanceState runs before onResume, so the
		// restored index is the tab that onResume reapplies.
		outState.putInt("index", mIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, so the activity
			// and its fragments stay alive.
			this.moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvTitleRight:
			Intent intent = new Intent(this,HotCityActivity.class);
			// Request code 10 is the one onActivityResult matches to read the chosen city.
			startActivityForResult(intent, 10);
			break;
		case R.id.tvTitleLeft:
			showServiceDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Forced-logout path: the three manager singletons are cleared so they are built again on next
	 * use, the service is stopped, and a dialog reports that the account was used elsewhere.
	 */
	public void exitWithoutRestart(final Boolean exitApp, final Context context) {
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		Intent mIntentService = new Intent(this, MainService.class);
		this.stopService(mIntentService);

		String title = "您的嘟嘟驾到账号在别处登录，如果不是您自己登录，请重新登录找回密码，或联系客服!";
		showMyDialog(context, title);
	}

	/**
	 * The dialog reuses the update layout with its buttons retitled. "Log in again" starts
	 * LoginActivity and leaves the dialog open; "exit" runs Restart and then cancels the dialog.
	 */
	private void showMyDialog(final Context context, final String title) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_dialog_appupdate);

		Button btn_cancel = (Button) window.findViewById(R.id.btnCancle);
		btn_cancel.setText("退出");
		Button btn_isok = (Button) window.findViewById(R.id.btnSure);
		btn_isok.setText("重新登录");

		TextView alert_message = (TextView) window.findViewById(R.id.tvToast);
		alert_message.setVisibility(View.VISIBLE);

		String text = "<font color=\"#4d4f59\">" + "下线通知：" + "</font>";

		TextView titlezf = (TextView) window.findViewById(R.id.tv_update);
		titlezf.setText(Html.fromHtml(text));
		alert_message.setText(Html.fromHtml("<font color=\"#71bb44\">" + title
				+ "</font>"));

		btn_isok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Restart(true, context);
				dlg.cancel();
			}
		});
	}

	/**
	 * Logs out through the engine, clears notifications and tab badges, then starts the package's
	 * launch activity with clear-top and finishes this one.
	 */
	public void Restart(Boolean exitApp, Context context) {
		this.engine.exitLogin(this);

		clearNotif(exitApp);
		clearUnReadMsg();
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();
	}

	public void clearNotif(Boolean exitApp) {
		notiManager.cancelAll();
	}

	public void clearUnReadMsg() {
		// All four badges are turned off through the static instance, not through this object.
		getInstance().mTabWidget.setIndicateDisplay(this, 0, false);
		getInstance().mTabWidget.setIndicateDisplay(this, 1, false);
		getInstance().mTabWidget.setIndicateDisplay(this, 2, false);
		getInstance().mTabWidget.setIndicateDisplay(this, 3, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city picker result is handled, and null data keeps the current city. A chosen
		// city is shown and stored, and a "reflase_city" broadcast tells listeners to reload for
		// it.
		if(requestCode == 10 && data != null){
			String city = data.getStringExtra("cityName");
			this.tvTitleRight.setText(city);
			engine.setLocationCity(this, city);
			sendBroadcast(new Intent("reflase_city"));
		}
	}

	/**
	 * Like the forced logout but with no dialog: it also zeroes four unread counters in
	 * preferences before logging out and relaunching.
	 */
	public void destorySelf(Boolean exitApp, Context context) {
		
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		Intent mIntentService = new Intent(this, MainService.class);
		this.stopService(mIntentService);

		PreferenceUtil.setPrefInt(this, "user_info", MODE_PRIVATE,
				"unreadGoodBuyOld", 0);
		PreferenceUtil.setPrefInt(this, "user_info", MODE_PRIVATE,
				"unreadGoodsSellOld", 0);
		PreferenceUtil.setPrefInt(this, "user_info", MODE_PRIVATE,
				"unreadGoodBuy", 0);
		PreferenceUtil.setPrefInt(this, "user_info", MODE_PRIVATE,
				"unreadGoodsSell", 0);
		this.engine.exitLogin(this);
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();
	}

	/**
	 * Posts the app-start report: the user id only when non-empty, plus the subscriber id and two
	 * fixed channel values, with the reply parsed by CommonParser. doInBackground keeps the
	 * network call off the main thread.
	 */
	class MyAppStartAsynic extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "common/appStarted";
			vo.context = MainActivity.this;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			String userId = engine.getUserId(MainActivity.this);
			if (userId != null && !userId.equals("")) {
				vo.requestDataMap.put("userId", userId);
			}
			vo.requestDataMap.put("IMSI", imsi);
			vo.requestDataMap.put("channel", "华为");
			vo.requestDataMap.put("channelInt", "10000006");
			return NetUtil.post(vo);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null && result instanceof Common) {
				Common common = (Common) result;
				if (common.getAck().equals("200")) {
				}
			}
		}
	}

	/**
	 * Same request shape as the start report, sent to the finish endpoint when the activity is
	 * destroyed.
	 */
	class MyAppFinishAsynic extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "common/appFinished";
			vo.context = MainActivity.this;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			String userId = engine.getUserId(MainActivity.this);
			if (userId != null && !userId.equals("")) {
				vo.requestDataMap.put("userId", userId);
			}
			vo.requestDataMap.put("IMSI", imsi);
			vo.requestDataMap.put("channel", "华为");
			vo.requestDataMap.put("channelInt", "10000006");
			return NetUtil.post(vo);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null && result instanceof Common) {
				Common common = (Common) result;
				if (common.getAck().equals("200")) {
				}
			}
		}
	}

}
