package com.alroren.trainer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroren.trainer.db.DBManager;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.MulChatManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.parser.UserParser;
import com.alroren.trainer.utils.MD5Util;
import com.alroren.trainer.utils.NetUtil;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.User;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.InMemoryChatServer;
import org.robolectric.RuntimeEnvironment;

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
		Engine.getInstance().exitLogin(app());
		MessageManager.messageManager = null;
		ConversationManager.conversationManager = null;
		MulChatManager.messageManager = null;
		NoticeManager.noticeManager = null;
		java.lang.reflect.Field db = DBManager.class.getDeclaredField("dbManager");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** 在服务端登录，并像 LoginActivity 那样保存帐号、token 和 init 标志 */
	public static User login(String account, String password) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/userLogin";
		vo.jsonParser = new UserParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("account", account);
		vo.requestDataMap.put("password", MD5Util.getMD5(password));
		User user = (User) NetUtil.post(vo);
		Context context = app();
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_account", account);
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_pwd", password);
		PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE, account, user.getInited());
		Engine engine = Engine.getInstance();
		engine.setUserName(context, user.getNickName());
		engine.setUserId(context, user.getUserId());
		engine.setLoginToken(context, user.getToken(), user.getTokenExpires());
		engine.setAutoLogin(context, true);
		return user;
	}

	/** 视图里正显示的全部文字，每个 TextView 一行 */
	public static String shown(View view) {
		StringBuilder out = new StringBuilder();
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
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}
}
