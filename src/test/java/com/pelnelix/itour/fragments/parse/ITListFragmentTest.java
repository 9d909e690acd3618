/*
 * Tests the list tab's adapter. The first test swaps the data manager's waypoint list for
 * hand-built stops, checks which ones the adapter keeps and how it numbers their titles, and
 * checks that a DataReady broadcast filters the same way; the loaded list is put back in finally.
 * The second test checks that a row view reused for another item shows its subtitle again after
 * another row hid it.
 */
package com.pelnelix.itour.fragments.parse;

import static com.pelnelix.itour.Records.waypoint;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnelix.itour.R;
import com.pelnelix.itour.TestMedia;
import com.pelnelix.itour.Wait;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.parse.ITMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ITListFragmentTest {

	@Test
	public void listingDecidesThenTheIdentifierAndRowsAreNumbered() throws Exception {
		TestMedia.registerRawClips();
		ITMainActivity main = Robolectric.setupActivity(ITMainActivity.class);
		ITDataManager manager = ITDataManager.sharedDataManager(main);
		// Waits for the background load to finish before its list is replaced below.
		Wait.until(() -> manager.wayPointWithID("1") != null);
		ITWayPoint rowNr = waypoint(1, "Title", "A", "Listing", "1", "WaypointID", "0", "RowNr", "4");
		ITWayPoint emptyRowNr = waypoint(2, "Title", "B", "Listing", "2", "RowNr", "");
		ITWayPoint zeroPrefixed = waypoint(3, "Title", "C", "WaypointID", "07");
		ITWayPoint plain = waypoint(4, "Title", "D", "WaypointID", "12");
		ArrayList<ITWayPoint> saved = manager.wayPoints;
		// Stops 5, 6 and 7 carry an empty Listing, a zero Listing, or only a WaypointID of 0, and
		// the next assertion expects all three left out. A Listing of 1 keeps a stop even though
		// its WaypointID is 0.
		manager.wayPoints = new ArrayList<ITWayPoint>(Arrays.asList(rowNr, waypoint(5, "Listing", ""),
				emptyRowNr, waypoint(6, "Listing", "0"), waypoint(7, "WaypointID", "0"), zeroPrefixed, plain));
		try {
			main.mTabHost.setCurrentTabByTag("Tab2");
			ListView list = (ListView) main.findViewById(R.id.listView);
			ITListFragment.ItemsAdapter adapter = (ITListFragment.ItemsAdapter) list.getAdapter();
			assertEquals(Arrays.asList(rowNr, emptyRowNr, zeroPrefixed, plain), adapter.items);
			// Each title starts with the row's position from 1, then RowNr when it is not empty,
			// else the WaypointID, which is left out for the zero-prefixed 07. So A shows 4 from
			// its RowNr, D shows 12, and B and C show no second number.
			String[] titles = { "1. 4. A", "2. B", "3. C", "4. 12. D" };
			for (int i = 0; i < 4; i++)
				assertEquals(titles[i], ((TextView) adapter.getView(i, null, list).findViewById(R.id.txtTitle)).getText().toString());

			// New data goes through the same filter.
			main.sendBroadcast(new Intent(main.getPackageName() + "DataReady").putExtra(main.getPackageName() + "DataReady", true));
			shadowOf(Looper.getMainLooper()).idle();
			adapter = (ITListFragment.ItemsAdapter) list.getAdapter();
			assertEquals(Arrays.asList(rowNr, emptyRowNr, zeroPrefixed, plain), adapter.items);
		} finally {
			// Puts the loaded list back even when an assertion fails.
			manager.wayPoints = saved;
		}
	}

	@Test
	public void aRecycledRowShowsTheSubtitleThatAWideImageHid() throws Exception {
		TestMedia.registerRawClips();
		ITMainActivity main = Robolectric.setupActivity(ITMainActivity.class);
		Wait.until(() -> ITDataManager.sharedDataManager(main).wayPointWithID("2") != null);
		main.mTabHost.setCurrentTabByTag("Tab2");
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Row 1 comes back with its subtitle GONE. Passing that view as convertView for row 0
		// makes the adapter reuse it, so row 0 must set the subtitle visible again rather than
		// keep the hidden state.
		View depot = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, depot.findViewById(R.id.txtSubtitle).getVisibility());
		View cemetery = list.getAdapter().getView(0, depot, list);
		assertEquals(View.VISIBLE, cemetery.findViewById(R.id.txtSubtitle).getVisibility());
	}
}
