/*
 * Shows the detail screen for one waypoint: its title, an HTML description, a pager of detail
 * images with an indicator strip and per-image annotation, and a player for its audio tracks.
 * onStart runs setup, setupActionBar and setupScrollView in that order, because setupScrollView
 * relies on the pager, pagerControl and txtAnnotation that setup looks up or builds.
 * updateAudioContents releases the previous player, opens the track at currentAudio and prepares
 * it; its prepared listener enables the controls and starts a 100 ms timer that copies the
 * position into the seekbar and timer text. The seeknow and wasPlaying flags are shared with the
 * seekbar listener. isOpen is toggled by a tap on the pager, which resizes the container and,
 * through the adapter's getItem, swaps each image between its plain and zoomable view.
 */
package com.pelnelix.itour.fragments;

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
import com.pelnelix.itour.HorizontalPager;
import com.pelnelix.itour.ITThumbsPagerControl;
import com.pelnelix.itour.R;
import com.pelnelix.itour.SerializerClass;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.enums.WTConstants;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.utils.ITLayoutUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ITWayPointFragment extends Fragment implements ITThumbsPagerControl.ITThumbsPagerHandler {
    ITDataManager wpm;
    RelativeLayout pagerContainer;
    ViewPager pager;
    /**
     * Created only when the waypoint has detail images; the touch listener walks its fragment list
     * on every tap.
     */
    private ImagesFragmentAdapter adapter;
    /**
     * Indicator strip under the pager; its delegate is this fragment, so choosing a dot ends in
     * movedToPage.
     */
    ITThumbsPagerControl pagerControl;
    ITWayPoint waypoint;
    TextView txtTimer;
    TextView txtTitle;
    TextView txtAudioTitle;
    TextView txtAudioIndex;
    TextView txtAnnotation;
    TextView webDescription;
    RelativeLayout container;
    RelativeLayout relativeLayout;
    LinearLayout linearLayout;
    ImageButton btnNext;
    ImageButton btnPrev;
    ImageButton btnPlayPause;
    /**
     * Position-update timer; made in onPrepared and cancelled on a track change or in onStop.
     */
    Timer timer;
    private Timer animationTimer;
    SeekBar seekbar;
    /**
     * Index into waypoint.getAudios(); setup resets it to 0 and the next/prev listeners move it.
     */
    int currentAudio;
    /**
     * Stays null when no track could be opened from raw resources or the expansion file.
     */
    MediaPlayer mediaPlayer;
    /**
     * Records whether playback was running when a seekbar drag began; cleared after the drag, on
     * completion and on a track change.
     */
    boolean wasPlaying;

    /**
     * Static, so one pool serves every ImageFragment: at most five image loads run at once and
     * further ones wait in the queue.
     */
    static final Executor executor =
            Executors.newFixedThreadPool(5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.waypoint_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // setup must come first: it finds the views and creates pagerControl, which
        // setupScrollView fills.
        setup();
        setupActionBar();
        setupScrollView();
    }

    /**
     * Pushes one indicator button per detail image into pagerControl and shows the first image's
     * annotation, hiding it when empty. It also resets isOpen, so the next tap always opens the
     * pager to full size.
     */
    public void setupScrollView() {
        int count = 0;
        isOpen = false;

        pager.setOnTouchListener(touchListener);
        for (String img:waypoint.getDetailImages()) {

            ImageButton imgButton = new ImageButton(getActivity());

            imgButton.setImageResource(R.drawable.pageindicator);
            imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
            imgButton.setMaxHeight(10);
            imgButton.setMinimumHeight(10);

            this.pagerControl.pushImageButton(imgButton);

            // Only the first pass sets the annotation; the page listener updates it for later
            // pages.
            if (count == 0) {
                // Annotations are looked up by image name, so the first image's name selects its
                // text.
                this.txtAnnotation.setText(this.waypoint.getAnnotations().get(this.waypoint.getDetailImages().get(0)));
                if (this.txtAnnotation.getText().length() == 0) {
                    this.txtAnnotation.setVisibility(View.GONE);
                }
            }
            count++;
        }
    }

    public void setup() {
        String description;
        ArrayList<ITWayPoint> waypoints = ITDataManager.sharedDataManager(getActivity()).wayPoints;
        // The waypoint arrives as serialized bytes under "Intent Waypoint", the same key the map
        // action uses when it sends the waypoint back out.
        this.waypoint = (ITWayPoint)SerializerClass.deserializeObject(getActivity().getIntent().getByteArrayExtra("Intent Waypoint"));
        // The menu may have been built while waypoint was still null; rebuilding it now lets
        // onCreateOptionsMenu hide the map item for a waypoint without coordinates.
        getActivity().invalidateOptionsMenu();

        for(ITWayPoint pt:waypoints) {
            if (pt.getUniqueidentifier() == this.waypoint.getUniqueidentifier()+"1") {

            }
        }

        // Views are found through the activity; by onStart the fragment's inflated layout is
        // attached, so these lookups reach it.
        this.container = (RelativeLayout)getActivity().findViewById(R.id.container);
        this.relativeLayout = (RelativeLayout)getActivity().findViewById(R.id.relativeLayout);
        this.linearLayout = (LinearLayout)getActivity().findViewById(R.id.linearLayout);
        this.pagerContainer = (RelativeLayout)getActivity().findViewById(R.id.pagerContainer);

        this.txtTimer = (TextView)getActivity().findViewById(R.id.txtTimer);
        this.txtTimer.setTextColor(getResources().getColor(R.color.text_color));

        this.txtTitle = (TextView)getActivity().findViewById(R.id.txtTitle);
        this.txtTitle.setTextColor(getResources().getColor(R.color.text_color));

        this.txtAudioTitle = (TextView)getActivity().findViewById(R.id.txtAudioTitle);
        this.txtAudioTitle.setTextColor(getResources().getColor(R.color.text_color));

        this.txtAudioIndex = (TextView)getActivity().findViewById(R.id.txtAudioIndex);
        this.txtAudioIndex.setTextColor(getResources().getColor(R.color.text_color));

        this.txtAnnotation = (TextView)getActivity().findViewById(R.id.txtAnnotation);

        this.webDescription = (TextView)getActivity().findViewById(R.id.webDescription);

        this.btnNext = (ImageButton)getActivity().findViewById(R.id.btnNext);
        this.btnNext.setOnClickListener(nextClickListener);

        this.btnPrev = (ImageButton)getActivity().findViewById(R.id.btnPrev);
        this.btnPrev.setOnClickListener(prevClickListener);

        this.seekbar = (SeekBar)getActivity().findViewById(R.id.seekBar);

        this.pager = (ViewPager)getActivity().findViewById(R.id.pager);

        this.btnPlayPause = (ImageButton)getActivity().findViewById(R.id.btnPlayPause);
        this.btnPlayPause.setOnClickListener(playPauseClickListener);



        this.txtTitle.setText(this.waypoint.getTitle());
        getResources().getString(R.color.text_color);

        // HTML collapses raw line breaks, so both real newlines and the "$newline$" token become
        // <br /> before Html.fromHtml.
        description = this.waypoint.getDescription().replace("\n", "<br />").replace("$newline$", "<br />");

        // Concatenating with "" turns a null subtitle into the text "null", which the next line
        // strips.
        String subtitle = ""+this.waypoint.getSubtitle();
        subtitle = subtitle.replace("null", "");

        webDescription.setTextColor(getResources().getColor(R.color.text_color));
        webDescription.setText(Html.fromHtml(description));


        // With images, the pager gets its adapter and an indicator strip; without them, the pager
        // and annotation are hidden.
        if (this.waypoint.getDetailImages().size() > 0) {
            pager.setOnPageChangeListener(onPageChangeListener);

            adapter = new ImagesFragmentAdapter(getChildFragmentManager(), this.waypoint.getDetailImages());
            pager.setAdapter(adapter);

            this.pagerControl = new ITThumbsPagerControl(getActivity());
            this.pagerControl.delegate = this;

            // The strip is a full-width row 12 pixels high.
            LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 12);

            // setup runs on every onStart. The strip of the previous start (view id 420) gives way
            // to this one's, inserted at child index 3.
            linearLayout.removeView(linearLayout.findViewById(420));
            ViewGroup pagerControlView = (ViewGroup) this.pagerControl.getPagerControlView(pagerParams);
            pagerControlView.setId(420);
            linearLayout.addView(pagerControlView, 3);
            // A single image needs no indicator, so the strip is hidden.
            if (this.waypoint.getDetailImages().size() <= 1) {
                pagerControlView.setVisibility(View.GONE);
            }
        }
        else {
            pager.setVisibility(View.GONE);
            txtAnnotation.setVisibility(View.GONE);
        }
        // Both controls stay disabled until the player reports it is prepared.
        btnPlayPause.setEnabled(false);
        seekbar.setEnabled(false);
        this.currentAudio = 0;

        // A waypoint without audio hides the whole audio panel, and updateAudioContents is never
        // called.
        if (this.waypoint.getAudios().size()> 0) {
            updateAudioControls();
            updateAudioContents();
        }
        else {
            this.relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the track at currentAudio into a new player and refreshes the audio title and index
     * text. Callers change currentAudio first, then call this, then updateAudioControls.
     */
    public void updateAudioContents() {

        // On the first call there is no player; afterwards the old one is stopped, released and
        // its controls reset, so only one player exists at a time.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            // The track's timer ends with it.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            btnPlayPause.setEnabled(false);
            seekbar.setEnabled(false);
            this.seekbar.setProgress(0);
            this.btnPlayPause.setImageResource(R.drawable.play_button);
            wasPlaying = false;
        }

        // The track name is first tried as a raw resource; a positive id means one was found.
        int resID = PIResourceUtils.getRawResId(this.waypoint.getAudios().get(this.currentAudio), getActivity());
        if (resID > 0) {
            this.mediaPlayer = MediaPlayer.create(getActivity(), resID);
        }

        try {
            // Fallback: the entry "<name>.mp3" inside the main expansion zip, whose version number
            // comes from R.string.appversion, with patch version 0.
            if (this.mediaPlayer == null) {
                String filename = this.waypoint.getAudios().get(this.currentAudio) + ".mp3";
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getActivity(),
                        Integer.parseInt(getResources().getString(R.string.appversion)), 0);
                // A missing zip or entry becomes a FileNotFoundException, which the IOException
                // handler below catches, leaving mediaPlayer null.
                AssetFileDescriptor fd = expansionFile == null ? null : expansionFile.getAssetFileDescriptor(filename);
                if (fd == null) {
                    throw new FileNotFoundException(filename);
                }

                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor can be closed as soon as setDataSource returns, since the player
                // does not need it afterwards.
                fd.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A track that can't be read leaves no player, and its controls stay disabled.
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of a track, the player rewinds to the start and the button shows
                    // play, so the next press replays from the beginning.
                    seekbar.setProgress(0);
                    mediaPlayer.seekTo(0);
                    btnPlayPause.setImageResource(R.drawable.play_button);
                    wasPlaying = false;
                }
            });

            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    btnPlayPause.setEnabled(true);
                    seekbar.setEnabled(true);

                    //Make sure you update Seekbar on UI thread
                    timer = new Timer();
                    TimerTask doAsynchronousTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread can fire after the fragment is detached, when
                            // getActivity is null; UI work is posted to the UI thread because the
                            // TimerTask runs on the timer's own thread.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // While the user drags the thumb, seeknow is true, and the
                                        // update is skipped so it does not fight the drag.
                                        if (!seeknow && mediaPlayer != null) {
                                            int currentPosition = mediaPlayer.getCurrentPosition();
                                            int duration = mediaPlayer.getDuration();
                                            // Fraction of the track played; for example 30000 ms
                                            // of 120000 ms gives 0.25, so the seekbar shows 25.
                                            float percent = (float) currentPosition / duration;


                                            // Worked example: currentPosition 95000 ms gives mins 1
                                            // and 35 whole seconds, so the text shows "01:35"; 59600
                                            // ms shows "00:59".
                                            int mins = currentPosition / 60000;

                                            int durationMins = duration / 60000;
                                            seekbar.setProgress((int)(percent * 100));
                                            // Minutes are not wrapped at 60, so a 75-minute
                                            // position prints as "75:00".
                                            txtTimer.setText(String.format("%02d:%02d/%02d:%02d", mins, currentPosition / 1000 % 60, durationMins, duration / 1000 % 60));
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // A new timer is created on every prepare. A track change or onStop cancels it.
                    timer.scheduleAtFixedRate(doAsynchronousTask, 100, 100);
                }
            });
        }

        // The seekbar listener is set again for every track. It reads the field mediaPlayer, so it
        // always acts on the player in use.
        seekbar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeknow=true;
                // Playback pauses during the drag so the track does not advance under the thumb.
                if (mediaPlayer.isPlaying()) {
                    wasPlaying = true;
                    mediaPlayer.pause();
                }
                else {
                    wasPlaying = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeknow=false;
                // Progress is a percentage, so 40 on a 300000 ms track seeks to 0.4 * 300000 =
                // 120000 ms. Playback resumes only when it was running at drag start.
                mediaPlayer.seekTo((int) (seekBar.getProgress() / 100f * mediaPlayer.getDuration()));
                if (wasPlaying) {
                    mediaPlayer.start();
                }
                wasPlaying = false;
            }
        });

        // Builds a display title from the track name: digits removed, "audio_" dropped, "_period"
        // to ".", "_apos" to "'s", other underscores to spaces. For example, "audio_2_harbor_apos"
        // becomes " harbor's" before capitalizeString.
        String audioTitle = ITDataManager.capitalizeString(this.waypoint.getAudios().get(this.currentAudio).replaceAll("[0-9]","").replace("audio_", "").replace("_period", ".").replace("_apos", "'s").replace("_", " "));
        // A name that shrinks to two characters or fewer falls back to the waypoint title.
        if (audioTitle.length() > 2) {
            this.txtAudioTitle.setText(audioTitle);
        }
        else {
            this.txtAudioTitle.setText(this.waypoint.getTitle());
        }

        // Shown 1-based: index 0 of three tracks reads "1 of 3".
        this.txtAudioIndex.setText(""+(currentAudio+1) +" of "+this.waypoint.getAudios().size());
    }

    /**
     * Prev is enabled only above index 0 and next only below the last index; disabled buttons are
     * dimmed to alpha 100 of 255. With three tracks at index 2, prev is on and next is off. With
     * fewer than two tracks, the navigation is hidden but keeps its space.
     */
    public void updateAudioControls() {
        if (this.currentAudio > 0 && this.currentAudio < this.waypoint.getAudios().size()) {
            this.btnPrev.setEnabled(true);
            this.btnPrev.setAlpha(255);
        } else {
            this.btnPrev.setEnabled(false);
            this.btnPrev.setAlpha(100);
        }

        if (currentAudio > -1 && this.currentAudio < this.waypoint.getAudios().size() - 1) {
            this.btnNext.setEnabled(true);
            this.btnNext.setAlpha(255);
        } else {
            this.btnNext.setEnabled(false);
            this.btnNext.setAlpha(100);
        }

        if (this.waypoint.getAudios().size() < 2) {
            btnNext.setVisibility(View.INVISIBLE);
            btnPrev.setVisibility(View.INVISIBLE);
            txtAudioIndex.setVisibility(View.INVISIBLE);
        }
        else {
            btnNext.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.VISIBLE);
            txtAudioIndex.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timers are cancelled so nothing posts to the UI while stopped. The player is only paused;
     * the next onStart's setup releases it and reopens track 0.
     */
    @Override
    public void onStop() {
        // Clears a drag cut short by the stop, which would otherwise block timer updates after a
        // restart.
        this.seeknow = false;
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (animationTimer != null) {
            animationTimer.purge();
            animationTimer.cancel();
            animationTimer = null;
        }
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.btnPlayPause.setImageResource(R.drawable.play_button);
        }
        super.onStop();
    }

    /**
     * Final release of the player, which holds native resources until release.
     */
    @Override
    public void onDestroy() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Moves the pager one page forward and wraps to page 0 once the next index reaches the pager's
     * child view count. It does nothing while the pager is open.
     */
    public class NextImageTimerTask extends TimerTask {

        @Override
        public void run() {
            if (ITWayPointFragment.this != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOpen) {
                            if (pager.getCurrentItem() + 1 >= pager.getChildCount()) {
                                pager.setCurrentItem(0, true);
                            } else {
                                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                            }
                        }
                    }
                });
            }
        }
    };
    @Override
    public void movedToPage(int pageNo) {
        this.pager.setCurrentItem(pageNo, true);
    }





    /**
     * The top bar
     */
    public void setupActionBar() {
        // The title comes from R.string.title; the subtitle is set only when its resource is not
        // empty.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.title);
        if (!getResources().getString(R.string.subtitle).isEmpty()) {
            actionBar.setSubtitle(R.string.subtitle);
        }
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar_background));
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getActivity().getActionBar().getThemedContext();
        } else {
            return getActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionConsumed = false;

        switch (item.getItemId()) {
            case R.id.action_map:
                actionConsumed = true;
                Intent intent = new Intent("com.pelnelix.itour.SHOW_MAP");
                intent.putExtra("Intent Waypoint", SerializerClass.serializeObject(this.waypoint));
                getActivity().sendBroadcast(intent);

                // The map action both broadcasts the waypoint and returns it as RESULT_SHOW_MAP
                // before finishing.
                getActivity().setResult(WTConstants.RESULT_SHOW_MAP, intent);
                getActivity().finish();

                break;
            case android.R.id.home:
                actionConsumed = true;
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                getActivity().finish();

                break;
        }

        if (!actionConsumed) {
            actionConsumed = super.onOptionsItemSelected(item);
        }

        return actionConsumed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The map item is hidden when both coordinates are exactly 0, which is taken as no
        // location. On a call made before setup, waypoint is null and the item stays visible until
        // setup's invalidateOptionsMenu runs this again.
        inflater.inflate(R.menu.itway_point_detail, menu);

        MenuItem map_item = menu.findItem(R.id.action_map);
        if (this.waypoint != null) {
            if (this.waypoint.getLatitude() == 0 && this.waypoint.getLongitude() == 0) {
                map_item.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Touch listener for the image pager. A tap toggles the pager container between its compact and full size.
     */
    Boolean isOpen = false;
    /**
     * A tap is DOWN followed by UP with no MOVE in between; any move clears touchStarted. Only
     * taps are consumed, so swipes still reach the pager. The same listener is set on each
     * zoomable image, so tapping a zoomed image toggles too.
     */
    private View.OnTouchListener touchListener  = new View.OnTouchListener() {
        boolean touchStarted = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventaction = event.getAction();
            boolean consumed = false;
            switch (eventaction) {

                case MotionEvent.ACTION_DOWN:
                    touchStarted = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    touchStarted = false;
                    break;

                case MotionEvent.ACTION_UP:
                    // finger leaves the screen

                    if (touchStarted) {
                        consumed = true;

                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        Context context = getActivity();
                        if (isOpen == true) {
                            // Going back to compact: full width, 214 units through
                            // getPixelAdjustedValue.
                            LinearLayout.LayoutParams pagerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ITLayoutUtils.getPixelAdjustedValue(context, 214));
                            pagerContainer.setLayoutParams(pagerLayout);
                        } else {
                            // Opening: screen width, full height, with a 5-unit bottom margin.
                            LinearLayout.LayoutParams pagerLayout = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                            pagerLayout.setMargins(0, 0, 0, ITLayoutUtils.getPixelAdjustedValue(context, 5));
                            pagerContainer.setLayoutParams(pagerLayout);
                        }
                        // getItem runs before isOpen flips. Opening (isOpen false) swaps each
                        // known image to the zoomable view; closing swaps back to the plain view.
                        for (int index = 0; index < adapter.fragments.size(); index++) {
                            adapter.getItem(index);
                        }
                        isOpen = !isOpen;

                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;

                default:
                    break;

            }

            return consumed;
        }
    };

    /**
     * Listener to know when to set the text belonging to the slide shown in the slide-control.
     */
    private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener =
            new HorizontalPager.OnScreenSwitchListener() {

                // Same as onPageSelected, but it only hides an empty annotation and never shows it
                // again.
                @Override
                public void onScreenSwitched(int screen) {
                    pagerControl.setCurrentPage(screen);
                    txtAnnotation.setText(waypoint.getAnnotations().get(waypoint.getDetailImages().get(screen)));

                    if (txtAnnotation.getText().length() == 0) {
                        txtAnnotation.setVisibility(View.GONE);
                    }
                }
            };
    /**
     * Listener to know when to set the text belonging to the slide shown in the slide-control.
     */
    private final ViewPager.OnPageChangeListener onPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int screen) {
                    pagerControl.setCurrentPage(screen);
                    txtAnnotation.setText(waypoint.getAnnotations().get(waypoint.getDetailImages().get(screen)));

                    if (txtAnnotation.getText().length() == 0) {
                        txtAnnotation.setVisibility(View.GONE);
                    } else {
                        txtAnnotation.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };

    /**
     * Clicklisteners for audio controls.
     */
    View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btnPlayPause.setImageResource(R.drawable.play_button);
            } else {
                mediaPlayer.start();
                btnPlayPause.setImageResource(R.drawable.pause_button);
            }
        }
    };

    View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentAudio > -1) {
                currentAudio--;
            }
            updateAudioContents();
            updateAudioControls();
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentAudio < waypoint.getAudios().size()-1) {
                currentAudio++;
            }
            updateAudioContents();
            updateAudioControls();
        }
    };

    /**
     * True while the seekbar thumb is held; the timer task reads it on the UI thread.
     */
    boolean seeknow = false;


    /**
     * Static with an empty constructor, so that the system can make it again after a rotation or a
     * restore. The adapter constructs it with an image name, which travels in its arguments.
     */
    public static final class ImageFragment extends Fragment implements OnImageViewLoadedListener {

        /**
         * Fit-center image shown while the pager is compact.
         */
        ImageView simpleImage;
        /**
         * Zoomable view swapped in while the pager is open.
         */
        GestureImageView gestureImage;
        /**
         * Holds exactly one of the two image views at a time.
         */
        LinearLayout layout;
        /**
         * Last bitmap reported by a load, reused when the view is created again.
         */
        Bitmap bitmap;

        /**
         * Image name read back from the arguments in onCreate.
         */
        String imageStr;

        public ImageFragment() {
        }

        /**
         * Used by the adapter; the name goes into the arguments so it survives recreation through
         * the empty constructor.
         */
        public ImageFragment(String image) {
            Bundle args = new Bundle();
            args.putString("image", image);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read here, not in the constructor, so fragments the system recreates get the name
            // too.
            this.imageStr = getArguments().getString("image");
        }

        /**
         * Requires onCreateView to have run, since layout and both views are created there.
         */
        public void zoomImage(boolean isZoomed) {
            if (isZoomed) {
                layout.removeAllViews();
                layout.addView(gestureImage);
            }
            else {
                layout.removeAllViews();
                layout.addView(simpleImage);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Screen width is passed to each load as its target width.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            gestureImage = new GestureImageView(getActivity());

            ViewGroup.LayoutParams gestureParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            ViewGroup.LayoutParams gestureParamsLinear = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            gestureImage.setLayoutParams(gestureParamsLinear);


            gestureImage.setAdjustViewBounds(true);
            // The cast requires this fragment to be a child of ITWayPointFragment, which the
            // adapter's child fragment manager ensures.
            gestureImage.setOnTouchListener(((ITWayPointFragment) getParentFragment()).touchListener);

            simpleImage = new ImageView(getActivity());
            simpleImage.setLayoutParams(gestureParams);
            simpleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            simpleImage.setAdjustViewBounds(true);

            layout = new LinearLayout(getActivity());
            layout.setLayoutParams(gestureParams);
            layout.setGravity(Gravity.CENTER);
            // Starts with the plain image; zoomImage swaps the views later.
            layout.addView(simpleImage);

            // Two loads of the same image fill the plain and zoomable views. Both report to
            // ImageLoaded, so the bitmap is kept in its field and a recreated view reuses it without
            // loading again.
            if (bitmap == null) {
                // Both loads use the same settings and differ only in their target view.
                PIAsyncImageViewLoadTask gTask = new PIAsyncImageViewLoadTask(getActivity(),
                        1,
                        gestureImage,
                        2,
                        width,
                        0,
                        false,
                        true);
                gTask.listener = new WeakReference<OnImageViewLoadedListener>(this);
                gTask.executeOnExecutor(executor, imageStr);


                PIAsyncImageViewLoadTask sTask = new PIAsyncImageViewLoadTask(getActivity(),
                        1,
                        simpleImage,
                        2,
                        width,
                        0,
                        false,
                        true);
                sTask.listener = new WeakReference<OnImageViewLoadedListener>(this);
                sTask.executeOnExecutor(executor, imageStr);
            }
            else {
                gestureImage.setImageBitmap(bitmap);
                simpleImage.setImageBitmap(bitmap);
            }
            return layout;
        }

        @Override
        public void ImageLoaded(Bitmap bitmap, String name, ImageView imageView) {
            this.bitmap = bitmap;
        }
    }



    /**
     * An inner class, so getItem can read the outer isOpen. fragments mirrors the pages by
     * position.
     */
    public class ImagesFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Starts at the number of images; setCount can change it within its range.
         */
        private int  mCount = 0;

        private ArrayList<String> images;
        ArrayList<ImageFragment>fragments;

        public ImagesFragmentAdapter(FragmentManager fm, ArrayList<String>images) {
            super(fm);
            this.images = images;
            this.mCount = this.images.size();
            this.fragments = new ArrayList<ImageFragment>();
        }

        @Override
        public Fragment getItem(int position) {

            Fragment frag = null;

            // A position not yet in the list gets a new fragment, stored at that index.
            if (this.fragments.size() <= position) {
                ImageFragment imageFragment = new ImageFragment(this.images.get(position));
                this.fragments.add(position, imageFragment);
                frag = imageFragment;
            }
            else {
                // A known page is reused. The open state before a tap's flip picks the view: open
                // gives the plain image, closed gives the zoomable one.
                ImageFragment imageFragment = this.fragments.get(position);
                if (isOpen) {
                    imageFragment.zoomImage(false);
                }
                else {
                    imageFragment.zoomImage(true);
                }
                frag = imageFragment;
            }
            return frag;
        }

        /**
         * Pages that the child fragment manager already holds are not made by getItem: they join
         * the list here, in the same increasing order.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reattaches a fragment found in the manager or calls getItem.
            // After getItem, the list is already longer than position, so nothing is added twice.
            Object item = super.instantiateItem(container, position);
            if (this.fragments.size() == position) {
                this.fragments.add((ImageFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            // Only counts from 1 to 10 are taken; others are ignored. notifyDataSetChanged makes
            // the pager read the new count.
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }

    }

}
