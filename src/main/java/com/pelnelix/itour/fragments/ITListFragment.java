/*
 * Shows waypoints from the shared data manager in a list, keeping those whose "Listing" value, or
 * failing that whose identifier, is neither empty nor "0". onStart runs setup, which registers a
 * DataReady receiver, copies and filters the list, and binds an ItemsAdapter. When the broadcast
 * arrives, DataReady unregisters the receiver and runs setup again; onStop also unregisters. Each
 * row shows a numbered title, a subtitle and an image that loads asynchronously and is cached by
 * name in the adapter. Tapping a row serializes its waypoint into an intent for
 * ITWayPointActivity.
 */
package com.pelnelix.itour.fragments;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelix.common.OnImageViewLoadedListener;
import com.pelnelix.common.PIAsyncImageViewLoadTask;
import com.pelnelix.itour.ITWayPointActivity;
import com.pelnelix.itour.R;
import com.pelnelix.itour.SerializerClass;
import com.pelnelix.itour.broadcastreceivers.DataReadyBroadcastReceiver;
import com.pelnelix.itour.broadcastreceivers.DataReadyCallback;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.enums.WTConstants;
import com.pelnelix.itour.managers.ITDataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ITListFragment extends Fragment implements DataReadyCallback{

	public RelativeLayout container;
	public ListView listView;
	public ArrayList<ITWayPoint> waypoints;
	public ItemsAdapter adapter;

	public DataReadyBroadcastReceiver receiver;

	public ITListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.list_layout,
				container, false);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Running setup here pairs each registration with the unregister in onStop, so a stopped
		// fragment receives no broadcasts.
		setup();
	}
	
	@Override
	public void onStop(){
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The catch lets super.onStop still run in that case.
		try{
			getActivity().unregisterReceiver(receiver);
		}catch(Exception e){
			
		}
		super.onStop();
	}

	public void setup() {
		// A fresh receiver is made on every call, so the previous one must already be
		// unregistered, as DataReady and onStop do. Otherwise both would stay registered.
		receiver = new DataReadyBroadcastReceiver(this);
		getActivity().registerReceiver(
				receiver,
				new IntentFilter(getActivity().getPackageName() + "DataReady"));

		container = (RelativeLayout) getActivity().findViewById(R.id.container);
		
		listView = (ListView) getActivity().findViewById(R.id.listView);
		// The spinner stands in as the empty view until the adapter has rows.
		ProgressBar progress = new ProgressBar(getActivity());
		progress.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setEmptyView(progress);

		// ArrayList.clone is shallow. Filtering leaves the manager's list untouched, but the
		// waypoint objects are shared with it.
		waypoints = (ArrayList<ITWayPoint>) ITDataManager.sharedDataManager(getActivity()).wayPoints.clone();
		ArrayList<ITWayPoint> filteredArray = new ArrayList<ITWayPoint>();
		
		// Waypoints with a "Listing" value are filtered by it, the others by their identifier
		for(ITWayPoint waypoint : waypoints){
			if(waypoint.getKeyVals().containsKey("Listing")){
				// A Listing of "3" is kept, while "0" or "" drops the waypoint, whatever its
				// identifier.
				if(!waypoint.getKeyVals().get("Listing").isEmpty() && waypoint.getKeyVals().get("Listing").compareToIgnoreCase("0") != 0){
					filteredArray.add(waypoint);
				}				
			}
			else if(!waypoint.getUniqueidentifier().isEmpty() && waypoint.getUniqueidentifier().compareToIgnoreCase("0") != 0){
				// With no Listing key, identifier "14" is kept and "0" or "" is dropped.
				filteredArray.add(waypoint);
			}	
		}
		
		waypoints = filteredArray;
		adapter = new ItemsAdapter(getActivity(), waypoints, 0);
		listView.setAdapter(adapter);
	}

	public void setupActionBar() {
		// The title comes from R.string.title. The subtitle is set only when its string resource
		// is non-empty, so an empty resource leaves any existing subtitle as it is.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.title);
		String subtitle = this.getResources().getString(R.string.subtitle);
		if (!subtitle.isEmpty()) {
			actionBar.setSubtitle(R.string.subtitle);
		}
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.top_bar_background));
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		// getThemedContext exists from API 14 onward. Older devices fall back to the activity's
		// own context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getActivity().getActionBar().getThemedContext();
		} else {
			return getActivity();
		}
	}

	/**
	 * A receiver registered through registerReceiver without a handler is called on the main
	 * thread, so setup can touch views directly here.
	 */
	@Override
	public void DataReady() {
		// The fresh copy goes through setup's listing filter again, and setup registers its
		// receiver anew.
		getActivity().unregisterReceiver(receiver);
		setup();
	}

	/**
	 * Binds waypoints to list rows. The bitmaps map, keyed by list image name, is filled by
	 * ImageLoaded and checked by getView before any load starts.
	 */
	public class ItemsAdapter extends BaseAdapter implements OnImageViewLoadedListener {
		public ArrayList<ITWayPoint> items;
		public Context context;
		public HashMap<String, Bitmap> bitmaps;

		public ItemsAdapter(Context ctx, ArrayList<ITWayPoint> items, int p) {
			// The list is kept by reference, not copied, so the adapter reads whatever list setup
			// passed in.
			this.items = items;
			this.context = ctx;
			bitmaps = new HashMap<String, Bitmap>();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ITWayPoint waypoint = (ITWayPoint) getItem(position);
			View rowView = view;
			// A recycled row carries the previous waypoint's state. That is why the title,
			// subtitle visibility, image and click listener are all reset below.
			if (rowView == null) {
				rowView = View.inflate(context, R.layout.waypoint_cell, null);
			}

			rowView.setTag(position);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
			TextView txtSubtitle = (TextView) rowView
					.findViewById(R.id.txtSubtitle);
			TextView txtNumTest = (TextView) rowView
					.findViewById(R.id.txtNumTest);
			ImageView imgVw = (ImageView) rowView.findViewById(R.id.imgVw);
			// The prefix is 1-based, so position 0 gives "1. ".
			String textdata = (position + 1) + "." + " ";
			
			// With RowNr "4", title "Oak" and position 2, the title reads "3. 4. Oak". An empty
			// RowNr gives "3. Oak".
			if (waypoint.getKeyVals().containsKey("RowNr")) {
				String value = "";
				if (waypoint.getKeyVals().get("RowNr").isEmpty()) {
					value = waypoint.getTitle();
				} else {
					value = waypoint.getKeyVals().get("RowNr") + ". "
							+ waypoint.getTitle();
				}
				txtTitle.setText(textdata + value);
			} 				
			else {
				String number;
				// Identifier "05" gives "3. Oak", while "12" gives "3. 12. Oak", at position 2.
				if(waypoint.getUniqueidentifier().startsWith("0")){
					number = "";
				}
				else number = waypoint.getUniqueidentifier() + ". ";
				String value = number + waypoint.getTitle();
				txtTitle.setText(textdata + (value));
			}
			// setTextSize(float) uses scaled pixels, so 18 follows the user's font scale.
			txtTitle.setTextSize(18);

			txtSubtitle.setText((waypoint.getSubtitle()));
			// A recycled row may have hidden the subtitle for a full-length image.
			txtSubtitle.setVisibility(View.VISIBLE);
			// A missing "NumTest" yields null, which TextView shows as empty text.
			txtNumTest.setText(waypoint.getKeyVals().get("NumTest"));
			txtNumTest.setTextColor(getActivity().getResources().getColor(
					R.color.text_color));
			// Clearing the image stops a recycled row from showing the previous waypoint's picture
			// while the new one loads.
			imgVw.setImageDrawable(null);

			// If this task is already starting, kill it before starting a new.
			PIAsyncImageViewLoadTask t = (PIAsyncImageViewLoadTask) imgVw
					.getTag();
			// The tag holds the last load task started for this ImageView. Cancelling it stops an
			// earlier row's image from landing in the reused view.
			if (t != null)
				t.cancel(true);

			if (waypoint.getListImage() != null) {
				// Check for the image in the cache, otherwise load it
				Bitmap bmp = bitmaps.get(waypoint.getListImage());
				if (bmp == null) {
					// An "ImageFullLength" value of "1", ignoring case, selects the screen-width
					// load. Display.getSize reports that width in pixels.
					if (waypoint.getKeyVals().get("ImageFullLength") != null
							&& waypoint.getKeyVals().get("ImageFullLength")
									.equalsIgnoreCase("1")) {
						Display display = getActivity().getWindowManager()
								.getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);

						t = new PIAsyncImageViewLoadTask( getActivity(),
								1, imgVw, size.x,
								 0, 100, true, true );
						t.listener = new WeakReference<OnImageViewLoadedListener>(
								this);
						t.execute( waypoint.getListImage());
						// Storing the task on the view lets the next getView for this view find
						// and cancel it.
						imgVw.setTag(t);

						txtSubtitle.setVisibility(View.GONE);
					} else {
						t = new PIAsyncImageViewLoadTask( getActivity(),
								1, imgVw, 10,
								-2, 100, false, false );
						t.modifyImage = false;

						t.listener = new WeakReference<OnImageViewLoadedListener>(
								this);
						t.execute(waypoint.getListImage());
						imgVw.setTag(t);
					}
				}

				// Otherwise set the bitmap we found in the cache
				else {
					// A cached bitmap chooses by shape instead of the flag. For example, 400x200
					// hides the subtitle, while 200x400 keeps it.
					if (bmp.getWidth() > bmp.getHeight()) {
						imgVw.setImageBitmap(bmp);
						txtSubtitle.setVisibility(View.GONE);
					} else {
						imgVw.setImageBitmap(bmp);
					}
				}
			}
			// A new listener on each bind captures this call's final waypoint, so a recycled row
			// opens the item it now shows.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent( getActivity(),
							ITWayPointActivity.class );
					myIntent.putExtra(WTConstants.WT_INTENT_WAYPOINT,
							SerializerClass.serializeObject(waypoint));
					myIntent.putExtra(WTConstants.WT_INTENT_ACTIVITY_PARENT,
							"Map");
					// Starting through the fragment routes the result, with request code 0, to
					// this fragment's onActivityResult.
					ITListFragment.this.startActivityForResult(myIntent, 0);				
				}
			});
			
			return rowView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Using the position as the id means ids are not stable across filtering or reloads.
			return position;
		}

		@Override
		public void ImageLoaded(Bitmap bmp, String name, ImageView imgView) {
			bitmaps.put(name, bmp);
		}
	}
}
