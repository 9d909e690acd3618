/*
 * Tests the map tab against the bundled waypoints. Setup builds the main activity, waits for the
 * waypoint and captions loads, and switches to Tab3 to reach the map fragment. Each test then
 * inspects the fragment's markers manager and, through MapProbe, the map itself. The tests cover
 * pins, paths and camera bounds, and info-window taps that open a stop. They also check the
 * map-type toggle and location updates, including a disabled GPS that prompts only until declined.
 * Further checks cover receivers after a restart and that a marker at 0,0 is refused.
 */
package com.pelnelix.itour.fragments.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnelix.common.managers.PIDataManager;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ITMapFragmentTest {
	/**
	 * Kept so tests can drive lifecycle steps such as pause, stop and resume on the same activity.
	 */
	ActivityController<ITMainActivity> controller;
	ITMainActivity main;
	ITMapFragment map;

	@Before
	public void openTheMapTab() throws Exception {
		TestMedia.registerRawClips();
		controller = Robolectric.buildActivity(ITMainActivity.class).setup();
		main = controller.get();
		// Both loads run in the background, and the map tab is selected only after they are done.
		Wait.until(() -> ITDataManager.sharedDataManager(main).wayPointWithID("1") != null
				&& PIDataManager.sharedDataManager(main).items.has("captions"));
		main.mTabHost.setCurrentTabByTag("Tab3");
		map = (ITMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void pinsPathsAndInfoWindowsOpenTheirStops() {
		// The manager holds three stop markers and a separate fixed list whose first entry is the
		// visitor center. The first path has three points and the second has two.
		assertEquals(3, map.markersManager.markers.size());
		assertEquals("Visitor Center", map.markersManager.fixedmarkers.get(0).getTitle());
		assertEquals(2, map.markersManager.polylines.size());
		assertEquals(3, map.markersManager.polylines.get(0).getPoints().size());
		assertEquals(2, map.markersManager.polylines.get(1).getPoints().size());
		int flags = 0;
		// Counts the markers on the map itself titled Battle Route; four are expected.
		for (Marker marker : MapProbe.markers(map.getMap()))
			flags += "Battle Route".equals(marker.getTitle()) ? 1 : 0;
		assertEquals(4, flags);
		// The camera is framed to latitudes 34.7650 to 34.7741, checked to within 1e-9.
		LatLngBounds framed = MapProbe.cameraBounds(map.getMap());
		assertEquals(34.7650, framed.southwest.latitude, 1e-9);
		assertEquals(34.7741, framed.northeast.latitude, 1e-9);

		// Tapping an info window starts the detail activity for result, with the stop serialized
		// under the waypoint extra. Crown Mill opens the stop whose identifier is 3, and the first
		// fixed marker opens identifier 4.
		map.onInfoWindowClick(map.markersManager.findMarker("Crown Mill", null));
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ITWayPointActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3", ((ITWayPoint) SerializerClass.deserializeObject(opened.getByteArrayExtra("Intent Waypoint"))).getUniqueidentifier());
		map.onInfoWindowClick(map.markersManager.fixedmarkers.get(0));
		opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("4", ((ITWayPoint) SerializerClass.deserializeObject(opened.getByteArrayExtra("Intent Waypoint"))).getUniqueidentifier());
	}

	@Test
	public void mapToggleSwitchesNormalAndHybrid() {
		// The menu is inflated through the fragment. Each click on the toggle flips the type,
		// first to hybrid and then back to normal.
		RoboMenu menu = new RoboMenu(main);
		map.onCreateOptionsMenu(menu, main.getMenuInflater());
		RoboMenuItem toggle = (RoboMenuItem) menu.findItem(R.id.maptoggle);
		toggle.click();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMap().getMapType());
		toggle.click();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMap().getMapType());
	}

	@Test
	public void locationComesFromTheProvidersAndADisabledGpsAsksOnce() {
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.77);
		here.setLongitude(-84.97);
		// A simulated GPS fix must reach the map's my-location after the looper runs.
		shadowOf(locations).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(34.77, map.getMap().getMyLocation().getLatitude(), 0);

		// Disabling GPS raises a prompt. Its negative button stores AskLocation as false in the
		// preferences named after the package.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getSharedPreferences(main.getPackageName(), 0).getBoolean("AskLocation", true));

		// The reset forgets the last dialog, so a null after the next disable shows that no second
		// prompt appeared once the user declined.
		ShadowAlertDialog.reset();
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dataReadyKeepsOneReceiverAndALetterIdGetsItsPin() {
		// A fixed stop with a letter WaypointID is put at index 0. After the reload, its marker is
		// expected last among the fixed markers. The finally block takes it out again.
		ITWayPoint annex = Records.waypoint(9, "WaypointID", "A", "IsFixed", "1", "Title", "Annex", "Location", "{34.7700, -84.9700}");
		ITDataManager.sharedDataManager(main).fixedWayPoints.add(0, annex);
		try {
			// Back from another app, the map still hears of new data.
			controller.pause().stop().restart().start().resume();
			// Read after the restart. A DataReady broadcast must then rebuild the pins without
			// changing this count.
			int receivers = shadowOf(main.getApplication()).getRegisteredReceivers().size();
			main.sendBroadcast(new Intent(main.getPackageName() + "DataReady").putExtra(main.getPackageName() + "DataReady", true));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(receivers, shadowOf(main.getApplication()).getRegisteredReceivers().size());
			assertEquals("Annex", map.markersManager.fixedmarkers.get(map.markersManager.fixedmarkers.size() - 1).getTitle());
			// The paths are rebuilt rather than added to, so there are still two.
			assertEquals(2, map.markersManager.polylines.size());
		} finally {
			ITDataManager.sharedDataManager(main).fixedWayPoints.remove(annex);
		}
	}

	@Test
	public void zeroCoordinatesGetNoPin() {
		// A position of exactly 0,0 returns null and adds no pin. Latitude 0 alone is accepted,
		// and a marker added afterwards does not stop findMarker from finding it by title.
		assertNull(map.markersManager.addMarker(new MarkerOptions().position(new LatLng(0, 0))));
		Marker onEquator = map.markersManager.addMarker(new MarkerOptions().position(new LatLng(0, -84.9)).title("Equator"));
		map.markersManager.addMarker(new MarkerOptions().position(new LatLng(1, -84.9)));
		assertSame(onEquator, map.markersManager.findMarker("Equator", null));
		assertTrue(map.markersManager.markers.contains(onEquator));
	}
}
