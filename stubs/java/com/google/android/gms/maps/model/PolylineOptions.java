/* Stand-in for the Google Maps Android API (a map renderer on Play services, not served here): only the members this app calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> latlngs) {
		for (LatLng point : latlngs)
			points.add(point);
		return this;
	}

	public PolylineOptions color(int argb) {
		color = argb;
		return this;
	}
}
