/*
 * Checks where SplashActivity leads. The splash is set up, the main looper is advanced three
 * seconds, and the next activity started on the application is read. With nothing stored it opens
 * login. With an account flagged 1 under its number in user_info, a user id, and a token whose
 * expiry is an hour ahead, it opens MainActivity.
 */
package com.alroren.trainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alroren.trainer.Engine;
import com.alroren.trainer.utils.PreferenceUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent screenAfterSplash() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash must have finished and started its next screen within three seconds of looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.get().isFinishing());
		// Read from the application's shadow, which records activity starts made through the app.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensLogin() {
		assertEquals(LoginActivity.class.getName(), screenAfterSplash().getComponent().getClassName());
	}

	@Test
	public void initedAccountWithLiveTokenOpensMain() {
		PreferenceUtil.setPrefString(app, "user_info", Context.MODE_PRIVATE, "user_account", "13800000001");
		// The account number is the key and 1 the value, which the test name calls an initialised
		// account.
		PreferenceUtil.setPrefInt(app, "user_info", Context.MODE_PRIVATE, "13800000001", 1);
		Engine.getInstance().setUserId(app, "1001");
		// The expiry is in seconds since the epoch: now plus 3600, cast to int.
		Engine.getInstance().setLoginToken(app, "t1", (int) (System.currentTimeMillis() / 1000) + 3600);
		assertEquals(MainActivity.class.getName(), screenAfterSplash().getComponent().getClassName());
	}
}
