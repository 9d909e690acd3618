/*
 * Shows the image files in one fixed folder as a grid of thumbnails, with a hashtag label above
 * it. The hashtag is read from shared preferences, or else fetched once from the first row of the
 * Parse "Feed" class and cached there. The fragment and its static nested adapter share state
 * through static fields: the Edit/Cancel label, the empty-folder message and the show_delete flag.
 * The label, a long press on a thumbnail and the camera button all change that flag, and the
 * adapter redraws its cells from it. onCreateView must run before the adapter draws anything,
 * because getCount and getView write to the static views it sets. onResume builds a new adapter
 * each time, so the folder is listed again whenever the fragment returns.
 */
package com.pelnelix.itour.fragments.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelnelix.itour.R;
import com.pelnelix.itour.parse.GTCTwitterHashTags;
import com.pelnelix.itour.parse.PicShareActivity;
import com.pelnelix.itour.parse.PicTakeActivity;
import com.pelnelix.itour.utils.GlobalClassLG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class PlaceholderFragment extends Fragment {

	GridView gridView;
	ImageButton btnTakePic;
	/**
	 * Static so the static ImageAdapter can update it. Its text names the action a tap will take:
	 * "Edit" enters delete mode and "Cancel" leaves it.
	 */
	static TextView options_lable;
	Activity ac;
	static TextView no_data_field;
	TextView twitter_hashtags;
	/**
	 * True while delete mode is on. getView reads it to show the delete overlays, and thumbnail
	 * taps open nothing while it is true.
	 */
	static boolean show_delete = false;
	/**
	 * Only index 0 of this array and of bottomImages is used here, passed as the "top" and
	 * "bottom" extras.
	 */
	public static Integer[] topImages = {
		R.drawable.pic_frame_top,R.drawable.pic_frame_top_2
	};
	public static Integer[] bottomImages = {
		R.drawable.pic_frame_bottom,R.drawable.pic_frame_bottom_2
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pics, container, false);
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		btnTakePic = (ImageButton) rootView.findViewById(R.id.btnTakePic);
		options_lable = (TextView) rootView.findViewById(R.id.options_lable);
		no_data_field = (TextView) rootView.findViewById(R.id.no_data_field);
		ac=getActivity();
		twitter_hashtags = (TextView) rootView.findViewById(R.id.twitter_hashtags);
		// The preferences file is named after the package, the same one the query callback writes,
		// so a hashtag stored there is found on the next creation.
		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		
		// A cached hashtag always wins, and the query runs only when the key is absent, so this
		// code never refreshes a stored value.
		if(settings.contains("hash_tag")){
			GlobalClassLG.lg_hashtags = settings.getString("hash_tag", "#DaltOn!");
			System.out.println("Brenn checking hashtags sp "+settings.getString("hash_tag", "#DaltOn!"));
			twitter_hashtags.setText(GlobalClassLG.lg_hashtags);
		}
		else{

			// When no network is connected, the label keeps whatever text the layout gave it.
			if(CheckIsConnectedToInternet(ac)){
				try{
					ParseQuery<ParseObject> query = ParseQuery.getQuery("Feed");
					query.findInBackground(new FindCallback<ParseObject>() {
						public void done(List<ParseObject> result, ParseException e) {
							// On an error or an empty result nothing is stored, so the next
							// creation of the fragment tries the query again.
							if (e != null || result == null || result.isEmpty()) {
								return;
							}
							// The query sets no order or filter, so whichever row the server
							// returns first supplies the hashtag.
							String hashTag = result.get(0).getString("hash_tag");
							SharedPreferences settings_new = ac.getSharedPreferences(ac.getPackageName(), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings_new.edit();
							editor.putString("hash_tag", hashTag);
							editor.commit();
							GlobalClassLG.lg_hashtags = hashTag;
							twitter_hashtags.setText(GlobalClassLG.lg_hashtags);
							System.out.println("Brenn checking hashtags "+hashTag);

						}
					});
				} catch(Exception e){}
			}
		}
		btnTakePic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Taking a picture leaves delete mode, so the grid shows no overlays when the user
				// comes back.
				show_delete = false;
				options_lable.setText("Edit");
				Intent i = new Intent(getActivity(), PicTakeActivity.class);
				i.putExtra("top", topImages[0]);
				i.putExtra("bottom", bottomImages[0]);
				// CLEAR_TOP with SINGLE_TOP reuses an instance already on the stack, and
				// NO_HISTORY keeps the camera screen off the back stack once the user leaves it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("EXIT", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getActivity().startActivity(i);
			}
		});

		twitter_hashtags.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GTCTwitterHashTags.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getActivity().startActivity(intent);
			}
		});
		options_lable.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(show_delete){
					show_delete = false;
					options_lable.setText("Edit");
				}else{
					show_delete = true;
					options_lable.setText("Cancel");
				}
				// The static adapter is null until a cell has been drawn. When the folder is empty
				// there are no overlays to update.
				if(ImageAdapter.adapter != null){
					ImageAdapter.adapter.notifyDataSetChanged();
				}
			}
		});
		return rootView;
	}
	/**
	 * Returns true if any network reports CONNECTED. For example, Wi-Fi disconnected but mobile
	 * connected gives true.
	 */
	public boolean CheckIsConnectedToInternet(Context _context) {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Building a new adapter lists the folder again, so a picture taken in PicTakeActivity
		// appears on return.
		gridView.setAdapter(new ImageAdapter(getActivity()));
	}

	public static class ImageAdapter extends BaseAdapter {
		private static final String TAG = null;

		Context mContext;
		/**
		 * The last adapter that drew a cell, so the fragment's label listener can ask it to
		 * redraw.
		 */
		static ImageAdapter adapter;
		

		/**
		 * The file list is a snapshot taken in the constructor. It is only refreshed after a
		 * delete. A folder that can't be listed counts as empty.
		 */
		File directory = new File("/sdcard/Illuminate/");
		File[] files;

		public ImageAdapter(Context c) {
			// Creates the folder on first use so that listFiles has a directory to read.
			directory.mkdirs();
			mContext = c;
			files = directory.listFiles();
			if (files == null)
				files = new File[0];
		}

		/**
		 * Besides giving the count, this syncs the label and the empty message. An empty folder
		 * resets the label to "Edit", hides it and shows the message.
		 */
		public int getCount() {
			if(files.length == 0){
				options_lable.setText("Edit");
				options_lable.setVisibility(View.INVISIBLE);
				no_data_field.setVisibility(View.VISIBLE);
			}else{
				if(options_lable.getVisibility()!= View.VISIBLE){
					options_lable.setVisibility(View.VISIBLE);
				}
				if(no_data_field.getVisibility()==View.VISIBLE){
					no_data_field.setVisibility(View.GONE);
				}
			}
			return files.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Records this adapter so the fragment can refresh it when the label is tapped.
			adapter = this;


			ImageView imageView;
			ImageView outside_imageview;
			TextView textView;
			/* GRID ITEM CONFIGURATION  */
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View gridView;

			/* GRID ITEM CONFIGURATION  */
			if (convertView == null) {
				gridView = inflater.inflate(R.layout.grid_item_camera, null);
				textView = (TextView) gridView
						.findViewById(R.id.grid_item_label);
				imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				outside_imageview = (ImageView) gridView
						.findViewById(R.id.outside_imageview);


			} else {
				gridView = inflater.inflate(R.layout.grid_item_camera, null);
				textView = (TextView) gridView
						.findViewById(R.id.grid_item_label);
				imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				outside_imageview = (ImageView) gridView
						.findViewById(R.id.outside_imageview);
			}


			// Each view carries the file's absolute path, so its click handlers read the file from
			// the tag and not from a position.
			imageView.setTag(files[position].getAbsolutePath());
			outside_imageview.setTag(files[position].getAbsolutePath());
			if(show_delete){
				outside_imageview.setClickable(true);
				outside_imageview.setVisibility(View.VISIBLE);
			}else{
				outside_imageview.setClickable(false);
				outside_imageview.setVisibility(View.INVISIBLE);
			}

			/* RETRIEVE IMAGE */
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();

				// read only the image size to keep the aspect ratio of the thumbnail
				opt.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(files[position].getAbsolutePath(),opt);
				// Height over width. For example, a 3000×4000 photo gives 1.333, so the thumbnail
				// is 128 wide and (int)170.67 = 170 high.
				float aspect = (opt.outHeight*1.0f)/(opt.outWidth*1.0f);

				float desired_width = 128;
				float desired_height = desired_width*aspect;




				Bitmap imageBitmap = getBitmap(files[position].getAbsolutePath(),(int)desired_width,(int)desired_height);

				imageView.setImageBitmap(imageBitmap);


			} catch (Exception ex) { ex.printStackTrace(); }


			// Toggles delete mode the same way the label does. Returning true consumes the long
			// press, so no click follows.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if(show_delete){
						show_delete = false;
						options_lable.setText("Edit");
					}else{
						show_delete = true;
						options_lable.setText("Cancel");
					}
					notifyDataSetChanged();
					return true;
				}
			});
			outside_imageview.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final ImageView imgView = (ImageView)v;
					new AlertDialog.Builder(mContext)
					.setMessage("Do you want to delete this image?")

					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
						}
					})
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// After deleting, the folder is listed again, so the count and the
							// positions shift before the grid redraws.
							File f = new File((String)imgView.getTag());
							f.delete();
							files = directory.listFiles();
							notifyDataSetChanged();

						}
					})
					.create().show();

				}
			});
			// Opens the share screen for this file only outside delete mode.
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(!show_delete){
						File f = new File((String)v.getTag());
						Intent i = new Intent(mContext, PicShareActivity.class);
						i.putExtra("File", f.getAbsolutePath());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
				}
			});
			// return view
			return gridView;
		}			

		/**
		 * Decodes the whole image at full size, closes the stream, then scales it to width×height
		 * without filtering. It returns null when the file can't be opened or read.
		 */
		private Bitmap getBitmap(String path,int width, int height) {
			FileInputStream in;
			Bitmap b = null;
			try {
				in = new FileInputStream(path);

				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				b = Bitmap.createScaledBitmap(bitmap,width,height,false);		        
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return b;
		}
	}

}
