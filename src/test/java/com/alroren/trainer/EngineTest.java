/*
 * Robolectric checks on Engine's saved login. A token counts until its expiry in Unix seconds, and
 * a fresh Engine reads it back. exitLogin clears the session but leaves the remembered account in
 * the user_info preferences.
 */
package com.alroren.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alroren.trainer.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginLastsUntilTheTokenExpires() {
		Engine engine = new Engine();
		// Converted to seconds to match the int expiry that setLoginToken takes.
		int now = (int) (System.currentTimeMillis() / 1000);
		engine.setUserId(context, "7");
		engine.setLoginToken(context, "t1", now + 3600);
		assertTrue(engine.isLogined(context));
		// 新实例从存储中读回 token
		assertEquals("t1", new Engine().getLoginToken(context));

		// Sets an expiry one second in the past.
		engine.setLoginToken(context, "t1", now - 1);
		assertFalse(engine.isLogined(context));
		// A new instance also reads null, so expiry is judged from the stored data rather than
		// from the first instance's state.
		assertNull(new Engine().getLoginToken(context));
	}

	@Test
	public void exitLoginKeepsOnlyTheAccount() {
		Engine engine = new Engine();
		// The account is saved directly so the check below can show that exitLogin keeps it.
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_account", "13800000000");
		engine.setUserId(context, "7");
		engine.setLoginToken(context, "t1", (int) (System.currentTimeMillis() / 1000) + 3600);
		engine.exitLogin(context);
		assertFalse(engine.isLogined(context));
		assertNull(engine.getUserId(context));
		assertEquals("13800000000", PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE, "user_account", null));
	}
}
