/*
 * Runs the app against a seeded cloud backend and checks three paths: captions load into
 * PIDataManager and show on the detail screen, the Share tab fetches and stores the hash tag, and
 * the drawer's refresh reloads and stores the data version. Setup clears the manager singleton, so
 * each test's app starts its own load, then waits until the captions and waypoint 1 are both
 * ready.
 */
package com.pelnelix.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnelix.itour.ITWayPointActivity;
import com.pelnelix.itour.R;
import com.pelnelix.itour.TestMedia;
import com.pelnelix.itour.Wait;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.parse.ITMainActivity;
import com.pelnelix.itour.parse.SerializerClass;
import com.pelnelix.itour.utils.GlobalClassLG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The three jobs that go through the cloud backend of stubs/parse-server, with its seed.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	Application app;
	SharedPreferences preferences;
	ITMainActivity main;

	@Before
	public void startTheApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences(app.getPackageName(), 0);
		// Cleared so that sharedDataManager builds a new manager, which starts a fresh cloud load
		// for this application.
		PIDataManager.sharedDataManager = null;
		TestMedia.registerRawClips();
		main = Robolectric.setupActivity(ITMainActivity.class);
		Wait.until(() -> PIDataManager.sharedDataManager(app).items.has("captions")
				&& ITDataManager.sharedDataManager(app).wayPointWithID("1") != null);
	}

	@Test
	public void captionsReachTheItemsAndTheDetailScreen() throws Exception {
		// Five is the number of caption rows the backend is seeded with.
		assertEquals(5, ((ArrayList<?>) PIDataManager.sharedDataManager(app).items.get("captions")).size());

		ITWayPoint stop = ITDataManager.sharedDataManager(app).wayPointWithID("1");
		// The detail screen reads its waypoint serialized in the "Intent Waypoint" extra.
		Intent intent = new Intent(app, ITWayPointActivity.class).putExtra("Intent Waypoint", SerializerClass.serializeObject(stop));
		ITWayPointActivity detail = Robolectric.buildActivity(ITWayPointActivity.class, intent).setup().get();
		WebView caption = (WebView) detail.findViewById(R.id.imgCaption);
		assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains("The cemetery gate, built in 1850."));
	}

	@Test
	public void shareTabShowsAndStoresTheFeedHashTag() throws Exception {
		main.mTabHost.setCurrentTabByTag("Tab4");
		final TextView label = (TextView) main.findViewById(R.id.twitter_hashtags);
		// The tag arrives after the tab is shown, so the test waits for the label before checking
		// the stored copies.
		Wait.until(() -> "#DaltonCivilWar".equals(label.getText().toString()));
		assertEquals("#DaltonCivilWar", preferences.getString("hash_tag", null));
		assertEquals("#DaltonCivilWar", GlobalClassLG.lg_hashtags);
	}

	@Test
	public void drawerRefreshReloadsAndStoresTheDataVersion() throws Exception {
		final PIDataManager manager = PIDataManager.sharedDataManager(app);
		// With items, the version and the preferences all emptied, the test can pass only if the
		// refresh loads again and writes the version back.
		manager.items.remove("captions");
		manager.currentDataVersion = 0;
		preferences.edit().clear().commit();

		main.findViewById(R.id.layout_refresh).performClick();
		Wait.until(() -> manager.items.has("captions"));
		// 2.0 is the seeded config's DataVersion, written to preferences and into the manager once
		// the last type has loaded.
		assertEquals(2.0f, preferences.getFloat("DataVersion", 0), 0);
		assertEquals(2.0f, manager.currentDataVersion, 0);
	}
}
