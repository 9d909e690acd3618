/*
 * Shows tour waypoints on a Google map. When the fragment's view is created, initMap registers a
 * receiver for the package's "DataReady" broadcast, sets up the map, builds an ITMarkersManager
 * and adds regular markers, fixed markers and path polylines, all read from the shared
 * ITDataManager. A serialized waypoint in the "Intent Waypoint" argument changes the result: a
 * non-path waypoint gets focused, a path waypoint replaces all paths, and if it is absent every
 * path is loaded. When the broadcast arrives, DataReady reruns initMap, so data that arrives later
 * rebuilds the map. The wayPoints and fixedWayPoints lists filled while loading are also searched
 * when an info window is tapped.
 */
package com.pelnelix.itour.fragments;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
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
import com.pelnelix.itour.ITWayPointActivity;
import com.pelnelix.itour.R;
import com.pelnelix.itour.SerializerClass;
import com.pelnelix.itour.broadcastreceivers.DataReadyBroadcastReceiver;
import com.pelnelix.itour.broadcastreceivers.DataReadyCallback;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.managers.ITMarkersManager;

import java.util.ArrayList;

public class ITMapFragment extends SupportMapFragment
		implements
			GoogleMap.OnInfoWindowClickListener, DataReadyCallback {
	/**
	 * Set by initMap only when the argument waypoint is not a path; its title and subtitle locate
	 * the marker to focus.
	 */
	ITWayPoint focusWayPoint;
	/**
	 * Every load method adds through this manager, so it must be assigned before any of them runs.
	 */
	ITMarkersManager markersManager;
	public static SupportMapFragment newInstance() {
		return createFragment();
	}
	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		return createFragmentWithOptions(options);
	}
	/**
	 * Loads only regular markers; initMap later assigns a new manager bound to getMap() and loads
	 * again.
	 */
	public static ITMapFragment createFragment() {
		ITMapFragment mf = new ITMapFragment();
		mf.markersManager = new ITMarkersManager(mf.getActivity(),
				mf.getMap(), true);
		mf.loadMarkers();
		
		return mf;
	}
	/**
	 * Like createFragment, but also loads fixed markers and paths.
	 */
	public static ITMapFragment createFragmentWithOptions(
			GoogleMapOptions options) {
		ITMapFragment mf = new ITMapFragment();
		
		mf.markersManager = new ITMarkersManager(mf.getActivity(),
				mf.getMap(), true);
		mf.loadMarkers();
		mf.loadFixedMarkers();
		mf.loadPaths();

		return mf;
	}
	/**
	 * Reloads waypoints and keeps the list in wayPoints for onInfoWindowClick. It skips paths,
	 * fixed waypoints and any waypoint whose latitude or longitude is exactly 0. A null or blank
	 * pin name falls back to "waypoint", and so does a negative resource id from the lookup.
	 */
	protected void loadMarkers() {
		ITDataManager.sharedDataManager(getActivity()).loadWayPoints();
		wayPoints = ITDataManager.sharedDataManager(getActivity()).wayPoints;
		
		for (ITWayPoint waypoint : wayPoints) {
			if(waypoint.isPath() == false && waypoint.isFixed() == false && waypoint.getLongitude()!=0 && waypoint.getLatitude()!=0)
			{
				String pinImage = waypoint.getPinImage();
				if(pinImage == null || pinImage.trim().length() == 0)
				{
					pinImage = "waypoint";
				}
				int resId = PIResourceUtils.getDrawableResId(pinImage, getActivity());
				if(resId < 0)
				{
					resId = PIResourceUtils.getDrawableResId("waypoint", getActivity());
				}
	
	
		        Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), resId);
		        // A bitmap decoded without options is immutable, so the text is drawn on a mutable
		        // ARGB_8888 copy instead.
		        Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
	
				// The label is the unique identifier with the text "null" removed, so a null id is
				// drawn as empty text. It starts at half the width minus the adjusted value of 6
				// when the id has more than one character (3 otherwise), and at half the height
				// minus the adjusted value of 3. For example, a 40-pixel-wide pin with id "12"
				// gets x = 20 minus getPixelAdjustedValue(6).
				markersManager
						.addMarker(new MarkerOptions()
								.position(
										new LatLng(waypoint.getLatitude(), waypoint
												.getLongitude()))
								.title(waypoint.getTitle())
								.icon(BitmapDescriptorFactory.fromBitmap(PIDrawUtils.drawTextOnImage(mutableBitmap, (""+waypoint.getUniqueidentifier()).replace("null", ""), (float) (bmp.getWidth() / 2.0 - ITLayoutUtils.getPixelAdjustedValue(getActivity(), (waypoint.getUniqueidentifier().length() > 1) ? 6 : 3)), (float) (bmp.getHeight() / 2.0) - ITLayoutUtils.getPixelAdjustedValue(getActivity(), 3))))
								.snippet(waypoint.getSubtitle()));
			}
			
		}

		// Fits the camera to the markers added so far.
		markersManager.focusAllMarkers();
		

	}

	/**
	 * Goes through every waypoint, but loadPath draws only those marked as paths.
	 */
	protected void loadPaths() {
		
		ITDataManager.sharedDataManager(getActivity()).loadWayPoints();
		wayPoints = ITDataManager.sharedDataManager(getActivity()).wayPoints;
		
		for (ITWayPoint waypoint : wayPoints) {
			loadPath(waypoint);
		}
		markersManager.focusAllMarkers();
	}
	/**
	 * A path waypoint yields two polylines, one from getLocations and one from getMoreLocations,
	 * and both share its title and subtitle.
	 */
	protected void loadPath(ITWayPoint waypoint) {
		
		if (waypoint.isPath() == true) {

			ArrayList<LatLng> latlng = new ArrayList<LatLng>();

			for (String s : waypoint.getLocations()) {
				try {
					// Example: "{48.85, 2.35}" loses its braces and splits into "48.85" and "
					// 2.35", which are trimmed and parsed into LatLng(48.85, 2.35). An entry with
					// fewer than two parts is skipped, and a number that fails to parse is caught,
					// so only that point is lost.
					String latlong[] = s.replace("{", "").replace("}", "")
							.split(",");

					if (latlong.length > 1) {
						double latitude = Double.parseDouble(latlong[0].trim());
						double longitude = Double
								.parseDouble(latlong[1].trim());

						latlng.add(new LatLng(latitude, longitude));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Called even if no entry parsed, in which case the list is empty.
			markersManager.addPath(latlng, waypoint.getTitle(),
					waypoint.getSubtitle());
			

			latlng.clear();

			for (String s : waypoint.getMoreLocations()) {
				try {
					String latlong[] = s.replace("{", "").replace("}", "")
							.split(",");

					if (latlong.length > 1) {
						double latitude = Double.parseDouble(latlong[0].trim());
						double longitude = Double
								.parseDouble(latlong[1].trim());

						latlng.add(new LatLng(latitude, longitude));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			markersManager.addPath(latlng, waypoint.getTitle(),
					waypoint.getSubtitle());

		}
	}
	/**
	 * Same steps as loadMarkers, but for fixed waypoints through addFixedMarker. The label offsets
	 * are larger: 10 for multi-character ids and 20 for single ones, with the height offset at 20.
	 */
	protected void loadFixedMarkers() {
		
		ITDataManager.sharedDataManager(getActivity()).loadWayPoints();
		fixedWayPoints = ITDataManager.sharedDataManager(getActivity()).fixedWayPoints;

		for (ITWayPoint waypoint : fixedWayPoints) {
			if (waypoint.isFixed() == true && waypoint.isPath() == false && waypoint.getLongitude()!=0 && waypoint.getLatitude()!=0) {
				String pinImage = waypoint.getPinImage();
				if(pinImage == null || pinImage.trim().length() == 0)
				{
					pinImage = "waypoint";
				}
				int resId = PIResourceUtils.getDrawableResId(pinImage, getActivity());
				if(resId < 0)
				{
					resId = PIResourceUtils.getDrawableResId("waypoint", getActivity());
				}
	
	
		        Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), resId);
		        Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
	
				markersManager
						.addFixedMarker(new MarkerOptions()
								.position(
										new LatLng(waypoint.getLatitude(), waypoint
												.getLongitude()))
								.title(waypoint.getTitle())
								.icon(BitmapDescriptorFactory.fromBitmap(PIDrawUtils.drawTextOnImage(mutableBitmap, (""+waypoint.getUniqueidentifier()).replace("null", ""), (float) (bmp.getWidth() / 2.0 - ITLayoutUtils.getPixelAdjustedValue(getActivity(), (waypoint.getUniqueidentifier().length() > 1) ? 10 : 20)), (float) (bmp.getHeight() / 2.0) - ITLayoutUtils.getPixelAdjustedValue(getActivity(), 20))))
								.snippet(waypoint.getSubtitle()));
			}
		}

		
		markersManager.focusAllMarkers();

	}

	private int currentSelectedCategory = 0;

	/**
	 * Shows the title always and the subtitle only when its string resource is not empty. It runs
	 * from onCreateView, initMap and DataReady.
	 */
	public void setupActionBar() {

		// get the activity's action bar
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.title);

		if (!getResources().getString(R.string.subtitle).isEmpty()) {
			actionBar.setSubtitle(R.string.subtitle);
		}
		
		

		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.top_bar_background));


	}

	/**
	 * Returns the action bar's themed context on API 14 and later, and the activity itself on
	 * older versions.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActivity()
				.getActionBar().getThemedContext() : getActivity();
	}

	
	/**
	 * Only the item with id maptoggle gets a listener. Any map type other than hybrid, not just
	 * normal, switches to hybrid.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.itmap_, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mItem = menu.getItem(i);
			if (mItem.getItemId() == R.id.maptoggle) {
				mItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// toggle between hybrid and normal map
						if (getMap().getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
							getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
						} else {
							getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
						}
						return true;
					}
				});
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button closes the hosting activity.
		case android.R.id.home:
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// The superclass creates the map view first, so getMap() has a map before initMap uses it.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		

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
	/**
	 * unregisterReceiver throws on a receiver that is not registered, for example after DataReady
	 * unregistered it and initMap failed before registering again. The catch swallows that case,
	 * and setting receiver to null lets onStart register anew.
	 */
	@Override
	public void onStop() {
		try {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
		super.onStop();
	}
	/**
	 * Order matters: the manager must exist before the loads, and markers must be added before the
	 * argument waypoint is looked up with findMarker. If anything fails, the outer catch leaves
	 * the map partly built, but the action bar is still set up.
	 */
	private void initMap() {
		try{

			receiver = new DataReadyBroadcastReceiver(this);
			getActivity().registerReceiver(
					receiver,
					new IntentFilter(getActivity().getPackageName()
							+ "DataReady"));

			
			getMap().setOnInfoWindowClickListener(this);
			getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

			UiSettings settings = getMap().getUiSettings();
			settings.setAllGesturesEnabled(true);

			// show the my-location button
			settings.setMyLocationButtonEnabled(true);

			setHasOptionsMenu(true);

			markersManager = new ITMarkersManager(getActivity(),
					getMap(), true);
		
			loadMarkers();
			loadFixedMarkers();

			// Uses the same key that onInfoWindowClick puts on its intent. If arguments are
			// missing or deserialization fails, the inner catch loads every path instead.
			Bundle arguments = getArguments();
			try {
				ITWayPoint tmpWayPoint = (ITWayPoint) SerializerClass
 	
						.deserializeObject(arguments
								.getByteArray("Intent Waypoint"));
				if (tmpWayPoint != null) {
					if (tmpWayPoint.isPath() == false) {
						focusWayPoint = tmpWayPoint;
						Marker m = markersManager.findMarker(focusWayPoint.getTitle(), focusWayPoint.getSubtitle());
						markersManager.focusMarker(m);
					}
					else
					{
						// A path argument replaces every drawn path with its own two polylines.
						markersManager.removeAllPaths();
						loadPath(tmpWayPoint);
					}
				} else {
					loadPaths();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadPaths();
			}
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		setupActionBar();


	}

	ArrayList<ITWayPoint> wayPoints;
	ArrayList<ITWayPoint> fixedWayPoints;
	/**
	 * Finds the waypoint by a case-insensitive title match, checking regular waypoints before
	 * fixed ones, and opens ITWayPointActivity for the first match with "Map" as the parent. If
	 * serializing a match fails, the search goes on to later candidates.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {

		for (ITWayPoint waypoint : wayPoints) {

			if (marker.getTitle().compareToIgnoreCase(waypoint.getTitle()) == 0) {
				try {
					Intent myIntent = new Intent(getActivity(),
							ITWayPointActivity.class);
					myIntent.putExtra("Intent Waypoint",
							SerializerClass.serializeObject(waypoint));
					myIntent.putExtra("Activity Parent", "Map");
					startActivityForResult(myIntent, 0);
					return;
				} catch (Exception e) {

					e.printStackTrace();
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
					myIntent.putExtra("Activity Parent", "Map");
					startActivityForResult(myIntent, 0);
					return;
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Null between onStop and onStart, which is how onStart knows to register again.
	 */
	DataReadyBroadcastReceiver receiver;
	/**
	 * Called through DataReadyBroadcastReceiver when the "DataReady" broadcast arrives.
	 */
	@Override
	public void DataReady() {

		// initMap registers a new receiver in place of this one.
		getActivity().unregisterReceiver(receiver);
		initMap();
		setupActionBar();
		
	}

}
