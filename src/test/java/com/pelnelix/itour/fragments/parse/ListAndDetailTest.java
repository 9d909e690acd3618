/*
 * Tests the path from the list tab through a stop's detail activity to the map tab, and also the
 * detail screen itself. Setup waits for both the captions and the waypoints. open serializes a
 * waypoint into the detail intent and sets up the activity, openDetail first looks the stop up by
 * id, and fragmentOf fetches the detail fragment. The tests cover row text and the result that
 * focuses a map pin. They also cover image pages with their annotations and captions, the
 * enlarged-image toggle, and survival across a restart and recreation. Audio track stepping is
 * tested, including a track read from an expansion zip, as is when the Map menu item is visible.
 */
package com.pelnelix.itour.fragments.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnelix.common.managers.PIDataManager;
import com.pelnelix.itdaltoncivilwar.ExpansionTest;
import com.pelnelix.itour.ITWayPointActivity;
import com.pelnelix.itour.R;
import com.pelnelix.itour.Records;
import com.pelnelix.itour.TestMedia;
import com.pelnelix.itour.Wait;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.parse.ITMainActivity;
import com.pelnelix.itour.parse.SerializerClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * LIST tab -> a stop's detail screen -> its Map item -> the MAP tab focused on that stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAndDetailTest {
	/**
	 * Kept to drive the main activity's lifecycle; its resume is what lets main act on the
	 * detail's result.
	 */
	ActivityController<ITMainActivity> controller;
	ITMainActivity main;

	@Before
	public void startWithTheCloudContent() throws Exception {
		TestMedia.registerRawClips();
		controller = Robolectric.buildActivity(ITMainActivity.class).setup();
		main = controller.get();
		// Detail screens use the captions, and openDetail looks up loaded waypoints; both arrive
		// in the background.
		Wait.until(() -> PIDataManager.sharedDataManager(main).items.has("captions")
				&& ITDataManager.sharedDataManager(main).wayPointWithID("1") != null);
	}

	ITWayPointActivity openDetail(String id) {
		return open(ITDataManager.sharedDataManager(main).wayPointWithID(id)).get();
	}

	/**
	 * Returns the controller rather than the activity, so tests can also pause, restart, recreate
	 * or destroy the detail.
	 */
	ActivityController<ITWayPointActivity> open(ITWayPoint waypoint) {
		Intent intent = new Intent(main, ITWayPointActivity.class).putExtra("Intent Waypoint",
				SerializerClass.serializeObject(waypoint));
		return Robolectric.buildActivity(ITWayPointActivity.class, intent).setup();
	}

	static ITWayPointFragment fragmentOf(ITWayPointActivity detail) {
		return (ITWayPointFragment) detail.getSupportFragmentManager().findFragmentById(R.id.waypointFragment);
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listTapOpensTheDetailWhoseMapItemFocusesTheMapTab() throws Exception {
		main.mTabHost.setCurrentTabByTag("Tab2");
		ListView list = (ListView) main.findViewById(R.id.listView);
		ITListFragment.ItemsAdapter adapter = (ITListFragment.ItemsAdapter) list.getAdapter();
		// Four stops pass the list filter. The first row shows position 1 and then the number 1
		// before its title, with its subtitle and its track count.
		assertEquals(4, adapter.getCount());
		View first = adapter.getView(0, null, list);
		assertEquals("1. 1. Myrtle Hill Cemetery", text(first, R.id.txtTitle));
		assertEquals("Where the tour begins", text(first, R.id.txtSubtitle));
		assertEquals("2 tracks", text(first, R.id.txtNumTest));
		// Row 1's subtitle turns GONE only after background work, so the test waits for it instead
		// of asserting at once.
		Wait.until(() -> adapter.getView(1, null, list).findViewById(R.id.txtSubtitle).getVisibility() == View.GONE);

		first.performClick();
		// The row starts the detail for result. The same intent is used both to build the detail
		// activity and to deliver its result back to main.
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		ITWayPointActivity detail = Robolectric.buildActivity(ITWayPointActivity.class, opened).setup().get();
		assertEquals("Myrtle Hill Cemetery", text(detail.getWindow().getDecorView(), R.id.txtTitle));

		assertTrue(shadowOf(detail).clickMenuItem(R.id.action_map));
		// Choosing the Map item sets result code 100. The test hands that result to main, and the
		// pause and resume let main act on it.
		assertEquals(100, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(opened, 100, shadowOf(detail).getResultIntent());
		controller.pause().resume();

		// The map tab is selected, and only the chosen stop's pin has its info window shown.
		assertEquals("Tab3", main.mTabHost.getCurrentTabTag());
		ITMapFragment map = (ITMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertTrue(map.markersManager.findMarker("Myrtle Hill Cemetery", null).isInfoWindowShown());
		assertFalse(map.markersManager.findMarker("Crown Mill", null).isInfoWindowShown());
		// The result is used once: the next return keeps the tab chosen since.
		main.mTabHost.setCurrentTabByTag("Tab2");
		controller.pause().resume();
		assertEquals("Tab2", main.mTabHost.getCurrentTabTag());
	}

	@Test
	public void detailShowsTextImagesCaptionsAndTogglesTheImageSize() throws Exception {
		ITWayPointActivity detail = openDetail("1");
		View root = detail.getWindow().getDecorView();
		ITWayPointFragment fragment = (ITWayPointFragment) detail.getSupportFragmentManager().findFragmentById(R.id.waypointFragment);
		// The description lines are joined by a newline, and this stop has two image pages.
		assertEquals("The cemetery was laid out in 1850.\nSoldiers of both armies rest here.", text(root, R.id.webDescription));
		assertEquals(2, fragment.pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, root.findViewById(420).getVisibility());
		assertEquals("The old gate", text(root, R.id.txtAnnotation));
		WebView caption = (WebView) root.findViewById(R.id.imgCaption);
		assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains("The cemetery gate, built in 1850."));

		// Changing page updates the annotation and reloads the caption web view with that page's
		// caption.
		fragment.pager.setCurrentItem(1);
		assertEquals("The soldiers' graves", text(root, R.id.txtAnnotation));
		assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains("Graves of soldiers from both armies."));

		// A tap makes the pager container fill its parent and shows the caption for the current
		// page. A second tap hides the caption and gives back a fixed positive height.
		tap(fragment.pager);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, fragment.pagerContainer.getLayoutParams().height);
		assertEquals(View.VISIBLE, caption.getVisibility());
		assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains("Graves of soldiers from both armies."));
		tap(fragment.pager);
		assertEquals(View.GONE, caption.getVisibility());
		assertTrue(fragment.pagerContainer.getLayoutParams().height > 0);

		// Popping the selected last indicator selects the first page again.
		ImageButton first = (ImageButton) ((ViewGroup) ((ViewGroup) root.findViewById(420)).getChildAt(0)).getChildAt(0);
		// An alpha of 255 on the first indicator marks it as selected again.
		fragment.pagerControl.popImageView();
		assertEquals(255, first.getImageAlpha());
		assertEquals(0, fragment.pager.getCurrentItem());

		assertEquals(View.GONE, openDetail("2").findViewById(420).getVisibility());
	}

	@Test
	public void eachPageKeepsItsOwnAnnotationAndCaption() throws Exception {
		// Stop 3's second image has no annotation, so the annotation view is GONE on that page and
		// visible again on page 0.
		ITWayPointFragment mill = fragmentOf(openDetail("3"));
		mill.pager.setCurrentItem(1);
		assertEquals(View.GONE, mill.txtAnnotation.getVisibility());
		mill.pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, mill.txtAnnotation.getVisibility());
		assertEquals("The mill pond", mill.txtAnnotation.getText().toString());

		// detail_1_0 has no caption: the page after it still shows its own.
		ITWayPointFragment gate = fragmentOf(open(Records.waypoint(1, "WaypointID", "1", "Title", "Gate",
				"Images", new ArrayList<Object>(Arrays.asList("detail_1_1", "detail_1_0")))).get());
		WebView caption = gate.imgDescription;
		// The images are in reverse order here, so the gate caption must not show on page 0 and
		// must appear once page 1 is selected. A caption therefore follows its image, not the
		// page's position.
		assertFalse(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains("The cemetery gate"));
		gate.pager.setCurrentItem(1);
		assertTrue(shadowOf(caption).getLastLoadDataWithBaseURL().data.contains("The cemetery gate, built in 1850."));
	}

	@Test
	public void detailSurvivesARestartAndARotation() throws Exception {
		// Waits for the player before the restart, so that the seek and the timer check afterwards
		// run on a prepared player.
		ActivityController<ITWayPointActivity> detail = open(ITDataManager.sharedDataManager(main).wayPointWithID("1"));
		ITWayPointFragment fragment = fragmentOf(detail.get());
		Wait.until(() -> fragment.btnPlayPause.isEnabled());
		detail.pause().stop().restart().start().resume();
		fragment.mediaPlayer.seekTo(30000);
		Wait.until(() -> fragment.txtTimer.getText().toString().startsWith("00:30"));

		// recreate builds a new activity and a new fragment as a rotation would, so the fragment
		// is fetched again.
		detail.recreate();
		ITWayPointFragment again = fragmentOf(detail.get());
		tap(again.pager);
		shadowOf(Looper.getMainLooper()).idle();
		// The tag is the form the pager adapter gives its page fragments. After the tap, page 0
		// must still hold detail_1_1 and have a zoomable GestureImageView as its first child.
		ITWayPointFragment.ImageFragment page = (ITWayPointFragment.ImageFragment) again.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		assertEquals("detail_1_1", page.imageStr);
		assertTrue(page.layout.getChildAt(0) instanceof GestureImageView);
	}

	@Test
	public void aTrackFromTheExpansionFileReplacesThePlayerAndAMissingOneStaysOff() throws Exception {
		// The zip is built through ExpansionTest's helpers, and the finally block removes it even
		// when an assertion fails.
		ExpansionTest zip = new ExpansionTest();
		zip.paths();
		zip.writeZip();
		ActivityController<ITWayPointActivity> detail = null;
		try {
			// Every source, including tracks read from the zip, is given a 60 s clip so that it
			// can be prepared.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
			detail = open(Records.waypoint(1, "WaypointID", "1", "Title", "Gate",
					"Audio", new ArrayList<Object>(Arrays.asList("audio_1_the_cemetery", "audio_9_the_march", "audio_9_gone"))));
			ITWayPointFragment fragment = fragmentOf(detail.get());
			Wait.until(() -> fragment.btnPlayPause.isEnabled());
			MediaPlayer raw = fragment.mediaPlayer;
			// Next releases the old player, whose state becomes END, and creates a new one for the
			// second track.
			fragment.btnNext.performClick();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(raw).getState());
			assertTrue(raw != fragment.mediaPlayer);
			Wait.until(() -> fragment.btnPlayPause.isEnabled());

			// The third track, audio_9_gone, cannot be played. The index still moves to 3 of 3,
			// but play stays disabled.
			fragment.btnNext.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("3 of 3", fragment.txtAudioIndex.getText().toString());
			assertFalse(fragment.btnPlayPause.isEnabled());
		} finally {
			// Pause, stop and destroy run on the detail before the zip is removed.
			if (detail != null)
				detail.pause().stop().destroy();
			zip.removeTheZip();
		}
	}

	/**
	 * A down and an up at the same time and point make a single tap at 10,10 in the view's
	 * coordinates.
	 */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void audioTracksStepWithTheirControlsAndTitles() throws Exception {
		ITWayPointActivity detail = openDetail("1");
		ITWayPointFragment fragment = (ITWayPointFragment) detail.getSupportFragmentManager().findFragmentById(R.id.waypointFragment);
		// On the first of two tracks, Prev is off and Next is on. Titles come with a leading space
		// and each word capitalized, including the S after an apostrophe.
		assertFalse(fragment.btnPrev.isEnabled());
		assertTrue(fragment.btnNext.isEnabled());
		assertEquals("1 of 2", fragment.txtAudioIndex.getText().toString());
		assertEquals(" The Cemetery", fragment.txtAudioTitle.getText().toString());

		fragment.btnNext.performClick();
		assertTrue(fragment.btnPrev.isEnabled());
		assertFalse(fragment.btnNext.isEnabled());
		assertEquals("2 of 2", fragment.txtAudioIndex.getText().toString());
		assertEquals(" A Soldier'S Grave", fragment.txtAudioTitle.getText().toString());
		Wait.until(() -> fragment.btnPlayPause.isEnabled());
		// Play and then pause, so the drag below happens while paused. 50 of 100 seeks to 45000 ms
		// of the 90 s clip, and playback stays off.
		fragment.btnPlayPause.performClick();
		assertTrue(fragment.mediaPlayer.isPlaying());
		fragment.btnPlayPause.performClick();
		SeekBar.OnSeekBarChangeListener drag = shadowOf(fragment.seekbar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(fragment.seekbar);
		fragment.seekbar.setProgress(50);
		drag.onStopTrackingTouch(fragment.seekbar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45000, fragment.mediaPlayer.getCurrentPosition());
		assertFalse(fragment.mediaPlayer.isPlaying());

		ITWayPointFragment single = (ITWayPointFragment) openDetail("3").getSupportFragmentManager().findFragmentById(R.id.waypointFragment);
		// A stop with a single track hides Next as INVISIBLE and shows the title Crown Mill with
		// no leading space.
		assertEquals(View.INVISIBLE, single.btnNext.getVisibility());
		assertEquals("Crown Mill", single.txtAudioTitle.getText().toString());
	}

	@Test
	public void mapItemIsHiddenWithoutALocation() {
		RoboMenu menu = new RoboMenu(main);
		// Stop 5 gets the Map item hidden, while stop 1 gets it visible.
		openDetail("5").onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertFalse(menu.findItem(R.id.action_map).isVisible());
		menu = new RoboMenu(main);
		openDetail("1").onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(menu.findItem(R.id.action_map).isVisible());
	}
}
