/*
 * Renders the app under Robolectric and writes a picture of the screen to a PNG file. start sets
 * up the main activity, moves the tab indicators into the tab widget, picks the tab from a system
 * property and can open the drawer. It then pumps the main looper for about three seconds so
 * background loads can post their results. With a waypoint property, it serializes that stop into
 * an intent, builds the detail activity from it, and captures that screen instead.
 */
package com.pelnelix.itour;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.parse.ITMainActivity;
import com.pelnelix.itour.parse.SerializerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the README's start command, and leaves a picture of its
 * screen in target/screen.png. -Dtab=Tab1..Tab4 picks the tab shown; -Ddrawer=true opens the drawer;
 * -Dwaypoint=ID shows that stop's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Clips are registered before the activity starts, because the shadow MediaPlayer plays
		// only sources it already knows.
		TestMedia.registerRawClips();
		ITMainActivity activity = Robolectric.setupActivity(ITMainActivity.class);
		showTabsInTheirWidget(activity.mTabHost);
		activity.mTabHost.setCurrentTabByTag(System.getProperty("tab", "Tab1"));
		if (Boolean.getBoolean("drawer"))
			activity.mDrawerLayout.openDrawer(Gravity.END);
		// Thirty rounds of idle plus a 100 ms sleep give background threads about three seconds of
		// real time to post work to the main looper.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View screen = activity.getWindow().getDecorView();
		String waypoint = System.getProperty("waypoint");
		if (waypoint != null) {
			// The detail activity reads its stop from the serialized bytes under this extra key,
			// the same key the list and map use when they open a stop.
			Intent intent = new Intent(activity, ITWayPointActivity.class).putExtra("Intent Waypoint",
					SerializerClass.serializeObject(ITDataManager.sharedDataManager(activity).wayPointWithID(waypoint)));
			screen = Robolectric.buildActivity(ITWayPointActivity.class, intent).setup().get().getWindow().getDecorView();
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
		}
		save(screen, new File("target/screen.png"));
	}

	/**
	 * Robolectric's TabHost puts the tab indicators in the TabHost itself; a device puts them in
	 * its TabWidget, at the bottom of this layout.
	 */
	static void showTabsInTheirWidget(TabHost host) {
		// Walks from the last child down to index 1, so the first child stays in place and
		// removals never shift an index still to be visited. Each indicator is inserted at
		// position 0, which keeps the original order. Width 0 with weight 1 makes the tabs share
		// the widget's width equally.
		for (int i = host.getChildCount() - 1; i > 0; i--) {
			View indicator = host.getChildAt(i);
			host.removeViewAt(i);
			host.getTabWidget().addView(indicator, 0, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	static void save(View view, File file) throws Exception {
		// Measures with EXACTLY specs at the view's current size so the layout matches the window.
		// A view of zero width or height would make createBitmap throw.
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getWidth(), view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}
}
