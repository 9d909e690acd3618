package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Reads what the map stand-in holds, as a person would see it on the map.
 */
public class MapProbe {
	public static List<Marker> markers(GoogleMap map) {
		return map.markers;
	}

	public static LatLngBounds cameraBounds(GoogleMap map) {
		return map.cameraBounds;
	}
}
