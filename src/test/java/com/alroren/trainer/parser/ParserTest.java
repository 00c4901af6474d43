/*
 * Checks the JSON parsers on literal strings, with no network. An answer carrying msg comes back
 * as that string instead of a model; other answers come back as a User, a Common or a list of
 * orders.
 */
package com.alroren.trainer.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.User;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;

public class ParserTest {

	@Test
	public void errorAnswerGivesItsMsg() throws JSONException {
		assertEquals("密码错误", new UserParser().parseJSON("{\"msg\":\"密码错误\"}"));
		// msg wins even when ack is present, so callers must test the result's type before casting
		// it to Common.
		assertEquals("token失效", new CommonParser().parseJSON("{\"msg\":\"token失效\",\"ack\":\"200\"}"));
		assertEquals("无订单", new OrderListParser().parseJSON("{\"msg\":\"无订单\"}"));
	}

	@Test
	public void answersAreMappedOntoTheirModels() throws JSONException {
		User user = (User) new UserParser().parseJSON(
				"{\"userId\":\"7\",\"token\":\"t1\",\"tokenExpires\":1900000000,\"nickName\":\"王教练\",\"inited\":1}");
		assertEquals("7", user.getUserId());
		assertEquals(1900000000, user.getTokenExpires());
		assertEquals("王教练", user.getNickName());
		assertEquals(1, user.getInited());
		assertEquals("200", ((Common) new CommonParser().parseJSON("{\"ack\":\"200\"}")).getAck());
	}

	@Test(expected = JSONException.class)
	public void commonAnswerWithoutAckIsRejected() throws JSONException {
		// With neither msg nor ack, CommonParser throws rather than returning an empty Common.
		new CommonParser().parseJSON("{}");
	}

	@Test
	public void orderListWithoutListIsEmpty() throws JSONException {
		// A missing orderList gives an empty list, not null.
		assertTrue(((List<?>) new OrderListParser().parseJSON("{}")).isEmpty());
		assertEquals(2, ((List<?>) new OrderListParser().parseJSON("{\"orderList\":[{\"orderId\":\"1\"},{\"orderId\":\"2\"}]}")).size());
	}
}
