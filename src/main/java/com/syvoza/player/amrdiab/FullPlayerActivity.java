/*
 * Runs a full-screen player that shows and drives playback kept in MediaPlayerService's static
 * fields (audioIndex, isPlaying, isRepeat, isPlayList, mediaPlayer). User actions become
 * package-prefixed broadcasts (.PlayNewAudio, .PauseAudio, .ResumeAudio), and incoming broadcasts
 * (.PlayNextAudio, .SeekbarUpdate, .PauseFullPlayer, .ResumeFullPlayer, .StopService, audio
 * becoming noisy) redraw the title, play button and seek bar. The seek bar counts whole seconds
 * through a Handler runnable that adds one each second while playing. Receivers are registered in
 * onCreate and unregistered in onDestroy, and onResume rebuilds the queue and index from storage
 * each time the screen returns.
 */
package com.syvoza.player.amrdiab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FullPlayerActivity extends AppCompatActivity implements AdManager.AdMobFullscreenDelegate{

    /**
     * curSongIndex of -1 means no track is loaded; currentPosition and duration are whole seconds,
     * matching the seek bar's units.
     */
    private int curSongIndex = -1, currentPosition, duration;
    /**
     * Must contain curSongIndex, because updateScreen reads audioList.get(index) with no bounds
     * check.
     */
    private ArrayList<Song> currentQueue;

    private ImageView btnNext, btnPlay, btnPrev, btnRepeat;
    private TextView remained, passed;
    private SeekBar seekBar;

    private AdManager fullscreenManager;

    /**
     * Closes this screen when the .StopService broadcast arrives.
     */
    private BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Runs when a track starts. It takes the index from the service, restarts the counter at 0 and
     * reads the new length. Callbacks are removed before reposting so that only one ticking
     * runnable is ever queued; two would advance the bar two seconds per second.
     */
    private BroadcastReceiver seekbarUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            curSongIndex = MediaPlayerService.audioIndex;
            updateScreen(curSongIndex, currentQueue);

            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);

            currentPosition = 0;
            // Integer division drops the milliseconds, so a length of 215,400 ms gives a maximum
            // of 215.
            duration = MediaPlayerService.mediaPlayer.getDuration() / 1000;
            seekBar.setMax(duration);
            seekBar.setProgress(currentPosition);
            if (MediaPlayerService.isPlaying)
                mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);


        }
    };

    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * Estimates position by counting ticks instead of asking the player, so every path that stops
     * playback must also remove this callback.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {            //This method runs in the same thread as the UI.

            //Update the seekbar

            seekBar.setMax(duration);
            // Max is set again on each tick because onProgressChanged may have changed duration
            // since the last tick.
            seekBar.setProgress(++currentPosition);

            //Again, schedule the seekbar update to run after 1000ms.
            mSeekbarUpdateHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Pauses when audio output becomes noisy, for example when headphones are unplugged. It acts
     * only if something is playing, clears the shared flag, asks for a pause and stops the
     * counter.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            if (MediaPlayerService.isPlaying) {
                MediaPlayerService.isPlaying = false;
                sendBroadcast(new Intent(getPackageName() + ".PauseAudio"));
                btnPlay.setBackground(getResources().getDrawable(R.drawable.play_full));
                mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            }
        }
    };

    /**
     * Follows the service to the next track by advancing the local index by one, without wrapping,
     * and resetting the counted seconds.
     */
    private BroadcastReceiver playNextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentPosition = 0;
            curSongIndex++;

            updateScreen(curSongIndex, currentQueue);
        }
    };

    /**
     * Pause requested from outside this screen: stop counting and redraw using the current index.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            updateScreen(curSongIndex, currentQueue);
        }
    };

    /**
     * Resume from outside: a delay of 0 makes the first tick run on the next pass of the main
     * loop.
     */
    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
            updateScreen(curSongIndex, currentQueue);
        }
    };

    /**
     * Makes this queue and index current, hands them to playback through storage and a broadcast,
     * then redraws.
     */
    public void playAudio(int index, ArrayList<Song> audioList) {
        currentQueue = audioList;
        curSongIndex = index;

        // Queue and index are written to storage before .PlayNewAudio is sent, so whatever handles
        // that broadcast can load them: the queue goes to the list that isPlayList makes it read.
        StorageUtil storage = new StorageUtil(getApplicationContext());
        if (MediaPlayerService.isPlayList) storage.storePlayList(audioList);
        else storage.storeAudio(audioList);
        storage.storeAudioIndex(index);

        Intent broadcastIntent = new Intent(getPackageName() + ".PlayNewAudio");
        sendBroadcast(broadcastIntent);

        // The icon changes only when it was showing the play state, and the shared flag is set
        // before the screen reads it.
        if (!MediaPlayerService.isPlaying) {
            MediaPlayerService.isPlaying = true;
            btnPlay.setBackground(getResources().getDrawable(R.drawable.pause_full));
        }

        updateScreen(index, audioList);
    }

    /**
     * Sets only the flag, the broadcast and the icon; callers are responsible for stopping the
     * seek bar counter.
     */
    public void pauseAudio() {
        MediaPlayerService.isPlaying = false;
        sendBroadcast(new Intent(getPackageName() + ".PauseAudio"));
        btnPlay.setBackground(getResources().getDrawable(R.drawable.play_full));

    }

    public void resumeAudio() {
        MediaPlayerService.isPlaying = true;
        sendBroadcast(new Intent(getPackageName() + ".ResumeAudio"));
        btnPlay.setBackground(getResources().getDrawable(R.drawable.pause_full));
    }


    //ActivityLifecycle methods

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * Rebuilds all state from the service and storage, because tracks may have changed while the
     * screen was hidden and its counter was stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        curSongIndex = MediaPlayerService.audioIndex;
        if (MediaPlayerService.isPlayList)
            currentQueue = new StorageUtil(FullPlayerActivity.this).loadPlayList();
        else
            currentQueue = new StorageUtil(FullPlayerActivity.this).loadAudio();

        if (curSongIndex != -1) {
            btnPlay.setBackground((MediaPlayerService.isPlaying) ? getResources().getDrawable(R.drawable.pause_full) : getResources().getDrawable(R.drawable.play_full));
            updateScreen(curSongIndex, currentQueue);


            // Real player values, in seconds, replace the tick estimate each time the screen
            // returns.
            duration = MediaPlayerService.mediaPlayer.getDuration() / 1000;
            currentPosition = MediaPlayerService.mediaPlayer.getCurrentPosition() / 1000;

            seekBar.setMax(duration);
            seekBar.setProgress(currentPosition);

            if (MediaPlayerService.isPlaying)
                mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);


            // These labels take milliseconds, so a 200,000 ms track at 50,000 ms shows 150,000 ms
            // remaining and 50,000 ms passed.
            remained.setText(Utils.parseDuration(MediaPlayerService.mediaPlayer.getDuration() - MediaPlayerService.mediaPlayer.getCurrentPosition()));
            passed.setText(Utils.parseDuration(MediaPlayerService.mediaPlayer.getCurrentPosition()));



        }else {
            // An index of -1 means nothing is loaded, so there is nothing to show.
            finish();
        }

        // The repeat button's colour is reapplied from the shared flag, which may have been
        // changed elsewhere.
        if (!MediaPlayerService.isRepeat)
            Utils.changeViewColor(FullPlayerActivity.this, findViewById(R.id.btnRepeat), R.drawable.repeat_full, R.color.uncheckedPlayerButtonsColor);
        else{
            Utils.changeViewColor(FullPlayerActivity.this, findViewById(R.id.btnRepeat), R.drawable.repeat_full, R.color.checkedPlayerButtonsColor);
        }

    }

    private void registerSeekbarUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".SeekbarUpdate");
        registerReceiver(seekbarUpdateReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_player);

        // Creates the ad manager early through the lazy getter.
        getAdManager().completed();

        remained = findViewById(R.id.remained);
        passed = findViewById(R.id.passed);
        seekBar = findViewById(R.id.seekBar);
        ImageView btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);
        btnPlay = findViewById(R.id.btnPlay);
        btnPrev = findViewById(R.id.btnPrev);
        btnRepeat = findViewById(R.id.btnRepeat);

        // Side padding of 8 dp converted to pixels: a density of 2.0 gives 16 px.
        seekBar.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbarColor), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbarColor), PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, including each timer tick, reads the player's real
                // position for the text labels. The labels follow the player while the bar follows
                // the tick count.
                currentPosition = MediaPlayerService.mediaPlayer.getCurrentPosition() / 1000;
                duration = MediaPlayerService.mediaPlayer.getDuration() / 1000;

                // Seconds are turned back into milliseconds, so the labels lose the sub-second
                // part; 215 s and 30 s give 185,000 ms remaining.
                remained.setText(Utils.parseDuration(duration * 1000 - currentPosition * 1000));
                passed.setText(Utils.parseDuration(currentPosition * 1000));

                // Only drags by the user seek the player. Progress is in seconds, so it is
                // multiplied by 1000.
                if (MediaPlayerService.mediaPlayer != null && fromUser) {
                    MediaPlayerService.mediaPlayer.seekTo(progress * 1000);
                    // The tick counter carries on from the position the user dragged to.
                    currentPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Toggles the shared repeat flag, and the colour mirrors the new value.
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaPlayerService.isRepeat) {
                    MediaPlayerService.isRepeat = false;
                    Utils.changeViewColor(FullPlayerActivity.this, btnRepeat, R.drawable.repeat_full, R.color.uncheckedPlayerButtonsColor);
                }else {
                    MediaPlayerService.isRepeat = true;
                    Utils.changeViewColor(FullPlayerActivity.this, btnRepeat, R.drawable.repeat_full, R.color.checkedPlayerButtonsColor);
                }
            }
        });

        // Registered here and unregistered in onDestroy, so the receivers keep running while the
        // activity is stopped in the background.
        registerBecomingNoisyReceiver();
        registerPlayNextReceiver();
        registerStopServiceReceiver();
        registerSeekbarUpdateReceiver();
        registerPauseReceiver();
        registerResumeReceiver();


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first, then asks the manager to show its full-screen ad.
                finish();
                getAdManager().showAdd();


            }
        });

        // Loads the banner ad with a default request.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    private void registerPlayNextReceiver() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".PlayNextAudio");
        registerReceiver(playNextReceiver, intentFilter);
    }

    private void registerStopServiceReceiver() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".StopService");
        registerReceiver(stopServiceReceiver, intentFilter);
    }

    private void registerResumeReceiver() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".ResumeFullPlayer");
        registerReceiver(resumeReceiver, intentFilter);
    }

    private void registerPauseReceiver() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".PauseFullPlayer");
        registerReceiver(pauseReceiver, intentFilter);
    }


    //Ads
    private AdManager getAdManager(){
        // Creates the manager on first use; later calls return the same instance.
        if (fullscreenManager == null)
            configureManager();
        return fullscreenManager;
    }

    /**
     * When no manager exists, builds one with this activity as the delegate for its callbacks;
     * otherwise asks the existing one to reload.
     */
    private void configureManager(){
        if (fullscreenManager == null)
            fullscreenManager = new AdManager(this, FullPlayerActivity.this);
        else fullscreenManager.reloadAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Shows the full-screen ad after the default back handling has begun finishing the
        // activity.
        getAdManager().showAdd();
    }

    /**
     * Shows the title and artist at index, then rebinds the next, previous and play buttons. Each
     * call replaces the earlier listeners, so the buttons always act on the audioList passed last.
     */
    public void updateScreen(int index, final ArrayList<Song> audioList) {

        TextView tvSong = findViewById(R.id.tvSong);
        TextView tvArtist = findViewById(R.id.tvArtist);

        tvSong.setText(audioList.get(index).getTitle());
        tvArtist.setText(audioList.get(index).getArtist());


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps past the end: with 5 songs and index 4, the index becomes -1 and the
                // pre-increment plays index 0.
                if (curSongIndex == audioList.size() - 1)
                    curSongIndex = -1;

                playAudio(++curSongIndex, audioList);
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps before the start: with 5 songs and index 0, the index becomes 5 and the
                // pre-decrement plays index 4.
                if (curSongIndex == 0)
                    curSongIndex = audioList.size();

                playAudio(--curSongIndex, audioList);
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaPlayerService.audioIndex != -1) { //Make sure there is audio to pause or resume
                    if (MediaPlayerService.isPlaying) {
                        pauseAudio();
                        // Pausing stops the counter, and resuming restarts it at once, which keeps
                        // a single runnable queued.
                        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                    } else {
                        resumeAudio();
                        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
                    }
                }
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while hidden; onResume restarts from the player's real position.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the six registrations made in onCreate.
        unregisterReceiver(playNextReceiver);
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(stopServiceReceiver);
        unregisterReceiver(seekbarUpdateReceiver);
        unregisterReceiver(pauseReceiver);
        unregisterReceiver(resumeReceiver);
    }


    /**
     * Ad delegate callbacks; this screen takes no action on load or close.
     */
    @Override
    public void ADLoaded() {

    }

    @Override
    public void ADIsClosed() {

    }
}
