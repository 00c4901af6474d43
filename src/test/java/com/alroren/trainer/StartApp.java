/*
 * Starts and resets the local API server, then runs SplashActivity and lets three seconds of
 * main-looper time pass so any delayed start it posts can fire. It then builds whichever activity
 * the splash asked to start, using the recorded intent. Finally it prints that activity's class
 * name and every visible text.
 */
package com.alroren.trainer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroren.trainer.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * 启动：像手机一样打开应用。运行 mvn -q test -Dtest=StartApp，
 * 打印闪屏之后打开的界面和其中显示的文字
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ApiServer.start();
		ApiServer.reset();
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// This is null if nothing was started within those three seconds, and loadClass then
		// throws.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Robolectric records start requests without launching them, so the next screen is built
		// here from the intent.
		Activity screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
		// Runs work the screen posted during setup, so text filled in afterward is printed too.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view) {
		// Hidden or gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint. A missing hint becomes the string "null", which
			// is skipped below.
			String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
			if (!shown.isEmpty() && !"null".equals(shown)) {
				System.out.println("  " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
