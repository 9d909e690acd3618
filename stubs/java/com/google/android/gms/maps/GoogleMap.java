/* Stand-in for the Google Maps Android API (a map renderer on Play services, not served here): only the members this app calls. */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, lines, map type and camera that SupportMapFragment's view draws. With
 * my-location on, the location source set by setLocationSource is activated and its last fix is
 * getMyLocation().
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final UiSettings uiSettings = new UiSettings();
	int mapType = MAP_TYPE_NORMAL;
	LocationSource locationSource;
	boolean myLocationEnabled;
	Location myLocation;
	OnInfoWindowClickListener infoWindowClickListener;
	LatLng cameraTarget = new LatLng(0, 0);
	float cameraZoom = 2;
	LatLngBounds cameraBounds;
	View view;

	final Runnable changed = new Runnable() {
		@Override
		public void run() {
			if (view != null)
				view.postInvalidate();
		}
	};

	final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			changed.run();
		}
	};

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, changed);
		markers.add(marker);
		changed.run();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, changed);
		polylines.add(polyline);
		changed.run();
		return polyline;
	}

	/**
	 * With no source set there is never a fix here, whereas the real map then falls back to its
	 * built-in location provider.
	 */
	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null)
			locationSource.deactivate();
		locationSource = source;
		if (myLocationEnabled && source != null)
			source.activate(locationListener);
	}

	/**
	 * There is no location permission check here; the real map throws a SecurityException without
	 * that permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled != myLocationEnabled && locationSource != null) {
			if (enabled)
				locationSource.activate(locationListener);
			else
				locationSource.deactivate();
		}
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	/**
	 * Applies the update at once, whereas the real map animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
		if (update.target != null) {
			cameraTarget = update.target;
			cameraZoom = update.zoom;
		}
		changed.run();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		changed.run();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}
}
