/* Stand-in for the Google Maps Android API (a map renderer on Play services, not served here): only the members this app calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a GoogleMap; remove() takes it off the map. */
public final class Polyline {
	final PolylineOptions options;
	final Runnable onChange;
	boolean removed;

	public Polyline(PolylineOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(options.points);
	}

	public int getColor() {
		return options.color;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void remove() {
		removed = true;
		onChange.run();
	}
}
