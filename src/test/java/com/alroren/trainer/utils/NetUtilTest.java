/*
 * Posts form requests through NetUtil to the in-process ApiServer and checks the parsed replies.
 * It covers registration with the SMS code the server issued, login with an MD5-hashed password,
 * and a stale token being refused while the current one is accepted.
 */
package com.alroren.trainer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.parser.BaseParser;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.UserInfoParser;
import com.alroren.trainer.parser.UserParser;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.User;
import com.alroren.trainer.vo.UserInfo;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	@Before
	public void setUp() {
		ApiServer.start();
		// Reset after start so data left by an earlier test does not leak in; the second test
		// still finds trainer 13800000001 afterwards.
		ApiServer.reset();
	}

	@Test
	public void registerWithThePrintedCodeThenLogIn() {
		String phone = "13912345678";
		assertTrue(post("common/sendSmsCode", new CommonParser(), "phoneNum", phone) instanceof Common);
		// ApiServer.smsCode reads back the code the server issued for this phone, since the test
		// cannot receive the SMS.
		User reg = (User) post("common/userReg", new UserParser(), "phoneNum", phone, "iphoneCode", ApiServer.smsCode(phone),
				"password", MD5Util.getMD5("abc123"), "realName", "周明", "sex", "1", "LocateCity", "广州");
		assertNotNull(reg.getToken());

		User user = (User) post("common/userLogin", new UserParser(), "account", phone, "password", MD5Util.getMD5("abc123"));
		assertEquals(reg.getUserId(), user.getUserId());
		assertEquals("周明", user.getNickName());
		// Expiry is in seconds, so it is compared with the current time divided by 1000.
		assertTrue(user.getTokenExpires() > System.currentTimeMillis() / 1000);
		// 服务端存的是应用发来的 MD5
		JSONObject stored = (JSONObject) ApiServer.data().getJSONArray("trainers").stream()
				.filter(t -> phone.equals(((JSONObject) t).getString("phoneNum"))).findFirst().get();
		assertEquals(MD5Util.getMD5("abc123"), stored.getString("password"));

		// A wrong password gives the server's message string instead of a User.
		assertEquals("密码错误", post("common/userLogin", new UserParser(), "account", phone, "password", MD5Util.getMD5("abc124")));
	}

	@Test
	public void onlyTheCurrentTokenIsAccepted() {
		User user = (User) post("common/userLogin", new UserParser(), "account", "13800000001", "password", MD5Util.getMD5("123456"));
		assertEquals("登录已失效，请重新登录", post("user/getMyUserInfo", new UserInfoParser(), "userId", user.getUserId(), "token", "old"));
		UserInfo info = (UserInfo) post("user/getMyUserInfo", new UserInfoParser(), "userId", user.getUserId(), "token", user.getToken());
		assertEquals("王教练", info.getNickName());
	}

	@SuppressWarnings("unchecked")
	private static Object post(String url, BaseParser<?> parser, String... fields) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = RuntimeEnvironment.getApplication();
		vo.jsonParser = parser;
		vo.requestDataMap = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			vo.requestDataMap.put(fields[i], fields[i + 1]);
		}
		return NetUtil.post(vo);
	}
}
