package com.pelnelix.itour.fragments.parse;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.pelnelix.itour.R;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyBroadcastReceiver;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyCallback;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.ITWayPointActivity;
import com.pelnelix.itour.parse.SerializerClass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Shows the waypoints as a list. The list is refreshed by the local "refreshlist" broadcast and by
 * the package-scoped DataReady broadcast registered in setup.
 */
public class ITListFragment extends Fragment implements DataReadyCallback {

	// A list of waypoints
	public ArrayList<ITWayPoint> waypoints;

	// A list view
	public ListView listView;

	// A bitmap cache
	public HashMap<String, Bitmap> bitmaps;

	public ItemsAdapter adapter;

    public RelativeLayout container;

	public DataReadyBroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Register to receive messages.
		// We are registering an observer (mMessageReceiver) to receive Intents
		// with actions named "refreshlist".
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("refreshlist"));
	}

    // Handling the received Intents for the "refreshlist" event
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reload the waypoints from the data manager
            System.out.println("Sam checking working this  ");
            // Reloads from the shared data manager and leaves out its first waypoint. At least one
            // waypoint is expected, since remove(0) on an empty list throws.
            waypoints = (ArrayList<ITWayPoint>) ITDataManager.sharedDataManager(getActivity()).wayPoints.clone();
            waypoints.remove(0);
            // The adapter's backing list is replaced before notifying, so getCount and getItem
            // read the new data.
            adapter.items = waypoints;
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A null container means there is no parent to attach to, so no view is built.
        if (container == null) {
            // Currently in a layout without a container, so no
            // reason to create our view.
            return null;
        }

        return inflater.inflate(
                R.layout.list_layout, container, false);
    }

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start because onStop unregisters the receiver. The list and container are
		// looked up in the activity's views, which exist by this point.
		setup();
	}

	@Override
	public void onStop() {
		// unregisterReceiver throws when the receiver is not registered. The exception is
		// swallowed so super.onStop is always reached.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception ex) {
		}

		super.onStop();
	}

	public void setup() {
		receiver = new DataReadyBroadcastReceiver(this);
		// The action is the package name followed by "DataReady", so it is scoped to this app's
		// package.
		getActivity().registerReceiver(
				receiver,
				new IntentFilter(getActivity().getPackageName()
						+ "DataReady"));

        container = (RelativeLayout) getActivity().findViewById(R.id.container);

		listView = (ListView) getActivity().findViewById(R.id.listView);

		// We need to set the layout params of the progressbar
		ProgressBar progress = new ProgressBar(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		progress.setLayoutParams(lp);
		// The progress bar is shown whenever the adapter has no rows, for example before any data
		// has arrived.
		listView.setEmptyView(progress);

		waypoints = (ArrayList<ITWayPoint>) ITDataManager.sharedDataManager(
				getActivity()).wayPoints.clone();
		ArrayList<ITWayPoint> filteredArray = new ArrayList<ITWayPoint>();
		// If a waypoint has a "Listing" key, that key alone decides: the waypoint is kept unless
		// the value is empty or "0". Otherwise it is kept unless its unique identifier is empty or
		// "0". For example, Listing "1" with identifier "0" is kept.
		for (ITWayPoint waypoint : waypoints) {

			// Discard any waypoints owing to lack of listing
			if (waypoint.getKeyVals().containsKey("Listing")) {

				if (waypoint.getKeyVals().get("Listing").isEmpty()
						|| waypoint.getKeyVals().get("Listing").compareToIgnoreCase("0") == 0)
					continue;

				filteredArray.add(waypoint);
				continue;
			}

			// Discard any waypoints owing to lack of unique identifier
			if (waypoint.getUniqueidentifier().isEmpty()
					|| waypoint.getUniqueidentifier().compareToIgnoreCase("0") == 0)
				continue;

			filteredArray.add(waypoint);

		}

		waypoints = filteredArray;

		// The adapter constructor replaces the bitmap cache, so each setup starts with an empty
		// cache.
		adapter = new ItemsAdapter(getActivity(), waypoints, 0);

		listView.setAdapter(adapter);
	}

	public void setupActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.title);

		// Check if we need to show the subtitle
		if (!getResources().getString(R.string.subtitle).isEmpty())
			actionBar.setSubtitle(R.string.subtitle);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#777B84")));

    }

	@Override
	public void onDestroy() {
		// Unregister since the activity is not visible

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void onDestroyView() {

		// Recycled bitmaps must not be drawn again. The cache is null if setup never ran.
		if (bitmaps != null) {
			Iterator iterator = bitmaps.values().iterator();
			while (iterator.hasNext()) {
				Bitmap bmp = (Bitmap) iterator.next();
				bmp.recycle();
			}
		}

		super.onDestroyView();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActivity()
				.getActionBar().getThemedContext() : getActivity();
	}

	/**
	 * Callback for the DataReady broadcast. The fresh copy from the data manager goes through
	 * setup's listing filter again, and setup registers its receiver anew.
	 */
	@Override
	public void DataReady() {

		getActivity().unregisterReceiver(receiver);
		setup();

	}

	/**
	 * Builds one row per waypoint and caches downloaded list images by name in the fragment's
	 * bitmaps map.
	 */
	public class ItemsAdapter extends BaseAdapter implements
			OnImageViewLoadedListener {

		// Storage is the list of waypoints
		public ArrayList<ITWayPoint> items;

		// Context
		public Context context;

		public ItemsAdapter(Context context, ArrayList<ITWayPoint> data,
				int layout) {
			items = data;
			this.context = context;
			bitmaps = new HashMap<String, Bitmap>();
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Retrieve the waypoint for this row
			final ITWayPoint waypoint = (ITWayPoint) getItem(position);

			if (row == null) {

				row = View.inflate(context, R.layout.waypoint_cell, null);
			}

            // Tag using the position so that the view is identifiable later
            row.setTag(position);

            TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            TextView txtSubtitle = (TextView) row.findViewById(R.id.txtSubtitle);
            TextView txtNumTest = (TextView) row.findViewById(R.id.txtNumTest);
            ImageView imgVw = (ImageView) row.findViewById(R.id.imgVw);

            // Rows are numbered from 1, so position 2 gives "3. ".
            String textdata = String.valueOf(position + 1) + "." + " ";

            String name;

            //
            // Check to see if there is a row nr in the key-vals
            //
            if (waypoint.getKeyVals().containsKey("RowNr")) {

                if (waypoint.getKeyVals().get("RowNr").isEmpty())
                    name = waypoint.getTitle();
                else
                    name = waypoint.getKeyVals().get(
                            "RowNr")
                            + ". " + waypoint.getTitle();

                txtTitle.setText(textdata + name);

            }
            else {

                // An identifier starting with "0" is omitted, so "07" gives "1. Bridge" and "12"
                // gives "1. 12. Bridge".
                name = waypoint.getUniqueidentifier().startsWith(
                        "0") ? "" : waypoint.getUniqueidentifier() + ". ";
                name += waypoint.getTitle();
                txtTitle.setText(textdata + name);

            }

			txtTitle.setTextSize(18);
			txtSubtitle.setText(waypoint.getSubtitle());
			// A recycled row may have hidden the subtitle for a full-length image.
			txtSubtitle.setVisibility(View.VISIBLE);

            txtNumTest.setText(waypoint.getKeyVals().get("NumTest"));
            txtNumTest.setTextColor(getActivity().getResources().getColor(R.color.text_color));

			// Rows are recycled, so the previous waypoint's image is cleared first.
			imgVw.setImageDrawable(null);

			// First we cancel any previous tasks
			PIAsyncImageViewLoadTask t = (PIAsyncImageViewLoadTask) imgVw
					.getTag();
			if (t != null)
				t.cancel(true);

			if (waypoint.getListImage() != null) {
				// Check if the image has been downloaded for this cell
				Bitmap bmp = bitmaps.get(waypoint.getListImage());
				if (bmp == null) {

                    // An "ImageFullLength" value of "1" (any case) loads the image at the full
                    // screen width.
                    if (waypoint.getKeyVals().get("ImageFullLength") != null
                            && waypoint.getKeyVals().get("ImageFullLength").equalsIgnoreCase("1")) {
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        PIAsyncImageViewLoadTask task = new PIAsyncImageViewLoadTask(
                                getActivity(), 1,
                                imgVw, size.x, 0, 100, true, true);
                        // The listener is held weakly, so the task does not keep the adapter
                        // reachable.
                        task.listener = new WeakReference<>(this);
                        task.execute(waypoint.getListImage());
                        imgVw.setTag(task);

                        //
                        // Remove subtitle as it is already part of the image
                        //
                        txtSubtitle.setVisibility(View.GONE);
                    } else {

                        PIAsyncImageViewLoadTask task = new PIAsyncImageViewLoadTask(
                                getActivity(), 1,
                                imgVw, 10, -2, 100, false, false);
                        task.modifyImage = false;
                        task.listener = new WeakReference<>(this);
                        task.execute(waypoint.getListImage());
                        imgVw.setTag(task);
                    }
				}  else {

                    // A cached image wider than it is tall is treated like a full-length image,
                    // and the subtitle is hidden.
                    if(bmp.getWidth() > bmp.getHeight()) {

                        imgVw.setImageBitmap(bmp);

                        //
                        // Remove subtitle as it is already part of the image
                        //
                        txtSubtitle.setVisibility(View.GONE);
                    }
                    else{
                        imgVw.setImageBitmap(bmp);
                    }

                }
			}

			// We set the on click handler that will be fired when the cell is
			// selected
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

                    Intent myIntent = new Intent(getActivity(), ITWayPointActivity.class);
                    // The waypoint travels as serialized bytes under "Intent Waypoint". The map
                    // fragment reads the same key from its arguments.
                    myIntent.putExtra("Intent Waypoint", SerializerClass.serializeObject(waypoint));
                    myIntent.putExtra("Activity Parent", "Map");
                    startActivityForResult(myIntent, 0);

				}
			});

			return row;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public void ImageLoaded(Bitmap bmp, String name, ImageView imgView) {
			// A later load with the same name replaces the earlier bitmap.
			bitmaps.put(name, bmp);
		}

	}

}
