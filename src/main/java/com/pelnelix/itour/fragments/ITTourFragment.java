/*
 * Plays the audio tracks of a tour waypoint and shows a row of link buttons built from the data
 * manager's info array. onActivityCreated runs setup, which binds the activity's views, picks the
 * main waypoint (or the one with ID "0") and calls updateAudioContents. That method builds a
 * MediaPlayer from a raw resource or, failing that, from an APK expansion zip file. Once prepared,
 * a Timer ticks every 100 ms and pushes position and time text to the UI thread, while the seeknow
 * and wasPlaying flags pause and resume playback around seek bar drags. A receiver for the package
 * name plus "DataReady" reruns setup through DataReady; onStop cancels the timer, pauses playback
 * and unregisters the receiver, and onStart undoes this.
 */
package com.pelnelix.itour.fragments;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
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
import com.pelnelix.itour.broadcastreceivers.DataReadyBroadcastReceiver;
import com.pelnelix.itour.broadcastreceivers.DataReadyCallback;
import com.pelnelix.itour.data.ITWayPoint;
import com.pelnelix.itour.managers.ITDataManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ITTourFragment extends Fragment implements DataReadyCallback
{
    RelativeLayout container;
    RelativeLayout relativeLayout;
    TextView txtTimer;
    TextView txtAudioTitle;
    LinearLayout linearLayout;
    
    ImageView imgSplash;
    ImageButton btnPlayPause,btnTwitter,btnFacebook,btnYoutube,btnFlickr,btnWebsite;
    ITWayPoint waypoint;
    SeekBar seekbar;
    /**
     * True while the user drags the seek bar, so timer ticks do not overwrite the thumb position;
     * onStopTrackingTouch and onStop set it back to false.
     */
    boolean seeknow=false;
    /**
     * Created in onPrepared and set to null whenever it is cancelled; onStart treats null as "no
     * ticks scheduled" when deciding whether to restart updates.
     */
    Timer timer;
    /**
     * Kept so onStart can call it directly to re-enable the controls and schedule a new timer
     * without preparing the player again.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer mediaPlayer;
    /**
     * Index into waypoint.getAudios(); setup resets it to 0, and updateAudioContents reads the
     * track at this index.
     */
    int currentAudio=0;
    LinearLayout socialContainer;
    
    /**
     * Set to null in onStop after unregistering, which tells onStart to register a new one.
     */
    DataReadyBroadcastReceiver receiver;
    @Override
    public void onStart()
    {
        super.onStart();
        // Back after onStop: the receiver listens again, and a prepared player's timer restarts.
        if(receiver==null)
        {
            receiver=new DataReadyBroadcastReceiver(this);
            getActivity().registerReceiver(receiver, new IntentFilter(getActivity().getPackageName()+"DataReady"));
        }
        // An enabled play button means onPrepared already ran for this player, and a null timer
        // means onStop cancelled the updates, so only then are they restarted.
        if(mediaPlayer!=null && timer==null && btnPlayPause.isEnabled())
        {
            preparedListener.onPrepared(mediaPlayer);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setup();
        setupActionBar();
    }
    public void setup()
    {
        // DataReady() runs setup() again when the data broadcast arrives, and each run registers a
        // new receiver in place of the last.
        receiver=new DataReadyBroadcastReceiver(this);
        getActivity().registerReceiver(receiver, new IntentFilter(getActivity().getPackageName()+"DataReady"));
        // When the data manager has no main waypoint, the waypoint with ID "0" is used; if that is
        // also null, the player layout is hidden below.
        waypoint=ITDataManager.sharedDataManager(getActivity()).wayPointMain();
        if(waypoint==null)
        {
            waypoint=ITDataManager.sharedDataManager(getActivity()).wayPointWithID("0");
        }
        container=(RelativeLayout)getActivity().findViewById(R.id.container);
        relativeLayout=(RelativeLayout)getActivity().findViewById(R.id.relativeLayout);
        txtTimer=((TextView)getActivity().findViewById(R.id.txtTimer));
        imgSplash=((ImageView)getActivity().findViewById(R.id.imgSplash));
        txtTimer.setTextColor(getResources().getColor(R.color.text_color));
        txtAudioTitle=((TextView)getActivity().findViewById(R.id.txtAudioTitle));
        txtAudioTitle.setTextColor(getResources().getColor(R.color.text_color));
        imgSplash.setImageResource(PIResourceUtils.getDrawableResId("splashimg", getActivity()));
        seekbar=((SeekBar)getActivity().findViewById(R.id.seekBar));
        btnPlayPause=((ImageButton)getActivity().findViewById(R.id.btnPlayPause));
        btnPlayPause.setOnClickListener(playPauseClickListener);
        // The controls stay disabled until the prepared listener enables them.
        btnPlayPause.setEnabled(false);
        seekbar.setEnabled(false);
        currentAudio=0;
        // updateAudioContents reads waypoint.getAudios(), so it is only called with a waypoint;
        // without one the whole player layout is hidden.
        if(waypoint!=null)
        {
            updateAudioContents();
            relativeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            relativeLayout.setVisibility(View.GONE);
        }
        
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {   
        if (container == null)
        {
            // Currently in a layout without a container, so no
            // reason to create our view.
            return null;
        }
        LinearLayout theView=(LinearLayout)inflater.inflate(R.layout.tour_layout,container,false);
        
        socialContainer=(LinearLayout)theView.findViewById(R.id.socialContainer);
        
        // Weight sum equals the number of entries and each button below has width 0 and weight 1,
        // so the buttons split the row evenly; with 4 entries each takes a quarter.
        socialContainer.setWeightSum(ITDataManager.sharedDataManager(getActivity()).info.length());
        for(int im=0;im<ITDataManager.sharedDataManager(getActivity()).info.length();im++)
        {
            try
            {
                // An entry without "Icon" throws before addView and gets no button; its "Url" is
                // read only when the button is clicked.
                final JSONObject obj=ITDataManager.sharedDataManager(getActivity()).info.getJSONObject(im);
                final ImageButton btn=new ImageButton(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                int imgId=PIResourceUtils.getDrawableResId(obj.getString("Icon"),getActivity());
                params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                params.weight=1.0f;
                btn.setLayoutParams(params);
                btn.setImageResource(imgId);
                btn.setBackgroundResource(android.R.color.transparent);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // A missing "Url" is printed as a stack trace and nothing opens.
                            goToUrl(obj.getString("Url"));
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                socialContainer.addView(btn);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        return theView;
    }
    public void setupActionBar()
    {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.title);
        // The subtitle is set only when the string resource is non-empty; otherwise the action
        // bar's subtitle is left untouched.
        if(!getResources().getString(R.string.subtitle).isEmpty())
        {
            actionBar.setSubtitle(R.string.subtitle);
        }
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar_background));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return getActivity().getActionBar().getThemedContext();
        }
        else
        {
            return getActivity();
        }
    }
    public void updateAudioContents()
    {
        // Stops and releases the previous track, ends its timer and resets the controls before
        // the player is replaced.
        if(mediaPlayer!=null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
            if(timer!=null)
            {
                timer.cancel();
                timer=null;
            }
            btnPlayPause.setEnabled(false);
            seekbar.setEnabled(false);
            seekbar.setProgress(0);
            btnPlayPause.setImageResource(R.drawable.play_button);
            wasPlaying=false;
        }
        
        // The track name is looked up as a raw resource; a positive id is taken as found and
        // MediaPlayer.create builds the player from it.
        int resID=PIResourceUtils.getRawResId(waypoint.getAudios().get(currentAudio), getActivity());
        if(resID>0)
        {
            mediaPlayer=MediaPlayer.create(getActivity(), resID);
        }
        AssetFileDescriptor asd;
        try
        {
            // Fall back to the APK expansion file when the audio is not bundled as a raw resource
            if(mediaPlayer==null)
            {
                // The expansion entry name is the track name plus ".mp3".
                String filename=waypoint.getAudios().get(currentAudio)+".mp3";
                // The main expansion file's version is parsed from the appversion string resource;
                // the patch version is passed as 0.
                ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getActivity(), Integer.parseInt(getResources().getString(R.string.appversion)), 0);
                asd=expansionFile==null ? null : expansionFile.getAssetFileDescriptor(filename);
                if(asd==null)
                {
                    // Thrown so a missing expansion file or entry is handled by the IOException
                    // catch below, leaving mediaPlayer null.
                    throw new FileNotFoundException(filename);
                }
                mediaPlayer=new MediaPlayer();
                mediaPlayer.setDataSource(asd.getFileDescriptor(), asd.getStartOffset(), asd.getLength());
                asd.close();
            }
        }
        catch(IllegalArgumentException e1)
        {
            e1.printStackTrace();
        }
        catch(SecurityException e1)
        {
            e1.printStackTrace();
        }
        catch(IllegalStateException e1)
        {
            e1.printStackTrace();
        }
        catch(IOException e1)
        {
            e1.printStackTrace();
        }
        // A track that can't be read leaves no player, and its controls stay disabled.
        if(mediaPlayer!=null)
        {
            try
            {
                // Prepare failures are only printed; the listeners below are still attached.
                mediaPlayer.prepare();
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            // At the end of a track the player and seek bar rewind to the start and the button
            // shows play again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    seekbar.setProgress(0);
                    mediaPlayer.seekTo(0);
                    btnPlayPause.setImageResource(R.drawable.play_button);
                    wasPlaying=false;
                }
            });
            mediaPlayer.setOnPreparedListener(preparedListener=new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    btnPlayPause.setEnabled(true);
                    seekbar.setEnabled(true);
                    // A fresh Timer for each prepare; onStop and updateAudioContents cancel it and
                    // set the field to null.
                    timer=new Timer();

                    TimerTask timerTask=new TimerTask() {  
                        @Override
                        public void run()
                        {
                            // Ticks run on the timer thread and can fire after the fragment is
                            // detached, so a null activity skips the update; view changes are
                            // posted to the UI thread.
                            if(getActivity()!=null)getActivity().runOnUiThread(new Runnable()
                            {
                            
                                @Override
                                public void run()
                                {
                                    // Skips updates during a drag and after onDestroy has released
                                    // the player.
                                    if(!seeknow && mediaPlayer!=null)
                                    {
                                        int pos=mediaPlayer.getCurrentPosition();
                                        int dur=mediaPlayer.getDuration();
                                        // Example: pos=95000 and dur=200000 give ratio 0.475 (progress
                                        // 47). They also give 1 minute and 35 seconds out of 3 minutes
                                        // and 20 seconds, shown as "01:35/03:20"; seconds are whole,
                                        // so 59600 ms shows "00:59".
                                        float ratio=pos/(float)dur;
                                        int posMinutes=pos/60000;
                                    
                                        int durMinutes=dur/60000;
                                    
                                        seekbar.setProgress((int)(ratio*100));
                                        txtTimer.setText(String.format("%02d:%02d/%02d:%02d", posMinutes,pos/1000%60,durMinutes,dur/1000%60));
                                    }
                                }
                            });
                        }
                    };
                    // First tick after 100 ms, then every 100 ms until the timer is cancelled.
                    timer.scheduleAtFixedRate(timerTask, 100, 100);
                }
            });
        }

        // Installed even when no player was built; the seek bar then stays disabled and cannot be
        // dragged.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                seeknow=false;
                // Progress is 0..100, scaled to milliseconds; progress 50 of a 200000 ms track
                // seeks to 100000. Playback resumes only when it was running at drag start.
                mediaPlayer.seekTo((int)((seekBar.getProgress()/100.0f)*mediaPlayer.getDuration()));
                if(wasPlaying)
                {
                    mediaPlayer.start();
                }
                // Cleared so a later completion or drag starts from a known state.
                wasPlaying=false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Playback pauses for the length of the drag so the audio does not run while the
                // thumb moves; wasPlaying records whether to resume at the end.
                seeknow=true;
                if(mediaPlayer.isPlaying())
                {
                    wasPlaying=true;
                    mediaPlayer.pause();
                }
                else
                {
                    wasPlaying=false;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {}
        });
        
        // Digits are removed, "audio_" dropped, "_period" becomes ".", "_apos" becomes "'s" and
        // underscores become spaces before capitalizeString; for example "audio_1" reduces to an
        // empty string.
        String audioTitle=ITDataManager.capitalizeString(waypoint.getAudios().get(currentAudio).replaceAll("[0-9]", "").replace("audio_", "").replace("_period", ".").replace("_apos", "'s").replace("_", " "));
        // Titles of two characters or fewer, such as the empty result of "audio_1", show
        // "Introduction" instead.
        if(audioTitle.length()>2)
        {
            txtAudioTitle.setText(audioTitle);
        }
        else
        {
            txtAudioTitle.setText("Introduction");
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases the player and drops the reference so later callbacks see no player.
        if(mediaPlayer!=null)
        {
            // Stop is called only while playing; release follows in either case.
            if(mediaPlayer.isPlaying())mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        // Reset so timer ticks are not left suppressed if the fragment stops in the middle of a
        // drag.
        seeknow=false;
        if(timer!=null)
        {
            // Cancelling and nulling the timer lets onStart detect that updates need restarting.
            timer.purge();
            timer.cancel();
            timer=null;
        }
        if(mediaPlayer!=null && mediaPlayer.isPlaying())
        {
            // The play icon is shown so the button matches the paused state when the fragment
            // returns.
            mediaPlayer.pause();
            btnPlayPause.setImageResource(R.drawable.play_button);
        }
        try
        {
            // Unregistering a receiver that is not registered throws, and the exception is
            // swallowed here; setting receiver to null makes onStart register a new one.
            getActivity().unregisterReceiver(receiver);
            receiver=null;
        }
        catch(Exception e)
        {
            
        }
        super.onStop();
    }

    /**
     * True while a drag has paused a playing track; cleared on completion, on track change and at
     * the end of each drag.
     */
    boolean wasPlaying;
    /**
     * Toggles on the player's current state, and the icon shows the action the next tap performs:
     * pause while playing, play while paused.
     */
    View.OnClickListener playPauseClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if(mediaPlayer!=null)
            {
                if(mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    btnPlayPause.setImageResource(R.drawable.play_button);
                }
                else
                {
                    mediaPlayer.start();
                    btnPlayPause.setImageResource(R.drawable.pause_button);
                }
            }
        }
    };
    
    /**
     * Opens the URL through an ACTION_VIEW intent, leaving the choice of app to the system.
     */
    private void goToUrl ( String url )
    {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    @Override
    public void DataReady() {
        // setup registers a fresh receiver in place of this one.
        getActivity().unregisterReceiver(receiver);
        // Rereads the waypoint and rebuilds the player from the first track, releasing any
        // previous player through updateAudioContents.
        setup();
        setupActionBar();
    }
}
