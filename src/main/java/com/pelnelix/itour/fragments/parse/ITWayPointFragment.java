/*
 * Shows one tour waypoint's detail screen: a title and HTML description, a swipeable pager of
 * detail images with captions and a page indicator, and an audio player that steps through the
 * waypoint's tracks. onCreate marks setup as pending, and the next onStart reads the serialized
 * waypoint from the activity's intent, binds views found in the activity, and builds the pager and
 * the player. updateAudioContents and updateAudioControls share currentAudio, mediaPlayer, timer
 * and the seeknow and wasPlaying flags with the seek bar and button listeners. The isOpen flag,
 * flipped by a tap on the pager or by ZoomLayout, switches between the compact image layout and
 * the expanded layout with its caption, and tells each ImageFragment which image view to show.
 * trimName fills details with one caption slot per image, which eachImageDetail reads by page
 * index.
 */
package com.pelnelix.itour.fragments.parse;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.polites.android.GestureImageView;
import com.pelnelix.common.OnImageViewLoadedListener;
import com.pelnelix.common.PIAsyncImageViewLoadTask;
import com.pelnelix.common.PIResourceUtils;
import com.pelnelix.common.managers.PIDataManager;
import com.pelnelix.itour.HorizontalPager;
import com.pelnelix.itour.ITThumbsPagerControl;
import com.pelnelix.itour.R;
import com.pelnelix.itour.data.parse.CreekCaption;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.enums.WTConstants;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.parse.SerializerClass;
import com.pelnelix.itour.utils.ITFontUtils;
import com.pelnelix.itour.utils.ITLayoutUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Implements ITThumbsPagerHandler and registers itself as the page indicator's delegate in setup,
 * so the indicator can move the pager through movedToPage.
 */
@SuppressLint("ResourceAsColor")
public class ITWayPointFragment extends Fragment implements ITThumbsPagerControl.ITThumbsPagerHandler {


	/**
	 * Shared by every ImageFragment for bitmap loads; as a fixed pool of five threads it runs at
	 * most five loads at once across all instances.
	 */
	static final Executor executor = Executors.newFixedThreadPool(5);
	RelativeLayout pagerContainer,container;
	TextView txtTimer;
	WebView imgDescription; 
	/**
	 * False means the compact layout with the caption view hidden; true means the pager container
	 * fills the height and imgDescription is visible.
	 */
	Boolean isOpen=false;
	TextView txtTitle;
	RelativeLayout relativeLayout;
	TextView txtAudioTitle;
	TextView txtAudioIndex;
	TextView txtAnnotation;
	/**
	 * Static, so its value is shared by all instances of this fragment; onCreate sets it and the
	 * first onStart after that clears it.
	 */
	static boolean setupPending=false;
	
	TextView webDescription;
	LinearLayout linearLayout;
	ImageButton btnNext;
	ImageButton btnPrev;
	SeekBar seekbar;
	ViewPager pager;
	private ImagesFragmentAdapter adapter;
	ITThumbsPagerControl pagerControl;
	
	MediaPlayer mediaPlayer;
	ImageButton btnPlayPause;
	/**
	 * Index into waypoint.getAudios(); setup resets it to 0 and the previous and next buttons move
	 * it.
	 */
	int currentAudio;
	/**
	 * Progress timer, created in the prepared listener and cancelled in onStop and whenever a new
	 * track is loaded.
	 */
	Timer timer;
	/**
	 * Kept so that onStart can call it again on an already prepared player to start a fresh
	 * progress timer.
	 */
	MediaPlayer.OnPreparedListener preparedListener;
	ITDataManager wpm;
	Activity activity;
	public void onCreate(Bundle savedInstanceState){
		setupPending=true;
		// Stored here because trimName reaches PIDataManager through this activity.
		activity=getActivity();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStop()
	{
		// Reset so that the restarted progress timer updates the bar even if a drag was
		// interrupted by the stop.
		seeknow = false;
		if(timer != null){
			// Nulled after cancelling, since a cancelled Timer cannot be scheduled again; the
			// prepared listener builds a new one.
			timer.purge();
			timer.cancel();
			timer = null;
		}
		if(animationTimer != null){
			animationTimer.purge();
			animationTimer.cancel();
			animationTimer = null;
		}
		// Paused rather than stopped, so the player keeps its position and stays prepared for the
		// prepared listener to resume the timer in onStart.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			btnPlayPause.setImageResource(R.drawable.play_button);
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		// The player is stopped only if it is playing, then released and dropped so no later
		// callback uses it.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called; views are not bound
		// here, because setup looks them up through the activity during onStart.
		setHasOptionsMenu(true); 
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(
				R.layout.waypoint_detail, container, false);
	
		
		return rootView;
	}
	
	public void onStart( ){
		
		
		super.onStart();
		
		if(setupPending==true)
		{
			// setup must run before setupScrollView, which uses the pager, pagerControl,
			// txtAnnotation and waypoint that setup assigns.
			setup();
			setupActionBar();
			setupScrollView();
			setupPending=false;
		}
		// onStop cancelled the timer of a prepared player: the prepared listener starts a new one.
		else if(mediaPlayer != null && btnPlayPause.isEnabled()){
			preparedListener.onPrepared(mediaPlayer);
		}
		
	}
 
	ITWayPoint waypoint;
	
	/**
	 * Attaches the tap listener to the pager and adds one indicator button per detail image; with
	 * no images the loop does nothing and pagerControl is not touched.
	 */
	public void setupScrollView(){
		isOpen=false;
		pager.setOnTouchListener(touchListener);
		int i=0;
		for (String img : waypoint.getDetailImages()) { 
			ImageButton imgButton = new ImageButton(this.getActivity());
			imgButton.setImageResource(R.drawable.pageindicator);
			
			imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
			imgButton.setMaxHeight(10);
			imgButton.setMinimumHeight(10);
			pagerControl.pushImageButton(imgButton);

			if(i==0){
				// Annotations are looked up by image name; the first image's text is set here
				// because onPageSelected has not fired yet.
				txtAnnotation.setText(waypoint.getAnnotations().get(waypoint.getDetailImages().get(0)));
				if(txtAnnotation.getText().length()==0){
					txtAnnotation.setVisibility(View.GONE);
				}
			}
			i++;
		}  

	}
	
	public void setup(){ 
		ITDataManager dm = ITDataManager.sharedDataManager(getActivity());
		ArrayList<ITWayPoint> wps = dm.wayPoints;
		// Read from the "Intent Waypoint" extra, the same key onOptionsItemSelected writes; the
		// menu is invalidated so onCreateOptionsMenu runs again now that waypoint is set and can
		// hide the map action.
		waypoint = (ITWayPoint) SerializerClass.deserializeObject(getActivity().getIntent().getByteArrayExtra("Intent Waypoint"));
		getActivity().invalidateOptionsMenu();

		for(ITWayPoint wp: wps){
			if(wp.getUniqueidentifier() == waypoint.getUniqueidentifier() + 1 + ""){
				
			}
		}

		// Each view is found through the activity rather than through the fragment's own root
		// view.
		container = (RelativeLayout) getActivity().findViewById(R.id.container);
		relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout);
		linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayout);
		pagerContainer  = (RelativeLayout) getActivity().findViewById(R.id.pagerContainer);
		txtTimer = (TextView) getActivity().findViewById(R.id.txtTimer);
		imgDescription = (WebView) getActivity().findViewById(R.id.imgCaption);
		
		
		txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle); 
		txtAudioTitle = (TextView) getActivity().findViewById(R.id.txtAudioTitle);
		txtAudioTitle.setTextColor(this.getResources().getColor(R.color.text_color));
		txtAudioIndex = (TextView) getActivity().findViewById(R.id.txtAudioIndex);
		txtAudioIndex.setTextColor(this.getResources().getColor(R.color.text_color));
		
		txtAnnotation = (TextView) getActivity().findViewById(R.id.txtAnnotation);
		webDescription = (TextView)getActivity().findViewById(R.id.webDescription);
		btnNext = (ImageButton) getActivity().findViewById(R.id.btnNext);
		btnNext.setOnClickListener(nextClickListener);
		btnPrev = (ImageButton) getActivity().findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(prevClickListener);
		seekbar = (SeekBar) getActivity().findViewById(R.id.seekBar);
		pager = (ViewPager) getActivity().findViewById(R.id.pager);
		btnPlayPause = (ImageButton) getActivity().findViewById(R.id.btnPlayPause);
		btnPlayPause.setOnClickListener(playPauseClickListener);
		
		txtTimer.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));
		txtTitle.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));
		txtAudioTitle.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));
		txtAudioIndex.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));
		txtAnnotation.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));
		webDescription.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));
		// Text 
		txtTitle.setText(waypoint.getTitle()); 
		// Text Description
		String color = getResources().getString(R.color.text_color);
		// Both real newlines and the literal "$newline$" marker become HTML line breaks before
		// Html.fromHtml renders the text.
		String description = waypoint.getDescription().replace("\n", "<br />").replace("$newline$", "<br />");
		String subTitle = waypoint.getSubtitle() + "";
		// Concatenation turns a null subtitle into the text "null", which this replace then
		// removes.
		subTitle = subTitle.replace("null", "");
	
		
		if(description == null){
			
		}else{
			webDescription.setText(Html.fromHtml(description));
		}
		
		
		// Setup Scroll elements
		if(waypoint.getDetailImages().size() > 0){
			// The adapter is attached only after trimName has filled details, because the
			// adapter's getItem(0) calls eachImageDetail, which reads details by page index.
			pager.setOnPageChangeListener(onPageChangeListener);

			adapter = new ImagesFragmentAdapter(this.getChildFragmentManager(), waypoint.getDetailImages());
		
			trimName();
			
			pager.setAdapter(adapter);

			//set up page indicator
			pagerControl = new ITThumbsPagerControl(getActivity());
			pagerControl.delegate = this;
			// The page indicator row is 12 pixels high and spans the width of linearLayout.
			LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 12);
			// The fixed id 420 marks the indicator view, so running setup again on the same
			// activity layout does not insert a second one at child index 3; with a single image
			// the indicator is hidden.
			if(linearLayout.findViewById(420) == null){
				ViewGroup pagerView = (ViewGroup) pagerControl.getPagerControlView(_params);
				pagerView.setId(420);
				linearLayout.addView(pagerView, 3);
				if(waypoint.getDetailImages().size() > 1){
					
				}else{
					pagerView.setVisibility(View.GONE);
				}
			}
		}else{
			// With no detail images the pager and annotation are hidden and pagerControl stays
			// null.
			pager.setVisibility(View.GONE);
			txtAnnotation.setVisibility(View.GONE);
		}
		
		// Both controls stay disabled until the prepared listener enables them for a loaded track.
		btnPlayPause.setEnabled(false);
		seekbar.setEnabled(false);
		
		currentAudio = 0;
		if(waypoint.getAudios().size() > 0){
			// Buttons are set first, then the first track is loaded; with no audios the whole
			// player layout is hidden and no player is created.
			updateAudioControls();
			updateAudioContents();
		}else{
			relativeLayout.setVisibility(View.GONE);
		}
		
	}
	boolean seeknow = false;
	/**
	 * This stops and releases any previous track and rewinds its controls before loading the
	 * current index. It tries a raw resource named after the audio first.
	 */
	public void updateAudioContents(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			// The track's timer ends with it.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			btnPlayPause.setEnabled(false);
			seekbar.setEnabled(false);
			this.seekbar.setProgress(0);
			btnPlayPause.setImageResource(R.drawable.play_button);
			wasPlaying = false;
		}
		// getRawResId looks the audio name up among raw resources; a positive id is loaded with
		// MediaPlayer.create, which returns an already prepared player or null.
		int resID = PIResourceUtils.getRawResId(waypoint.getAudios().get(currentAudio), getActivity());
		if(resID > 0){
			mediaPlayer = MediaPlayer.create(getActivity(), resID);
		}
		try {
			// fall back to the APK expansion file when the audio is not a raw resource
			if(mediaPlayer == null){
				String filemp3 = waypoint.getAudios().get(currentAudio) + ".mp3";
				// Opens the main expansion file whose version comes from the appversion string,
				// with patch version 0; a non-numeric value throws NumberFormatException, a
				// subclass of IllegalArgumentException, which is caught below and leaves no
				// player.
				ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getActivity(), 
						Integer.parseInt(getResources().getString(R.string.appversion)), 0);
				AssetFileDescriptor fd = expansionFile == null ? null : expansionFile.getAssetFileDescriptor(filemp3);
				// A missing entry raises FileNotFoundException, an IOException, so the catch below
				// runs and mediaPlayer stays null.
				if(fd == null){
					throw new FileNotFoundException(filemp3);
				}
			
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The caller owns the descriptor and closes it once setDataSource has returned.
				fd.close();
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
          
		
		
		// A track that can't be read leaves no player, and its controls stay disabled.
		if(mediaPlayer != null){
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the track rewinds to the start, the play icon returns and
					// wasPlaying is cleared.
					seekbar.setProgress(0);
					mediaPlayer.seekTo(0);
					btnPlayPause.setImageResource(R.drawable.play_button);
					wasPlaying = false;
				}
			
			});
			mediaPlayer.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener(){
			
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Enables the controls and schedules a timer that fires every 100 ms, after a
					// first delay of 100 ms.
					btnPlayPause.setEnabled(true);
					seekbar.setEnabled(true);

					// now create timer to display the timer
					timer = new Timer();			
				
					TimerTask timerTask = new TimerTask() {		
						@Override
						public void run() {
						
							// Once the fragment is detached getActivity returns null, and the tick
							// is skipped instead of being posted to the UI thread.
							if(getActivity() != null){
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//get the current timeStamp
										if(seeknow == false && mediaPlayer != null){
											int progress = mediaPlayer.getCurrentPosition();
											int duration = mediaPlayer.getDuration();
											float percentage = (float)progress/duration;
											int minutes = progress / 60000;
											int durationMinutes = duration / 60000;
										
											seekbar.setProgress((int)(percentage * 100));
											String timeStamp = String.format("%02d:%02d/%02d:%02d", minutes, progress / 1000 % 60, durationMinutes, duration / 1000 % 60);
											txtTimer.setText(timeStamp);
										}
									}
								});
							}
						
						
						}
					};
			
					timer.scheduleAtFixedRate( timerTask, 100, 100);		
				}
			});
		}
		
	
	
		// A new listener replaces the old one on each track load; it reads mediaPlayer when the
		// event arrives.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				seeknow = true;
				// The track is paused for the drag, and wasPlaying records whether it was playing
				// when the drag began.
				if(mediaPlayer.isPlaying()){
					wasPlaying = true;
					mediaPlayer.pause();
				}else{
					wasPlaying = false;
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				seeknow = false;
				
		// Playback resumes only if it was running when the drag began. The bar runs from 0 to
		// 100, so progress 25 on a 200000 ms track seeks to 50000 ms.
				float percentage = seekBar.getProgress() / 100f;
				int position = (int) (mediaPlayer.getDuration() * percentage);
				mediaPlayer.seekTo(position);
				if(wasPlaying){
					mediaPlayer.start();
				}else{
					
				}
				wasPlaying = false;
			}
			
		});
		
		// Derives a readable title from the audio name before capitalizeString:
		// "audio_3_creek_apos_walk" loses its digits and "audio_", turns "_apos" into "'s" and
		// underscores into spaces, giving " creek's walk". A result of two characters or fewer
		// falls back to the waypoint's title.
		String title = waypoint.getAudios().get(currentAudio);
		title = title.replaceAll("[0-9]", "").replace("audio_", "").replace("_period", ".").replace("_apos", "\'s").replace("_", " ");
		title = ITDataManager.capitalizeString(title);
		if(title.length() > 2){
			txtAudioTitle.setText(title);
		}else{
			txtAudioTitle.setText(waypoint.getTitle());
		}
		// The index is shown 1-based, so index 0 of three tracks reads "1 of 3".
		txtAudioIndex.setText((currentAudio + 1) + " of " + waypoint.getAudios().size());
	}
	
	/**
	 * Previous is enabled only above index 0 and next only below the last index; disabled buttons
	 * are dimmed to alpha 100 of 255. With three tracks at index 2, previous is enabled and next
	 * is disabled. Fewer than two tracks hide both arrows and the index, and INVISIBLE keeps their
	 * space in the layout.
	 */
	public void updateAudioControls(){
		if(currentAudio > 0 && currentAudio < waypoint.getAudios().size()){
			btnPrev.setEnabled(true);
			btnPrev.setAlpha(255);
		}else{
			btnPrev.setEnabled(false);
			btnPrev.setAlpha(100);
		}
		if(currentAudio > -1 && currentAudio < waypoint.getAudios().size()-1){
			btnNext.setEnabled(true);
			btnNext.setAlpha(255);
		}else{
			btnNext.setEnabled(false);
			btnNext.setAlpha(100);
		}

		if(waypoint.getAudios().size() < 2){
			btnNext.setVisibility(View.INVISIBLE);
			btnPrev.setVisibility(View.INVISIBLE);
			txtAudioIndex.setVisibility(View.INVISIBLE);
		}else{
			btnNext.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
			txtAudioIndex.setVisibility(View.VISIBLE);	
		}
	}
	
	// Tap on the pager toggles between the image view and the caption view
	@SuppressLint("ClickableViewAccessibility")
	private  View.OnTouchListener touchListener = new View.OnTouchListener() {
		// True from ACTION_DOWN until any ACTION_MOVE, so only a touch that never moves counts as
		// a tap; down and move return false and leave swiping to the pager.
		boolean touchStarted = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				touchStarted = true;
				break;
			case MotionEvent.ACTION_MOVE:
				touchStarted = false;
				break;
			case MotionEvent.ACTION_UP:
				if(touchStarted){
					Display display = getActivity().getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;
					int height = size.y;
					Context contextAndroid = getActivity();
					// Collapsing gives the pager container a fixed height from
					// getPixelAdjustedValue and hides the caption; expanding gives it the screen
					// width and full height with a small bottom margin and shows the caption.
					if(isOpen)
					{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ITLayoutUtils.getPixelAdjustedValue(contextAndroid, 214));
												
						imgDescription.setVisibility(View.GONE);
						pagerContainer.setLayoutParams(params);
						}
					else
					{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
						
						params.bottomMargin=ITLayoutUtils.getPixelAdjustedValue(contextAndroid,5);
						pagerContainer.setLayoutParams(params);
										
						imgDescription.setVisibility(View.VISIBLE);

					}
				
					// getItem on each cached page runs before isOpen flips: when expanding, isOpen
					// is still false, so every page calls zoomImage(true) and shows its
					// GestureImageView; when collapsing, pages switch back to the plain ImageView.
					// getItem(0) also refreshes the caption.
					for(int i=0;i<adapter.fragments.size();i++)
					{
						adapter.getItem(i);
					}
					
					isOpen=!isOpen;
					
					return true;
				}
			}
			return false;	
				
				
				
			}
	};
	

	
	/**
	 * Advances the pager by one page on the UI thread while the layout is collapsed, and does
	 * nothing while it is expanded.
	 */
	public class NextImageTimerTask extends TimerTask{
	    @Override
	    public void run() {
	    	if(ITWayPointFragment.this != null && ITWayPointFragment.this.getActivity() != null)
	        ITWayPointFragment.this.getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	            	if(isOpen == false){
	            		
		            	// Wraps to the first page once the next index would reach the pager's
		            	// child view count.
		            	if((pager.getCurrentItem() + 1) >= pager.getChildCount()){
		            		pager.setCurrentItem(0,true);
		            	}else{
		            		pager.setCurrentItem(pager.getCurrentItem() + 1,true);
		            	}

		            		
		        		
	            	}
	            }
	        });
	    }
	}
	
	/**
	 * Cancelled and cleared in onStop together with the progress timer.
	 */
	private Timer animationTimer;
	private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}

		@Override
		public void onPageScrolled( int arg0, float arg1, int arg2) {
			
		}

		// Refreshes the caption, the indicator and the annotation for the new page; unlike
		// setupScrollView it shows the annotation again when the text is not empty.
		public void onPageSelected(int screen) {
			eachImageDetail(screen);
			pagerControl.setCurrentPage(screen);

			txtAnnotation.setText(waypoint.getAnnotations().get(waypoint.getDetailImages().get(screen)));
			
			if(txtAnnotation.getText().length()==0){
				txtAnnotation.setVisibility(View.GONE);
			}else{
				txtAnnotation.setVisibility(View.VISIBLE);
			}
			
		}
	}; 
	
	
	/**
	 * Called through the indicator's delegate; the smooth scroll then fires onPageSelected, which
	 * updates the caption and the annotation.
	 */
	public void movedToPage(int pageNo){
		pager.setCurrentItem(pageNo,true);
	}
	
	/**
	 * Updates the indicator and the annotation for a HorizontalPager switch; it only hides an
	 * empty annotation and never shows it again, and it does not refresh the caption.
	 */
	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(int screen) {
 
			pagerControl.setCurrentPage(screen);

			txtAnnotation.setText(waypoint.getAnnotations().get(waypoint.getDetailImages().get(screen)));
			if(txtAnnotation.getText().length()==0){
				txtAnnotation.setVisibility(View.GONE);
			}
		}
	};


	/**
	 * The button is disabled until the prepared listener enables it, so clicks reach a loaded
	 * player; the icon shows the action the next click will take.
	 */
	View.OnClickListener playPauseClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
		if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				btnPlayPause.setImageResource(R.drawable.play_button);
			}else{
				mediaPlayer.start();
				btnPlayPause.setImageResource(R.drawable.pause_button);
			}
		}
	};
	
	View.OnClickListener prevClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// The button is enabled only above index 0, so the index normally stays in range; the
			// new track is loaded before the buttons are evaluated again.
			if(currentAudio > -1){
				currentAudio--;
			}
			updateAudioContents();
			updateAudioControls();
		}
	};
	
	View.OnClickListener nextClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// At the last track the index stays put, and the same track is loaded again from the
			// start.
			if(currentAudio < waypoint.getAudios().size()-1){
				currentAudio++;
			}
			updateAudioContents();
			updateAudioControls();
		}
	};
	/**
	 * Set when a seek drag begins on a playing track, and cleared when the drag ends, when a track
	 * completes and when a new track is loaded.
	 */
	boolean wasPlaying;


/**
 * The page count is fixed from the image list at construction; the fragments cache lets ZoomLayout
 * and the tap listener reach every page created so far.
 */
public class ImagesFragmentAdapter extends FragmentPagerAdapter{
		
		private int mCount = 0;
		ArrayList<ImageFragment> fragments;
		private ArrayList<String> Images;
		
		public ImagesFragmentAdapter(FragmentManager fm, ArrayList<String> imgs) {
			super(fm);
			Images = imgs;
			mCount = Images.size();
			fragments = new ArrayList<ImageFragment>();
		}

		public Fragment getItem(int position) {
			// Requesting position 0 also refreshes the caption for the page shown.
			if(position == 0){
				eachImageDetail(pager.getCurrentItem());
				
			}
			ImageFragment fragment = null;
			// New pages must arrive in increasing order without gaps, since add(position,
			// fragment) throws when position exceeds the list size.
			if(fragments.size() <= position){
				fragment = new ImageFragment(Images.get(position));
				fragments.add(position, fragment);
			}else
			{
				fragment = fragments.get(position);
				if(isOpen){
					// While expanded a cached page shows its plain ImageView, and while collapsed
					// its GestureImageView.
					fragment.zoomImage(false);
				}else{
					fragment.zoomImage(true);
				}
				
			}
			 
			return fragment;
		}

		/**
		 * Pages that the child fragment manager restored are not made by getItem: they join the
		 * list here, in the same increasing order.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// A page is appended only when its position equals the list size, so the list index
			// keeps matching the page position.
			if(fragments.size() == position){
				fragments.add((ImageFragment) item);
			}
			return item;
		}

		public int getCount() {
			return mCount;
		}

		/**
		 * Only counts from 1 to 10 are accepted; any other value is ignored and the pager is not
		 * notified.
		 */
		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Map and home are handled here and return true; any other item goes to the superclass.
    	boolean handled=true;
    	if (item.getItemId()==R.id.action_map)
    	{
        	// The serialized waypoint is broadcast and also returned with RESULT_SHOW_MAP before
        	// the activity closes.
        	Intent intentWaypoint = new Intent("com.pelnelix.itour.SHOW_MAP");
    		intentWaypoint.putExtra("Intent Waypoint", SerializerClass.serializeObject(waypoint));
    	    	  getActivity().sendBroadcast(intentWaypoint);
    	    	  getActivity().setResult(WTConstants.RESULT_SHOW_MAP, intentWaypoint);
    	    	  this.getActivity().finish();
  	  
    	}
    	else if (item.getItemId()==android.R.id.home)
    	{
    		 // Leaving through the home button returns RESULT_CANCELED with no data.
    		 getActivity().setResult(Activity.RESULT_CANCELED, null);
    	     this.getActivity().finish(); 
    		
    	}
    	else
    	{
    		handled=super.onOptionsItemSelected(item);
    	}
    	
    	return handled;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)    {
		
		// On the first call waypoint is still null and the map action stays visible; setup
		// invalidates the menu so this runs again, and a waypoint at exactly latitude 0 and
		// longitude 0 then hides it.
		inflater.inflate(R.menu.itway_point_detail, menu);		
		MenuItem mapItem = menu.findItem(R.id.action_map);

		// hide the map action for waypoints without a location
		if(waypoint != null){
			if(waypoint.getLatitude() == 0 && waypoint.getLongitude() == 0){
				mapItem.setVisible(false);
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * Home-as-up makes the home item reach onOptionsItemSelected as android.R.id.home; the
	 * subtitle is set only when its string resource is not empty.
	 */
	public void setupActionBar() {
		final ActionBar actionBar = this.getActivity().getActionBar();
		
		actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        
		actionBar.setTitle(R.string.title);
		if(!this.getResources().getString(R.string.subtitle).isEmpty()){
			actionBar.setSubtitle(R.string.subtitle);
		}
		
		
	}
	@SuppressWarnings({ "unused", "deprecation" })
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
	      // Returns the action bar's themed context on API 14 and later, and the activity itself
	      // on older versions.
	      return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActivity().getActionBar().getThemedContext() : getActivity();
	 }
	
	
	/**
	 * Called when an image in an ImageFragment is tapped; it performs the same toggle as a tap on
	 * the pager and needs the adapter, so it works only when the waypoint has detail images.
	 */
	public void ZoomLayout(){

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		Context contextAndroid = getActivity();
		if(isOpen)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ITLayoutUtils.getPixelAdjustedValue(contextAndroid, 214));
			
			imgDescription.setVisibility(View.GONE);
			pagerContainer.setLayoutParams(params);
			
						
			}
		else
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);

			imgDescription.setVisibility(View.VISIBLE);
			
			params.bottomMargin=ITLayoutUtils.getPixelAdjustedValue(contextAndroid, 5);
			pagerContainer.setLayoutParams(params);
			

		}
	
		for(int i=0;i<adapter.fragments.size();i++)
		{
			adapter.getItem(i);
		}
		
		isOpen=!isOpen;
		
	}
	/**
	 * Holds the caption id suffix of the image trimName last processed.
	 */
	String imgName;
/**
 * After one trimName run, entry i is the caption for detail image i, or null.
 */
ArrayList<CreekCaption> details=new ArrayList<CreekCaption>();
	/**
	 * Each image name must contain "detail_", since the text after it is taken from parts[1]
	 * outside the try. For example, "creek_detail_12" gives "12", which is matched against the
	 * caption ids. Each image gets one entry, its first matching caption or null, and details
	 * keeps its entries across calls.
	 */
	public  void trimName(){
		ArrayList<String> allImageName=waypoint.getDetailImages();
		for(int i=0;i<allImageName.size();i++)
		{
			String[] parts = allImageName.get(i).split("detail_");
			imgName=parts[1];
			details.add(null);
	
		
				ArrayList<CreekCaption> fbCaptions;
				try {
					// The captions come from PIDataManager's items under "captions"; a missing
					// list or a failed cast is caught by the general catch, so that image's slot
					// stays null.
					fbCaptions = (ArrayList<CreekCaption>) PIDataManager.sharedDataManager(activity).items.get("captions");
					for(int j=0;j<fbCaptions.size();j++)
					{
						CreekCaption temp=fbCaptions.get(j);

						System.out.println("milo checking captions size "+imgName +"  "+temp.getCaption_id());
						if(imgName.equals(temp.getCaption_id())){
							// Fills the slot added for the current image, which is always the last
							// entry in details.
							details.set(details.size() - 1, temp);
							break;
						}
					}
					
				
				} catch (JSONException e) {
					System.out.println("milo checking captions size "+e);

					e.printStackTrace();
				} catch (Exception e) {
					System.out.println("milo checking captions size "+e);

					e.printStackTrace();
				}
			
			
		}
		
		
	}
	
	/**
	 * Static with an empty constructor, so that the system can make it again after a rotation or
	 * a restore; the image name travels in its arguments.
	 */
	public static final class ImageFragment extends Fragment implements OnImageViewLoadedListener
	{
		/**
		 * Set from the fragment arguments in onCreate, so it survives a restore by the system.
		 */
		String imageStr;
		/**
		 * Kept across view recreation, so onCreateView reuses the loaded bitmap instead of loading
		 * it again.
		 */
		Bitmap bitmap;
		GestureImageView gestureImage;
		ImageView simpleImage;
		LinearLayout layout;
		public ImageFragment() {
		}
		public ImageFragment(String img) { 
			super();
			Bundle args = new Bundle();
			args.putString("image", img);
			setArguments(args);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			imageStr = getArguments().getString("image");
		}
		
		/**
		 * Swaps which of the two image views sits in layout; layout is built in onCreateView, so
		 * this works only once the view exists.
		 */
		public void zoomImage(boolean flag){
			if(flag){
				layout.removeAllViews();
				layout.addView(gestureImage);
			}
			else{
				layout.removeAllViews();
				layout.addView(simpleImage);
			}
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
		{
			
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			final int width = size.x;
			final int height = size.y;
			// The adapter uses getChildFragmentManager, so the parent fragment is this class; taps
			// on either image view go to its ZoomLayout.
			final ITWayPointFragment parent = (ITWayPointFragment) getParentFragment();
			gestureImage = new GestureImageView(getActivity());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			android.view.ViewGroup.LayoutParams params2=new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
			gestureImage.setLayoutParams(params2);			
			gestureImage.setAdjustViewBounds(true);
			gestureImage.setOnClickListener(new View.OnClickListener() {
				


				@Override
				public void onClick(View v) {
					parent.ZoomLayout();
				}
			});
			

				simpleImage = new ImageView(getActivity());
				simpleImage.setLayoutParams(params);
				simpleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				simpleImage.setAdjustViewBounds(true);
				simpleImage.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						parent.ZoomLayout();
					}
				});

			 layout=new LinearLayout(getActivity());
			layout.setLayoutParams(params);
			layout.setGravity(Gravity.CENTER);
			// The plain image is shown first, matching the collapsed layout.
			layout.addView(simpleImage);
			if(bitmap == null){
				// Loads imageStr on the shared executor into simpleImage; the listener is held
				// through a WeakReference, so a pending load does not keep this fragment
				// reachable.
				PIAsyncImageViewLoadTask imageLoader = new PIAsyncImageViewLoadTask(getActivity(), 1, simpleImage, 2, width, 0, false, true);
				imageLoader.listener = new WeakReference<OnImageViewLoadedListener>(this);
				imageLoader.executeOnExecutor(executor, imageStr);
			} else {
				gestureImage.setImageBitmap(bitmap);
				simpleImage.setImageBitmap(bitmap);
			}
			return layout;
		}

		@Override
		public void ImageLoaded(Bitmap bitmapLoaded, String tag, ImageView img) {
			// The previous bitmap is recycled before the new one replaces it; only gestureImage is
			// set here, since simpleImage was handed to the loader.
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = bitmapLoaded;
			gestureImage.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * pos is the page: details holds one entry per image, and an image with no caption shows an
	 * empty one.
	 */
	public void eachImageDetail(int pos){

					// details.get throws when pos is beyond the list, so trimName must have run
					// for every page; the caption is rendered into imgDescription as white 14 px
					// text.
					CreekCaption tempCaption = details.get(pos);
					
					String captionDetail = tempCaption == null ? "" : tempCaption.getCaption_description();
					
					setinfoFormatted(getActivity(), captionDetail, imgDescription,"#FFFFFF","14");
				
					
				
		
	}
	public static void setinfoFormatted(Activity mcontext,String overviewText,  WebView webView,String colorPrefix,String size) {
		// A transparent background lets the layout behind the WebView show through.
		webView.setBackgroundColor(mcontext.getResources().getColor(android.R.color.transparent));

		// Builds a style rule from the arguments; size "14" and color "#FFFFFF" give body
		// {font-size:14px;color:#FFFFFF;...}.
		String htmlHead = "<html><head><style type=\"text/css\">body {font-size:"+size+"px;color:"+colorPrefix+";text-align:left; text-justify:inter-word;}</style></head>";
		
		String pageText = htmlHead+ "<body style=\"background:transparent;\">"+"<p align=\"justify\">" + overviewText.replace("\n", "<br>")+"</p>" + "</body></html>";
		
		 // Loaded with a null base URL as UTF-8 HTML; the caption's newlines became <br> tags
		 // inside one justified paragraph.
		 webView.loadDataWithBaseURL(null, pageText, "text/html", "utf-8", null);
	}

	}
