/*
 * Runs the tour's opening page: an introduction audio track with play/pause, a seek bar and an
 * elapsed/total timer, plus a row of link buttons built from the data manager's info array.
 * onCreateView inflates the layout and adds one button per info entry. onActivityCreated then
 * calls setup, which registers a DataReadyBroadcastReceiver, picks the main waypoint, binds views
 * found on the activity and builds the player through updateAudioContents; setupActionBar then
 * styles the action bar. A Timer task, running every 100 ms, copies the player's position to the
 * seek bar and the timer text on the UI thread. onStop cancels the timer, pauses playback and
 * unregisters the receiver, onStart registers it again, and DataReady rebuilds the page when new
 * data arrives.
 */
package com.pelnelix.itour.fragments.parse;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.pelnelix.common.PIResourceUtils;
import com.pelnelix.itour.R;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyBroadcastReceiver;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyCallback;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.utils.ITFontUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ITTourFragment  extends Fragment implements DataReadyCallback  {


    RelativeLayout container;
    RelativeLayout relativeLayout;

    ImageView imgSplash;
    TextView txtTimer;
    TextView txtAudioTitle;

    SeekBar seekbar;
    ImageButton btnPlayPause;

    ImageButton btnFacebook;
    ImageButton btnTwitter;
    ImageButton btnYoutube;
    ImageButton btnWebsite;
    ImageButton btnFlickr;

    LinearLayout socialContainer;
    LinearLayout linearLayout;

    /**
     * The one player shared by the listeners, the timer task and the lifecycle methods. It is null
     * until updateAudioContents builds it, and again after onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * Kept so that onStart can rerun the same control and timer start-up without preparing the
     * player again.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Set by onPrepared. onStop and updateAudioContents cancel it and reset it to null, which
     * onStart reads as "no progress task running".
     */
    Timer timer;

    /**
     * Null once onStop has unregistered it; onStart uses that null to know it must register again.
     */
    DataReadyBroadcastReceiver receiver;

    /**
     * Waypoint whose audio list supplies the fallback track from the expansion file.
     */
    ITWayPoint waypoint;

    /*
        Start UI
     */
    @Override
    public void onStart() {
        super.onStart();
        // Back after onStop: the receiver listens again, and a prepared player's timer restarts.
        if (receiver == null) {
            receiver = new DataReadyBroadcastReceiver(this);
            getActivity().registerReceiver(receiver, new IntentFilter(getActivity().getPackageName() + "DataReady"));
        }
        // Only a player whose controls onPrepared has enabled gets its timer back. The direct
        // listener call re-enables the controls and schedules a fresh 100 ms task.
        if (mediaPlayer != null && timer == null && btnPlayPause.isEnabled()) {
            preparedListener.onPrepared(mediaPlayer);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setup runs here because it finds its views through the activity, and by this point the
        // activity holds the fragment's inflated layout.
        super.onActivityCreated(savedInstanceState);
        setup();
        setupActionBar();

    }
    public void setup() {

        //
        // Register Broadcast Receiver
        //

        receiver = new DataReadyBroadcastReceiver(this);

        // The filter action is the package name followed by DataReady, so only broadcasts with
        // exactly that action reach DataReady.
        this.getActivity().registerReceiver(receiver,
                new IntentFilter(getActivity().getPackageName() + "DataReady"));

        //
        // Page's Setup
        //
        waypoint = ITDataManager.sharedDataManager(getActivity()).wayPointMain();
        // If the data manager has no main waypoint, the one with ID "0" is used instead.
        if(waypoint==null){
            waypoint = ITDataManager.sharedDataManager(getActivity()).wayPointWithID("0");
        }

        // Views are looked up on the activity, so the layouts holding these IDs must already be
        // attached there when setup runs.
        container = (RelativeLayout) getActivity().findViewById(R.id.container);
        relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout);
        txtTimer = (TextView) getActivity().findViewById(R.id.txtTimer);

        imgSplash = (ImageView) getActivity().findViewById(R.id.imgSplash);
        txtTimer.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));

        txtAudioTitle = (TextView) getActivity().findViewById(R.id.txtAudioTitle);
        txtAudioTitle.setTextColor(getResources().getColor(R.color.text_color));
        txtAudioTitle.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));

        imgSplash.setImageResource(PIResourceUtils.getDrawableResId("splashimg", getActivity()));

        seekbar = (SeekBar) getActivity().findViewById(R.id.seekBar);
        btnPlayPause = (ImageButton) getActivity().findViewById(R.id.btnPlayPause);

        // Setup media control UI
        btnPlayPause.setOnClickListener(playPauseClickListener);
        // Both controls start disabled; onPrepared in updateAudioContents is what enables them.
        btnPlayPause.setEnabled(false);
        seekbar.setEnabled(false);

        // Index 0 selects the first of the waypoint's audios for the fallback path.
        currentAudio = 0;
        seekbar.getProgressDrawable().setColorFilter(Color.parseColor("#646883"), PorterDuff.Mode.SRC_IN);
        updateAudioContents();

        relativeLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public View onCreateView (LayoutInflater inflater
            , ViewGroup container
            , Bundle savedInstanceState) {
        LinearLayout l;

        // With no parent container nothing is inflated and null is returned, which the Fragment
        // contract treats as a fragment without a view.
        if (container == null) {
            l = null;
        } else {
            l = (LinearLayout) inflater.inflate(R.layout.tour_layout, container, false);

            socialContainer = (LinearLayout) l.findViewById(R.id.socialContainer);
            // The weight sum equals the entry count, and each button has width 0 and weight 1.
            // With 4 entries, each button takes a quarter of the row.
            socialContainer.setWeightSum(ITDataManager.sharedDataManager(getActivity()).info.length());
            LinearLayout.LayoutParams params;
            ImageButton btn;
            for (int i = 0; i < ITDataManager.sharedDataManager(getActivity()).info.length(); i++) {
                try {
                    // Each entry needs Icon, a drawable name resolved through PIResourceUtils, and
                    // Url. A missing Icon throws here, and the catch skips that entry. A missing
                    // Url only throws when the button is clicked, where it is printed. The entry
                    // is final because the click listener captures it.
                    final JSONObject obj = ITDataManager.sharedDataManager(getActivity()).info.getJSONObject(i);
                    btn = new ImageButton(getActivity());
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int resId = PIResourceUtils.getDrawableResId(obj.getString("Icon"), getActivity());
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.weight = 1;
                    btn.setLayoutParams(params);
                    btn.setImageResource(resId);
                    btn.setBackgroundResource(android.R.color.transparent);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                goToUrl(obj.getString("Url"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    socialContainer.addView(btn);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
        return l;
    }

    public void setupActionBar() {

        // Uses the platform action bar. The title is cleared, and the subtitle is shown only when
        // its string resource is non-empty.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
        if (!getResources().getString(R.string.subtitle).isEmpty()) {
            actionBar.setSubtitle(R.string.subtitle);
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#777B84")));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        // From API 14 on, the action bar's themed context is returned so views inflated with it
        // match the bar's theme; older versions get the activity itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getActivity().getActionBar().getThemedContext();
        }
        else {
            return getActivity();
        }
    }


    /*
        UI Interactions
     */
    View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        // Toggles playback and sets the icon to the next action: the pause icon while playing, the
        // play icon while paused. Nothing happens before a player exists.
        public void onClick(View v) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayPause.setImageResource(R.drawable.play_button);
                } else {
                    mediaPlayer.start();
                    btnPlayPause.setImageResource(R.drawable.pause_button);
                }
            }
        }
    };



    /**
     * True while the user drags the seek bar; the timer task skips its updates then so it does not
     * move the thumb under the finger.
     */
    boolean seeknow = false;
    int currentAudio = 0;
    /**
     * Records whether playback was running when a drag began, so that onStopTrackingTouch resumes
     * only in that case.
     */
    boolean wasPlaying;
    public void updateAudioContents() {
        // Stops and releases the previous player, and ends its timer, before a new one replaces it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            seekbar.setProgress(0);
            btnPlayPause.setImageResource(R.drawable.play_button);
            wasPlaying = false;
        }
        // The bundled intro raw resource is tried first. MediaPlayer.create returns null when it
        // cannot build a player from it, which leads to the expansion-file fallback below.
        int resID = R.raw.intro;


        if (resID > 0)
            mediaPlayer = MediaPlayer.create(getActivity(), resID);


        try {
            // Fall back to the waypoint's audio in the APK expansion file
            if (mediaPlayer == null) {
                // The track name is the waypoint's audio at currentAudio plus ".mp3". It is read
                // from the main expansion file, whose version number is parsed from the appversion
                // string resource.
                String filename = waypoint.getAudios().get(currentAudio) + ".mp3";
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getActivity(), Integer.parseInt(getResources().getString(R.string.appversion)), 0);
                AssetFileDescriptor asd = expansionFile.getAssetFileDescriptor(filename);
                mediaPlayer = new MediaPlayer();
                // The player reads only this entry's byte range inside the zip. asd is closed
                // right after setDataSource, which the platform allows because the player keeps
                // its own duplicate of the descriptor.
                mediaPlayer.setDataSource(asd.getFileDescriptor(), asd.getStartOffset(), asd.getLength());
                asd.close();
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
        try {
            // A player from MediaPlayer.create comes back already prepared, so in that case this
            // call throws IllegalStateException, which is caught and printed. The expansion-file
            // player is prepared synchronously here.
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On completion the player rewinds to 0 and the controls reset to the paused look, so the
        // next play press starts from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                seekbar.setProgress(0);
                mediaPlayer.seekTo(0);
                btnPlayPause.setImageResource(R.drawable.play_button);
                wasPlaying = false;
            }
        });
        // The listener is also stored in preparedListener so that onStart can call it directly.
        mediaPlayer.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                btnPlayPause.setEnabled(true);
                seekbar.setEnabled(true);

                // Each call creates a new Timer whose task first runs after 100 ms and then every
                // 100 ms.
                timer = new Timer();
                TimerTask timertask = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's own thread, so it posts the widget updates
                        // to the UI thread. Once the fragment is detached and getActivity returns
                        // null, it does nothing.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!seeknow && mediaPlayer != null) {
                                        int pos = mediaPlayer.getCurrentPosition();
                                        int dur = mediaPlayer.getDuration();
                                        // For pos 90000 and dur 180000 the ratio is 0.5, which
                                        // gives progress 50 on the default 0–100 scale and timer
                                        // text "01:30/03:00". Minutes and seconds are whole, so
                                        // 59600 ms shows as "00:59".
                                        float ratio = (float) pos / dur;

                                        int posMinutes = pos / 60000;

                                        int durMinutes = dur / 60000;

                                        seekbar.setProgress((int) (ratio * 100));
                                        txtTimer.setText(String.format("%02d:%02d/%02d:%02d", posMinutes, pos / 1000 % 60, durMinutes, dur / 1000 % 60));
                                    }
                                }
                            });
                        }
                    }
                };
                timer.scheduleAtFixedRate(timertask, 100, 100);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
            }

            // Pausing during the drag stops playback from moving on while the thumb is held.
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeknow = true;
                if (mediaPlayer.isPlaying()) {
                    wasPlaying = true;
                    mediaPlayer.pause();
                } else {
                    wasPlaying = false;
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                seeknow = false;
                // Maps the 0–100 progress back to milliseconds: progress 25 of a 200000 ms
                // track seeks to 50000. Playback resumes only when it was running at drag
                // start.
                mediaPlayer.seekTo((int) ((float) seekBar.getProgress() / 100 * mediaPlayer.getDuration()));
                if (wasPlaying) {
                    mediaPlayer.start();
                }
                wasPlaying = false;

            }

        });

        // The title is fixed text, whichever source supplied the audio.
        txtAudioTitle.setText("Introduction");
    }


    /*
        Cleanup
     */
    public void onDestroy() {
        // Frees the player's resources when the fragment is destroyed. The reset to null makes the
        // timer task's null check skip a released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    public void onStop() {
        // Clears any drag flag, so the timer task updates again when onStart brings the page back.
        seeknow = false;
        if (timer != null) {
            // purge and cancel stop the progress task, and the reset to null lets onStart see that
            // no timer is running.
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btnPlayPause.setImageResource(R.drawable.play_button);
            }
        }

        try{
            // The empty catch absorbs the exception thrown when the receiver is not registered.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        catch (Exception ex){}
        super.onStop();
    }

    /**
     * Opens a social button's link with an ACTION_VIEW intent, letting the system choose the app.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);

        startActivity(launchBrowser);
    }


    /*
     * Data Reload Callback
     */
    public void DataReady() {
        // Rerunning setup registers a fresh receiver in place of this one and rebuilds the audio
        // player and the page.
        getActivity().unregisterReceiver(receiver);
        this.setup();
        // The action bar is restyled after setup, in the same order as in onActivityCreated.
        setupActionBar();
    }
}
