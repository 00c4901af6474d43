/*
 * Shared helpers for Robolectric tests. freshState restarts and resets the local API server and
 * the in-memory chat server, logs out, and drops static managers and the database singleton. login
 * makes the real HTTP login call and saves the result. startMainService brings up the chat service
 * and returns once it reports CONNECTED. The remaining helpers advance the main looper until work
 * has run, or read what screens, lists and the server data currently hold.
 */
package com.alroren.trainer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.db.DBManager;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.MulChatManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.parser.UserParser;
import com.alroren.trainer.receiver.MainBroadcastReceiver;
import com.alroren.trainer.service.MainService;
import com.alroren.trainer.utils.MD5Util;
import com.alroren.trainer.utils.NetUtil;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.view.MyTabWidget;
import com.alroren.trainer.vo.User;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.InMemoryChatServer;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.ApiServer;

/**
 * 测试共用：每个测试一份新的服务端和聊天服务器状态、新的本地库；按登录界面的方式保存登录；
 * 等待后台请求的结果回到主线程
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 新的服务端状态、聊天服务器和本地单例 */
	public static void freshState() throws Exception {
		ApiServer.start();
		ApiServer.reset();
		InMemoryChatServer.reset();
		// Receiver listeners are static and outlive a test, so listeners left by earlier screens
		// are dropped.
		MainBroadcastReceiver.mListeners.clear();
		Engine.getInstance().exitLogin(app());
		// Static manager instances are cleared so that one test's state is not seen by the next.
		MessageManager.messageManager = null;
		ConversationManager.conversationManager = null;
		MulChatManager.mulChatManager = null;
		NoticeManager.noticeManager = null;
		// dbManager is private, so reflection clears it the same way as the public fields above.
		java.lang.reflect.Field db = DBManager.class.getDeclaredField("dbManager");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** 在服务端登录，并像 LoginActivity 那样保存帐号、token 和 init 标志 */
	public static User login(String account, String password) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/userLogin";
		vo.jsonParser = new UserParser();
		// A String-valued map matches how NetUtil reads the raw requestDataMap.
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("account", account);
		// The server receives the MD5 hash, while the plain password is what gets saved locally
		// below.
		vo.requestDataMap.put("password", MD5Util.getMD5(password));
		// The cast assumes UserParser produced a User. A null result makes the uses below throw
		// NullPointerException.
		User user = (User) NetUtil.post(vo);
		Context context = app();
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_account", account);
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_pwd", password);
		// The init flag is keyed by the account name itself, so each account keeps its own flag.
		PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE, account, user.getInited());
		Engine engine = Engine.getInstance();
		engine.setUserName(context, user.getNickName());
		engine.setUserId(context, user.getUserId());
		engine.setLoginToken(context, user.getToken(), user.getTokenExpires());
		engine.setAutoLogin(context, true);
		return user;
	}

	/**
	 * 用 MainActivity 发出的 intent 建起 MainService（此后绑定它的界面得到同一个服务），
	 * 等它登上聊天服务器、收包的监听器已注册
	 */
	public static MainService startMainService(Intent intent) throws Exception {
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class, intent).create();
		MainService service = controller.get();
		// Registers this service's binder for bindService, so screens that bind to MainService
		// later get this instance rather than a new one.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MainService.class),
				service.onBind(intent));
		// A one-element array lets the lambda store the latest reported state.
		final int[] state = { MainService.DISCONNECTED };
		service.registerConnectionStatusCallback((connectedState, reason) -> state[0] = connectedState);
		// The callback is registered before startCommand so the CONNECTED report cannot be missed.
		controller.startCommand(0, 1);
		waitUntil(() -> state[0] == MainService.CONNECTED);
		// Removed afterward so the helper's callback does not remain registered on the service.
		service.unRegisterConnectionStatusCallback();
		return service;
	}

	/** 学员 from 给教练 to 发一条文字消息（正文格式同聊天界面），等它投递完、主线程处理完 */
	public static Message learnerSays(String from, String to, String nickName, String text) throws Exception {
		// The text is placed into the JSON unescaped, so it must not contain quotes or
		// backslashes.
		Message message = InMemoryChatServer.sendAsLearner(from, to,
				"{\"type\":\"text\",\"createTime\":1700000000,\"msg\":\"" + text + "\"}", nickName, "");
		delivered();
		return message;
	}

	/** 等聊天服务器的投递完成，再让主线程处理监听器发出的广播和 post */
	public static void delivered() throws Exception {
		// Delivery is awaited first because the listeners post to the main looper; idling before
		// that would find nothing to run.
		InMemoryChatServer.awaitDelivery();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 主界面底部第 index 个标签的角标：未显示时为 null，显示时为其文字 */
	public static String tabBadge(MyTabWidget tabs, int index) {
		// Each tab is expected to be a ViewGroup whose second child is the badge TextView.
		TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(index)).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	/** 视图里正显示的全部文字，每个 TextView 一行 */
	public static String shown(View view) {
		StringBuilder out = new StringBuilder();
		// Views that are not visible add nothing, and neither do their children. For example, a
		// visible layout holding a gone label and a visible "Hi" yields "Hi\n".
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(shown(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** 反复让主线程处理消息，直到条件成立（最多 10 秒） */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, because background network and chat threads run in
		// real time while the main looper only advances when idled.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The short sleep gives background threads time to post results before the next idle.
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}

	/** 列表里数据行的个数（不算列表头、列表尾） */
	public static int rowCount(ListView list) {
		// The adapter of a list with headers or footers counts them too. XListView adds one of
		// each, so 5 data rows give an adapter count of 7.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 像列表那样由适配器做出第 index 个数据行（带着它的点击处理） */
	public static View row(ListView list, int index) {
		// A null convertView forces a freshly built row, and the position is offset past the
		// headers.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	/** 下拉列表再松开（XListView 的下拉刷新），让延后一秒的刷新跑起来 */
	public static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// For these obtained events the raw Y equals Y. The 600px move from 100 to 700 grows the
		// header by 600 / 1.8 = 333px, which passes the release threshold for any header shorter
		// than that.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
		// Advancing one second of looper time lets the refresh the screen posts with that delay
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 界面里 ViewPager 第 index 页的视图销毁后重建（如从返回栈回来） */
	public static void rebuildPageView(FragmentActivity screen, int pagerId, int index) {
		FragmentManager fragments = screen.getSupportFragmentManager();
		// This is the tag FragmentPagerAdapter gives each page, built from the pager id and the
		// index.
		Fragment page = fragments.findFragmentByTag("android:switcher:" + pagerId + ":" + index);
		// Detaching and attaching, each executed at once, destroys and recreates the page's view
		// while keeping the same fragment instance and its fields.
		fragments.beginTransaction().detach(page).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(page).commit();
		fragments.executePendingTransactions();
	}

	/** 视图里某个 TextView 显示的文字 */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 服务端现存的 coll 中 key 为 value 的一项 */
	public static JSONObject stored(String coll, String key, String value) {
		// Linear scan that returns the first match, or null if none matches. value must not be
		// null, and a numeric field is matched by its string form.
		for (Object item : ApiServer.data().getJSONArray(coll)) {
			if (value.equals(((JSONObject) item).getString(key))) {
				return (JSONObject) item;
			}
		}
		return null;
	}
}
