/*
 * Checks that a city picked in HotCityActivity, opened from the main screen's title button, comes
 * back with result code 10, appears in the title and is stored by Engine. It runs two rounds: the
 * first picks the third row, and the second, with gpsCity cleared, uses the located-city entry.
 * The second round's list shows the city from the first round at the top. At the end, a broadcast
 * with action reflase_city must have been sent.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.MyApplication;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotCityActivityTest {

	@Test
	public void chosenCityIsStoredAndListedFirstNextTime() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
		MyApplication.gpsCity = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String city : new String[] { "佛山", "广州" }) {
			main.findViewById(R.id.tvTitleRight).performClick();
			Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
			HotCityActivity cities = Robolectric.buildActivity(HotCityActivity.class, asked).setup().get();
			ListView list = (ListView) cities.findViewById(R.id.cityList);
			// The city list loads asynchronously, so the test waits for three rows before laying
			// them out.
			TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
			shadowOf(list).populateItems();
			if (city.equals("佛山")) {
				assertEquals("广州\n深圳\n佛山\n", shown(list));
				// By the order asserted just above, child 2 is the third city.
				list.getChildAt(2).performClick();
			} else {
				// 请求带上所选城市，它排在最前；没有定位时点“定位城市：”选广州
				assertEquals("佛山\n广州\n深圳\n", shown(list));
				cities.findViewById(R.id.loctionCity).performClick();
			}
			assertEquals(10, shadowOf(cities).getResultCode());
			// The result is delivered by hand with the request intent as the key, and MainActivity
			// then updates its title and the stored city.
			shadowOf(main).receiveResult(asked, 10, shadowOf(cities).getResultIntent());
			assertEquals(city, ((TextView) main.findViewById(R.id.tvTitleRight)).getText().toString());
			assertEquals(city, Engine.getInstance().getLocationCity(main));
		}
		assertTrue(shadowOf(TestSupport.app()).getBroadcastIntents().stream().anyMatch(i -> "reflase_city".equals(i.getAction())));
	}
}
