/*
 * Tests the tour tab's audio player and its info buttons. Setup builds the main activity, takes
 * the tour fragment from the tab content, and waits until the play button is enabled, which the
 * tests treat as the player being ready. TestMedia gives every raw clip a length of 90 seconds.
 * The tests drive play, pause, seek-bar drags and the clip's end through the shadow looper, and
 * check the timer text and icons. They also send DataReady broadcasts to see the player rebuilt.
 */
package com.pelnelix.itour.fragments.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnelix.itour.R;
import com.pelnelix.itour.TestMedia;
import com.pelnelix.itour.Wait;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.parse.ITMainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ITTourFragmentTest {
	ActivityController<ITMainActivity> controller;
	ITMainActivity main;
	ITTourFragment tour;

	@Before
	public void openTheTourTab() throws Exception {
		TestMedia.registerRawClips();
		controller = Robolectric.buildActivity(ITMainActivity.class).setup();
		main = controller.get();
		tour = (ITTourFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		Wait.until(() -> tour.btnPlayPause.isEnabled());
	}

	/**
	 * Returns the drawable resource the button's image was created from, so the play and pause
	 * icons can be told apart.
	 */
	int imageOf(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void introPlaysPausesSeeksAndRewindsWithItsTimer() throws Exception {
		assertEquals("Introduction", tour.txtAudioTitle.getText().toString());
		tour.btnPlayPause.performClick();
		assertTrue(tour.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause_button, imageOf(tour.btnPlayPause));

		// Advancing the looper clock 30 s moves the shadow player to 30000 of 90000 ms. Progress
		// runs 0 to 100: 30000 × 100 / 90000 = 33.3, shown as 33.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
		Wait.until(() -> "00:30/01:30".equals(tour.txtTimer.getText().toString()));
		assertEquals(33, tour.seekbar.getProgress());

		SeekBar.OnSeekBarChangeListener drag = shadowOf(tour.seekbar).getOnSeekBarChangeListener();
		// Starting a drag pauses playback. Stopping it at 50 seeks to 50/100 of 90000 = 45000 ms,
		// and playback resumes because it was playing before the drag.
		drag.onStartTrackingTouch(tour.seekbar);
		assertFalse(tour.mediaPlayer.isPlaying());
		tour.seekbar.setProgress(50);
		drag.onStopTrackingTouch(tour.seekbar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tour.mediaPlayer.isPlaying());
		assertEquals(45000, tour.mediaPlayer.getCurrentPosition(), 500);

		tour.btnPlayPause.performClick();
		assertFalse(tour.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play_button, imageOf(tour.btnPlayPause));

		// A drag while paused moves the position and stays paused.
		drag.onStartTrackingTouch(tour.seekbar);
		// 20 of 100 maps to exactly 18000 ms, because nothing plays after the seek.
		tour.seekbar.setProgress(20);
		drag.onStopTrackingTouch(tour.seekbar);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tour.mediaPlayer.isPlaying());
		assertEquals(18000, tour.mediaPlayer.getCurrentPosition());

		tour.btnPlayPause.performClick();
		// Starting from 18000 ms, 80 s runs past the 90 s end. Completion rewinds the player to 0
		// and brings back the play icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80000));
		assertFalse(tour.mediaPlayer.isPlaying());
		assertEquals(0, tour.mediaPlayer.getCurrentPosition());
		assertEquals(R.drawable.play_button, imageOf(tour.btnPlayPause));
	}

	@Test
	public void timerShowsWholeSeconds() throws Exception {
		// 59600 ms shows as 00:59, so the timer drops the fraction rather than rounding up to
		// 01:00.
		tour.mediaPlayer.seekTo(59600);
		Wait.until(() -> "00:59/01:30".equals(tour.txtTimer.getText().toString()));
	}

	@Test
	public void socialButtonsOpenTheirAddresses() {
		LinearLayout social = (LinearLayout) main.findViewById(R.id.socialContainer);
		// The bundled info gives three buttons. The second opens a view intent for its address.
		assertEquals(3, social.getChildCount());
		social.getChildAt(1).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://twitter.com/ExampleVisitorBureau", opened.getDataString());
	}

	@Test
	public void anEntryWithoutIconGetsNoButton() throws Exception {
		// Replaces the info list with two entries, one of them without an Icon. Leaving Tab1 and
		// coming back rebuilds the tour view from this list, and loadInfo is called at the end to
		// load the info again.
		ITDataManager.sharedDataManager(main).info = new JSONArray(
				"[{\"Icon\": \"icon_web\", \"Url\": \"http://a.example/\"}, {\"Url\": \"http://b.example/\"}]");
		main.mTabHost.setCurrentTabByTag("Tab2");
		main.mTabHost.setCurrentTabByTag("Tab1");
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.socialContainer)).getChildCount());
		ITDataManager.sharedDataManager(main).loadInfo();
	}

	/**
	 * Sends the new-data broadcast, whose action and boolean extra are both the package name
	 * followed by DataReady. It then runs the looper so receivers handle the broadcast.
	 */
	void dataReady() {
		main.sendBroadcast(new Intent(main.getPackageName() + "DataReady").putExtra(main.getPackageName() + "DataReady", true));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dataReadyRunsTheSetupAgain() throws Exception {
		Object before = tour.mediaPlayer;
		// A different player instance after the broadcast shows that the setup ran again.
		dataReady();
		assertNotSame(before, tour.mediaPlayer);
		// The tab left, the next reload reaches no receiver of the tour's.
		main.mTabHost.setCurrentTabByTag("Tab2");
		dataReady();
	}

	@Test
	public void afterLeavingTheAppTheTimerAndReloadsRunAgain() throws Exception {
		// After a full stop and restart, the timer must still update and a broadcast must still
		// rebuild the player.
		controller.pause().stop().restart().start().resume();
		tour.mediaPlayer.seekTo(30000);
		Wait.until(() -> tour.txtTimer.getText().toString().startsWith("00:30"));
		Object before = tour.mediaPlayer;
		dataReady();
		assertNotSame(before, tour.mediaPlayer);
	}
}
