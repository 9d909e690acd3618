/*
 * Starts ITMainActivity under Robolectric and checks its tab host. At start it expects the four
 * tab titles, Tab1 current with ITTourFragment in realtabcontent, and the welcome text. After a
 * recreate it expects the chosen tab and its fragment to come back.
 */
package com.pelnelix.itour.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelnelix.itour.R;
import com.pelnelix.itour.TestMedia;
import com.pelnelix.itour.fragments.parse.ITMapFragment;
import com.pelnelix.itour.fragments.parse.ITTourFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ITMainActivityTest {

	@Test
	public void startShowsFourTabsTheTourPageAndTheWelcomeText() {
		TestMedia.registerRawClips();
		ITMainActivity activity = Robolectric.setupActivity(ITMainActivity.class);

		String[] titles = { "TOUR", "LIST", "MAP", "SHARE" };
		for (int i = 0; i < 4; i++) {
			// Tags run from Tab1 to Tab4, hence i + 1; each title sits in R.id.textView of the
			// tab's custom indicator view.
			TextView tab = (TextView) shadowOf(shadowOf(activity.mTabHost).getSpecByTag("Tab" + (i + 1))).getIndicatorAsView().findViewById(R.id.textView);
			assertEquals(titles[i], tab.getText().toString());
		}
		assertEquals("Tab1", activity.mTabHost.getCurrentTabTag());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof ITTourFragment);
		TextView welcome = (TextView) activity.findViewById(R.id.text_from_net);
		assertTrue(welcome.getText().toString().startsWith("Welcome to Dalton!"));
	}

	@Test
	public void aRotationKeepsTheChosenTabShowing() {
		TestMedia.registerRawClips();
		ActivityController<ITMainActivity> controller = Robolectric.buildActivity(ITMainActivity.class).setup();
		controller.get().mTabHost.setCurrentTabByTag("Tab3");
		controller.recreate();
		// recreate builds a new activity from the saved state, so the instance is fetched again
		// rather than reused.
		ITMainActivity activity = controller.get();
		assertEquals("Tab3", activity.mTabHost.getCurrentTabTag());
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertTrue(shown instanceof ITMapFragment);
		// The fragment must be back in the container, not merely restored and left detached.
		assertFalse(shown.isDetached());
	}
}
