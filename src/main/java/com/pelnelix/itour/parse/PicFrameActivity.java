/*
 * Shows a swipeable set of picture frames and starts PicTakeActivity with the one chosen. The
 * activity adds one PlaceholderFragment, whose view holds a ViewPager, a circle indicator and a
 * start button. FramePagerAdapter builds one FrameFragment per index of the parallel topImages and
 * bottomImages arrays. On click, the pager's current index picks the drawable IDs sent as the
 * "top" and "bottom" extras.
 */
package com.pelnelix.itour.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnelix.itour.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PicFrameActivity extends ActionBarActivity {
	Activity ac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_frame);
		ac=this;
		// Only on first creation; after a restore the fragment manager re-adds the saved fragment,
		// and adding again here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		//Display ActionBar with Back Button
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pic_frame, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item finishes this activity; any other item goes to the superclass, whose
		// result is returned.
		boolean success = false;
		// Respond to the Back button
		if (item.getItemId() == android.R.id.home) {
			finish();
			success = true;
		} 
		if(!success)
			success = super.onOptionsItemSelected(item);
		return success;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * Parallel to bottomImages: index i in both forms one frame, and the page count comes from
		 * this array's length.
		 */
		public static Integer[] topImages = {R.drawable.pic_frame_top,R.drawable.pic_frame_top_2};
		public static Integer[] bottomImages = {R.drawable.pic_frame_bottom,R.drawable.pic_frame_bottom_2};
		ImageButton btnStart;
		ViewPager pager;
		FramePagerAdapter adapter;
		CirclePageIndicator titleIndicator;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_pic_frame,
					container, false);
			
			pager = (ViewPager) rootView.findViewById(R.id.pager);
			titleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.titles);
			
			//Size the frame pager to a square of 2/5 of the screen height
			Camera.Size previewsize = null;
			// The square size is applied only when at least one camera is reported; camera 0 is
			// opened just to read its parameters.
			int cNum = Camera.getNumberOfCameras();
			if(cNum > 0) {
				Camera c = Camera.open(0);
				Camera.Parameters p = c.getParameters();
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0, info);
				Camera.Size s = p.getPreviewSize();
				WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
	            Display display = wm.getDefaultDisplay();

	            Point size = new Point();
	            display.getSize(size);
	            int width = size.x - 20;
	            int height = size.y - 20;
		        // Two fifths of the screen height less 20, e.g. a 1920 px tall display gives
		        // height 1900 and maxH (int)(3800/5.0) = 760, a 760 x 760 pager.
		        int maxH = (int)(2*height/5.0);
		        float ratio = (float)s.height/(float)s.width;
		        previewsize = c.new Size(maxH,maxH);
	            // Frees camera 0 so it can be opened again later.
	            c.release();
			}
			if(previewsize != null) {
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(previewsize.width,previewsize.height);
		        lp.gravity = Gravity.CENTER_HORIZONTAL;
		        pager.setLayoutParams(lp);
			}
			
			btnStart = (ImageButton) rootView.findViewById(R.id.btnStart);
			adapter = new FramePagerAdapter(getChildFragmentManager());
			pager.setAdapter(adapter);
			// The indicator reads its page count from the pager's adapter, so the adapter is set
			// first.
			titleIndicator.setViewPager(pager);
			
			btnStart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PicTakeActivity.class);
					// The same index FramePagerAdapter used to build this page, so it selects that
					// page's frame in both arrays.
					int p = pager.getCurrentItem();
					intent.putExtra("top", topImages[p]);
					intent.putExtra("bottom", bottomImages[p]);
					
					//For one activity only
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("EXIT", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					getActivity().startActivity(intent);
				}
			});
			return rootView;
		}
		
		
		public static class FramePagerAdapter extends FragmentStatePagerAdapter {

			public FramePagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				return new FrameFragment(topImages[position],bottomImages[position]);
			}

			@Override
			public int getCount() {
				return topImages.length;
			}
		}
		
		public static class FrameFragment extends Fragment {
			ImageView imgTop;
			ImageView imgBottom;
			int topImg;
			int bottomImg;

			/**
			 * Needed by the framework, which re-creates the fragment with this constructor after a
			 * restore and then sets the saved arguments.
			 */
			public FrameFragment() {
			}
			
			/**
			 * Stores the drawable resource IDs that onCreateView applies to the two image views, in
			 * the arguments, so that a fragment made again after a restore keeps them.
			 */
			public FrameFragment(int imgTop, int imgBottom) {
				Bundle args = new Bundle();
				args.putInt("top", imgTop);
				args.putInt("bottom", imgBottom);
				setArguments(args);
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
				View rootView = inflater.inflate(R.layout.pic_frame_item,
						container, false);
				
				imgTop = (ImageView) rootView.findViewById(R.id.imgTop);
				imgBottom = (ImageView) rootView.findViewById(R.id.imgBottom);
				// A missing key reads as 0, which setImageResource treats as no image.
				topImg = getArguments().getInt("top");
				bottomImg = getArguments().getInt("bottom");
				imgTop.setImageResource(topImg);
				imgBottom.setImageResource(bottomImg);
				
				return rootView;
			}
		}
	}

	
}
