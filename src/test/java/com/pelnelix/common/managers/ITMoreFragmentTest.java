/*
 * Drives ITMainActivity's end-side drawer. The home item opens and closes it, and its link buttons
 * start a view intent while a network is connected but show a toast when none is. Its version
 * label shows the stored data version, or "1.0" when that is lower.
 */
package com.pelnelix.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.pelnelix.itour.R;
import com.pelnelix.itour.TestMedia;
import com.pelnelix.itour.parse.ITMainActivity;

import org.junit.Test;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The end-side drawer of ITMainActivity and the ITMoreFragment it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ITMoreFragmentTest {

	/**
	 * Writes the stored version before the activity starts and clears the singleton, so the new
	 * manager's constructor reads this value from preferences.
	 */
	ITMainActivity start(float storedVersion) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName(), 0).edit().putFloat("DataVersion", storedVersion).commit();
		PIDataManager.sharedDataManager = null;
		TestMedia.registerRawClips();
		return Robolectric.setupActivity(ITMainActivity.class);
	}

	/** Runs the drawer's slide to its end, as the frames of a device's screen would. */
	static void settle(ITMainActivity main) {
		// Ten steps of 100 ms each give one second in all, with the drawer advanced after each
		// step.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			main.mDrawerLayout.computeScroll();
		}
	}

	@Test
	public void homeTogglesTheDrawerWhoseLinksOpenOnlyWithANetwork() {
		ITMainActivity main = start(0);
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		settle(main);
		assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.END));

		main.findViewById(R.id.btnTwitter).performClick();
		// getNextStartedActivity also removes the intent, so the later null check sees only starts
		// after this one.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://twitter.com/ExampleVisitorBureau", opened.getDataString());

		// Every network the shadow reports is marked disconnected, so whichever one the activity
		// checks reads as offline.
		for (NetworkInfo network : ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		main.findViewById(R.id.image_logo).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		// The toast's wording is checked exactly as the app shows it.
		assertEquals("Sorry, Your device is not conntected to internet", ShadowToast.getTextOfLatestToast());

		// A second home press closes the open drawer.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(main);
		assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.END));
	}

	@Test
	public void versionLabelShowsOnePointZeroAtOrBelowIt() {
		assertEquals("2.5", ((TextView) start(2.5f).findViewById(R.id.version_info)).getText().toString());
		// Each start clears the singleton, so the second launch reads 0.5 afresh and shows "1.0".
		assertEquals("1.0", ((TextView) start(0.5f).findViewById(R.id.version_info)).getText().toString());
	}
}
