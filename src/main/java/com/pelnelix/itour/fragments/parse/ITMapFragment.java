package com.pelnelix.itour.fragments.parse;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnelix.common.PIDrawUtils;
import com.pelnelix.itour.utils.ITLayoutUtils;
import com.pelnelix.common.PIResourceUtils;
import com.pelnelix.itour.R;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyBroadcastReceiver;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyCallback;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.managers.ITMarkersManager;
import com.pelnelix.itour.ITWayPointActivity;
import com.pelnelix.itour.parse.SerializerClass;
import com.pelnelix.itour.utils.ITFontUtils;

import java.util.ArrayList;

/**
 * Map showing waypoint pins, fixed pins and paths. Tapping an info window opens the matching
 * waypoint.
 */
public class ITMapFragment extends SupportMapFragment implements
		GoogleMap.OnInfoWindowClickListener, DataReadyCallback {

	// The marker manager
	ITMarkersManager markersManager;
	/**
	 * Waypoint passed in the arguments; the camera is focused on its marker.
	 */
	ITWayPoint focusWayPoint;
	// Our way points
	ArrayList<ITWayPoint> wayPoints;
	// Our fixed way points
	ArrayList<ITWayPoint> fixedWayPoints;

	/**
	 * Pin label style values. They are read from resources in initMap and must be set before any
	 * markers are loaded.
	 */
	int textColor, textsize, strokewidth;

	float heightfactor, widthfactor;

	Typeface typeface;

	DataReadyBroadcastReceiver receiver;

	public static SupportMapFragment newInstance() {
		return newInstanceWithMarkers();
	}

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		return newInstanceWithOptions(options);
	}

	public static ITMapFragment newInstanceWithMarkers() {
		ITMapFragment mapFragment = new ITMapFragment();
		mapFragment.markersManager = new ITMarkersManager(mapFragment.getActivity(), mapFragment.getMap(), true);
		mapFragment.loadMarkers();

		return mapFragment;
	}

	public static ITMapFragment newInstanceWithOptions(GoogleMapOptions options) {
		ITMapFragment mapFragment = new ITMapFragment();
		mapFragment.markersManager = new ITMarkersManager(mapFragment.getActivity(), mapFragment.getMap(), true);
		mapFragment.loadMarkers();
		mapFragment.loadFixedMarkers();
		mapFragment.loadPaths();

		return mapFragment;
	}

	/**
	 * Adds one labelled pin for each waypoint that is neither a path nor fixed. The label is the
	 * unique identifier drawn onto the pin image.
	 */
	protected void loadMarkers() {

		// Load the way points
		ITDataManager.sharedDataManager(getActivity()).loadWayPoints();

		// We retrieve the tour point
		wayPoints = ITDataManager.sharedDataManager(getActivity()).wayPoints;
		// Then we add the tour point and item tour points pins to the map

		for (ITWayPoint waypoint : wayPoints) {

			if (waypoint.isPath() || waypoint.isFixed())
				continue;

			// A zero latitude or longitude counts as having no position, so points exactly on the
			// equator or prime meridian are skipped too.
			if (waypoint.getLongitude() == 0 || waypoint.getLatitude() == 0)
				continue;

			int resDownloadedId;
			String pinImage = waypoint.getPinImage();
			if (pinImage == null || pinImage.trim().length() == 0)
				pinImage = "waypoint"; // use default pinImage if required.

			resDownloadedId = PIResourceUtils.getDrawableResId(pinImage,
					getActivity());
			// A negative id means the named drawable was not found, so the default "waypoint" pin
			// is used.
			if (resDownloadedId < 0) {
				resDownloadedId = PIResourceUtils.getDrawableResId("waypoint",
						getActivity());
			}

			Bitmap bmp = BitmapFactory.decodeResource(getActivity()
					.getResources(), resDownloadedId);

			float x, y;

			// Labels of two or more characters shift 6 adjusted pixels left instead of 3. For
			// example, a 60px-wide pin with widthfactor 2 gives x = 30 - adj(6) for id 12. The
			// identifier need not be a number.
			x = (bmp.getWidth() / widthfactor) - ITLayoutUtils
					.getPixelAdjustedValue(
							getActivity(),
							(waypoint.getUniqueidentifier().length() > 1) ? 6
									: 3);
			y = (bmp.getHeight() / heightfactor) - ITLayoutUtils
					.getPixelAdjustedValue(getActivity(), 3);
			Log.d("pelnelix", "X = " + x + "     Y = " + y);

			// Important to use a copy of the bitmap; otherwise, it would modify
			// the
			// image in the resource drawable directory
			Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);

			markersManager
					.addMarker(new MarkerOptions()
							.position(
									new LatLng(
											waypoint.getLatitude(),
											waypoint.getLongitude()))
							.title(waypoint.getTitle())
							.icon(BitmapDescriptorFactory
									.fromBitmap(PIDrawUtils
											.drawTextOnImage(
													mutableBitmap,
													(("" + waypoint
															.getUniqueidentifier())
															.replace("null", "")),
													x, y, textColor, textsize,
													strokewidth, typeface)))
							.snippet(waypoint.getSubtitle()));

		}

		// Set the camera to focus on all the markers
		markersManager.focusAllMarkers();
	}

	protected void loadPaths() {

		// Load the way points
		ITDataManager.sharedDataManager(getActivity()).loadWayPoints();

		// We retrieve the tour point
		wayPoints = ITDataManager.sharedDataManager(getActivity()).wayPoints;
		// Then we add the tour point and item tour points pins to the map

		for (ITWayPoint waypoint : wayPoints) {

			loadPath(waypoint);
		}
		// Set the camera to focus on all the markers
		markersManager.focusAllMarkers();
	}

	/**
	 * Builds up to two polylines, one from getLocations and one from getMoreLocations. Each entry
	 * looks like "{51.5, -0.12}" and becomes LatLng(51.5, -0.12). Entries with fewer than two
	 * parts are skipped, and unparsable numbers are logged and skipped.
	 */
	protected void loadPath(ITWayPoint waypoint) {

		if (!waypoint.isPath())
			return;

		ArrayList<LatLng> latlng = new ArrayList<LatLng>();

		for (String location : waypoint.getLocations()) {

			try {
				String[] latlong = location.replace("{", "")
						.replace("}", "").split(",");

				if (latlong.length > 1) {

					double latitude = Double.parseDouble(latlong[0].trim());
					double longitude = Double.parseDouble(latlong[1].trim());

					latlng.add(new LatLng(latitude, longitude));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		markersManager.addPath(latlng, waypoint.getTitle(),
				waypoint.getSubtitle());

		// The list is emptied so it can be reused for the second path.
		latlng.clear();

		for (String location : waypoint.getMoreLocations()) {

			try {
				String[] latlong = location.replace("{", "")
						.replace("}", "").split(",");

				if (latlong.length > 1) {

					double latitude = Double.parseDouble(latlong[0].trim());
					double longitude = Double.parseDouble(latlong[1].trim());

					latlng.add(new LatLng(latitude, longitude));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The second path is added even if no extra locations were parsed.
		markersManager.addPath(latlng, waypoint.getTitle(),
				waypoint.getSubtitle());
	}

	/**
	 * Adds pins only for waypoints that are fixed and not paths. Labels are offset from half the
	 * bitmap size rather than from the resource factors.
	 */
	protected void loadFixedMarkers() {

		// Load the way points
		ITDataManager.sharedDataManager(getActivity()).loadWayPoints();

		// We retrieve the tour point
		fixedWayPoints = ITDataManager.sharedDataManager(getActivity()).fixedWayPoints;
		// Then we add the tour point and item tour points pins to the map
		for (ITWayPoint waypoint : fixedWayPoints) {

			// only load fixed but not path waypoints
			if (!waypoint.isFixed() || waypoint.isPath())
				continue;

			if (waypoint.getLongitude() == 0 || waypoint.getLatitude() == 0)
				continue;

			int resDownloadedId;
			String pinImage = waypoint.getPinImage();
			if (pinImage == null || pinImage.trim().length() == 0)
				pinImage = "waypoint"; // use default pinImage if required.
			resDownloadedId = PIResourceUtils.getDrawableResId(pinImage,
					getActivity());

			if (resDownloadedId < 0) {
				resDownloadedId = PIResourceUtils.getDrawableResId("waypoint",
						getActivity());
			}

			Bitmap bmp = BitmapFactory.decodeResource(getActivity()
					.getResources(), resDownloadedId);

			// Important to use a copy of the bitmap; otherwise, it would modify
			// the
			// image in the resource drawable directory
			Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);

			float x, y;

			// For an 80x80 pin with id 5, x = 40 - adj(20) and y = 40 - adj(20). Ids of two or more
			// characters use adj(10) for x.
			x = (float) (((bmp.getWidth() / 2.0) - ITLayoutUtils
					.getPixelAdjustedValue(
							getActivity(),
							(waypoint.getUniqueidentifier().length() > 1) ? 10
									: 20)));
			y = (float) (bmp.getHeight() / 2.0) - ITLayoutUtils
					.getPixelAdjustedValue(getActivity(), 20);

			Log.d("pelnelix", "X = " + x + "     Y = " + y);

			markersManager
					.addFixedMarker(new MarkerOptions()
							.position(
									new LatLng(
											waypoint.getLatitude(),
											waypoint.getLongitude()))
							.title(waypoint.getTitle())
							.icon(BitmapDescriptorFactory
									.fromBitmap(PIDrawUtils
											.drawTextOnImage(
													mutableBitmap,
													(("" + waypoint
															.getUniqueidentifier())
															.replace("null", "")),
													x, y, textColor, textsize,
													strokewidth, typeface)))
							.snippet(waypoint.getSubtitle()));

		}

		// Set the camera to focus on all the markers
		markersManager.focusAllMarkers();
	}

	public void setupActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		// The map screen shows no title; only the optional subtitle is shown.
		actionBar.setTitle("");

		// Check if we need to show the subtitle
		if (!getResources().getString(R.string.subtitle).isEmpty())
			actionBar.setSubtitle(R.string.subtitle);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActivity()
				.getActionBar().getThemedContext() : getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.itmap_, menu);

		// Add handler for the map type toggle
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);

			// Handle item selection
			switch (item.getItemId()) {
			case R.id.maptoggle:
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Toggles between hybrid and normal. Any other map type switches to
						// hybrid.
						if (GoogleMap.MAP_TYPE_HYBRID == ITMapFragment.this
								.getMap().getMapType()) {
							ITMapFragment.this.getMap().setMapType(
									GoogleMap.MAP_TYPE_NORMAL);
						} else {
							ITMapFragment.this.getMap().setMapType(
									GoogleMap.MAP_TYPE_HYBRID);
						}

						return true;
					}
				});

				break;
			default:
				break;
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Up closes the hosting activity.
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
			// Close the activity.
			getActivity().finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// initMap runs after the map view has been created by super.
		initMap();
		setupActionBar();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Back after onStop: the receiver listens again.
		if (receiver == null) {
			receiver = new DataReadyBroadcastReceiver(this);
			getActivity().registerReceiver(receiver, new IntentFilter(getActivity().getPackageName() + "DataReady"));
		}
	}

	@Override
	public void onStop() {
		try {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception ex) {
		}

		super.onStop();
	}

	private int currentSelectedCategory = 0;

	private void initMap() {

		try {

			receiver = new DataReadyBroadcastReceiver(this);
			getActivity().registerReceiver(
					receiver,
					new IntentFilter(getActivity().getPackageName()
							+ "DataReady"));
			// Setup the click listener for the map marker so that we know when
			// the user clicks on it
			getMap().setOnInfoWindowClickListener(this);

			getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

			// Enable all the buttons and gestures

			UiSettings settings = getMap().getUiSettings();
			settings.setAllGesturesEnabled(true);
			settings.setMyLocationButtonEnabled(true);

			setHasOptionsMenu(true);
			// Instantiate the marker manager to handle all the markers for us
			markersManager = new ITMarkersManager(getActivity(), getMap(), true);

			// The factor resources must parse as floats, and text size and stroke width as ints. A
			// parse failure jumps to the outer catch, and no markers are loaded.
			widthfactor = Float.parseFloat(getActivity().getResources()
					.getString(R.string.map_pin_width_factor));
			heightfactor = Float.parseFloat(getActivity().getResources()
					.getString(R.string.map_pin_height_factor));

			textColor = getActivity().getResources().getColor(
					R.color.map_pin_text_color);
			textsize = Integer.parseInt(getActivity().getResources().getString(
					R.string.map_pin_text_size));
			strokewidth = Integer.parseInt(getActivity().getResources()
					.getString(R.string.map_pin_stroke_width));

			typeface = ITFontUtils.getFontFromAsset(getActivity());

			// Load the markers
			loadMarkers();
			loadFixedMarkers();

			// Load the marker path if any
			Bundle bundle = getArguments();
			// If the arguments or the waypoint bytes are missing or unreadable, all paths are
			// loaded instead.
			try {

				byte[] intentWaypoint = bundle
						.getByteArray("Intent Waypoint");

				ITWayPoint tmpWayPoint = (ITWayPoint) SerializerClass
						.deserializeObject(intentWaypoint);
				if (tmpWayPoint != null) {

					// For a path waypoint, only that path is shown. Otherwise the marker with the
					// same title and subtitle gets the focus.
					if (tmpWayPoint.isPath()) {
						// Let's remove all paths
						markersManager.removeAllPaths();
						loadPath(tmpWayPoint);
					} else {
						focusWayPoint = tmpWayPoint;
						Marker m = markersManager.findMarker(
								focusWayPoint.getTitle(),
								focusWayPoint.getSubtitle());
						markersManager.focusMarker(m);
					}
				} else {
					loadPaths();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				loadPaths(); // load all the paths
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		setupActionBar();
	}

	/**
	 * This is our on click handler. We look up the waypoint whose title matches
	 * the tapped marker, then we fire off the intent.
	 * 
	 * @param marker
	 *            The marker that was tapped
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Waypoints are matched by title, ignoring case, and the first match opens. Regular
		// waypoints are searched before fixed ones. If starting the activity fails, the error is
		// logged and the search continues.
		for (ITWayPoint waypoint : wayPoints) {

			if (marker.getTitle().compareToIgnoreCase(waypoint.getTitle()) == 0) {

				try {
					Intent myIntent = new Intent(getActivity(),
							ITWayPointActivity.class);
					myIntent.putExtra("Intent Waypoint",
							SerializerClass.serializeObject(waypoint));
					myIntent.putExtra("Activity Parent",
							"Map");

					startActivityForResult(myIntent, 0);
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		for (ITWayPoint waypoint : fixedWayPoints) {

			if (marker.getTitle().compareToIgnoreCase(waypoint.getTitle()) == 0) {

				try {
					Intent myIntent = new Intent(getActivity(),
							ITWayPointActivity.class);
					myIntent.putExtra("Intent Waypoint",
							SerializerClass.serializeObject(waypoint));
					myIntent.putExtra("Activity Parent",
							"Map");

					startActivityForResult(myIntent, 0);
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	@Override
	public void DataReady() {
		// Arriving data reruns the whole map setup, including reloading markers and paths, whose
		// receiver takes this one's place.
		getActivity().unregisterReceiver(receiver);
		initMap();
		setupActionBar();
	}

}
