/*
 * Tests under Robolectric how PIPListParser maps plist XML to Java values, what a waypoint reads
 * from its record, and how ITDataManager finds and groups waypoints. The last test swaps in three
 * waypoints and restores the manager's own list in a finally block, whatever the asserts do.
 */
package com.pelnelix.itour.managers;

import static com.pelnelix.itour.Records.waypoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pelnelix.cvbplistreaderalt.PIPListParser;
import com.pelnelix.itour.data.ITWayPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ITDataManagerTest {

	@Test
	public void parserGivesEachPlistTypeItsJavaType() throws Exception {
		// The string value has a space at each end; the assert below expects both trimmed.
		String plist = "<?xml version=\"1.0\"?><plist version=\"1.0\"><array>"
				+ "<dict><key>s</key><string> a b </string><key>i</key><integer>42</integer>"
				+ "<key>r</key><real>1.5</real><key>t</key><true/><key>f</key><false/>"
				+ "<key>a</key><array><string>x</string></array></dict></array></plist>";
		List<?> root = (List<?>) new PIPListParser(new ByteArrayInputStream(plist.getBytes("UTF-8"))).root;
		HashMap<?, ?> dict = (HashMap<?, ?>) root.get(0);
		assertEquals("a b", dict.get("s"));
		// A Long never equals an Integer, so this asserts that plist integers come back as Long.
		assertEquals(42L, dict.get("i"));
		assertEquals(1.5, dict.get("r"));
		assertEquals(Boolean.TRUE, dict.get("t"));
		assertEquals(Boolean.FALSE, dict.get("f"));
		assertEquals(Arrays.asList("x"), dict.get("a"));
	}

	@Test
	public void waypointReadsItsRecord() {
		// The images are given 10 before 2, an order a plain string sort would keep; the assert
		// below expects 2 first, so the order follows the numbers.
		ITWayPoint stop = waypoint(9, "Title", "Mill", "Location", "{34.5, -84.25}", "IsFixed", "1",
				"Images", new ArrayList<Object>(Arrays.asList("detail_9_10", "detail_9_2")));
		assertEquals("9", stop.getUniqueidentifier());
		assertEquals(34.5, stop.getLatitude(), 0);
		assertEquals(-84.25, stop.getLongitude(), 0);
		assertEquals(true, stop.isFixed());
		assertEquals(Arrays.asList("detail_9_2", "detail_9_10"), stop.getDetailImages());
		// Coordinates that are not numbers give 0 for both, not an exception.
		ITWayPoint bad = waypoint(3, "Location", "{north, west}");
		assertEquals(0, bad.getLatitude(), 0);
		assertEquals(0, bad.getLongitude(), 0);
	}

	@Test
	public void lookupsAndGrouping() throws Exception {
		ITDataManager manager = ITDataManager.sharedDataManager(RuntimeEnvironment.getApplication());
		ITWayPoint b = waypoint(1, "WaypointID", "ab", "Title", "Bridge", "Kind", "old");
		ITWayPoint a = waypoint(2, "Title", "Arch", "Kind", "old", "Main", "1");
		ITWayPoint c = waypoint(3, "Title", "Creek");
		ArrayList<ITWayPoint> saved = manager.wayPoints;
		manager.wayPoints = new ArrayList<ITWayPoint>(Arrays.asList(b, a, c));
		try {
			// Lookups ignore case: "AB" finds the id "ab" and "creek" finds the title "Creek".
			assertSame(b, manager.wayPointWithID("AB"));
			assertSame(c, manager.wayPointWithTitle("creek"));
			assertSame(a, manager.wayPointMain());
			assertNull(manager.wayPointWithID("9"));
			HashMap<String, ArrayList<ITWayPoint>> groups = manager.filteredGroupedWaypointsByField(manager.wayPoints, "Kind");
			// a comes before b in the group although the list holds b first, matching the titles'
			// alphabetical order.
			assertEquals(Arrays.asList(a, b), groups.get("old"));
			// c has no Kind and is the only member of "All", so that key holds waypoints without a
			// value, not every waypoint.
			assertEquals(Arrays.asList(c), groups.get("All"));
		} finally {
			manager.wayPoints = saved;
		}
	}
}
