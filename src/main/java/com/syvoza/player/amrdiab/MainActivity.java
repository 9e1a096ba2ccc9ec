/*
 * Hosts the tabbed main screen and a mini player that mirrors playback run by MediaPlayerService.
 * Playback commands reach the service either by starting it or through package-prefixed
 * broadcasts. The service's broadcasts back (mini player update, progress update, play next, stop,
 * set adapter) are registered in onStart and unregistered in onStop. State is shared through
 * MediaPlayerService's static fields (isPlaying, isPlayList, isService, audioIndex, mediaPlayer)
 * and this class's static curSongIndex, currentQueue and song. The progress bar runs on a local
 * once-a-second ticker, which is resynced from the media player. The activity also counts launches
 * to show a rating dialog, loads ads, and finishes setting a ringtone after permission results.
 */
package com.syvoza.player.amrdiab;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements AdManager.AdMobFullscreenDelegate{
    private ProgressBar progressBar;
    /**
     * Track length in whole seconds: the player's millisecond duration divided by 1000. It is used
     * as the progress bar maximum, so a 215500 ms track gives 215.
     */
    private int duration;
    /**
     * Position in whole seconds. The ticker adds one each second, and resyncs from the player
     * overwrite it.
     */
    private int currentPosition;
    /**
     * Queue shown by the mini player. It is reloaded from StorageUtil as either the playlist or
     * the full song list, depending on MediaPlayerService.isPlayList.
     */
    public static ArrayList<Song> currentQueue;
    private ViewPager viewPager;
    /**
     * Song whose ringtone is being set. The permission and settings result callbacks read it once
     * the required access is granted.
     */
    public static Song song;
    private Button btnPlayMini,btnPlayNext,btnPlayPrev;

    /**
     * Index of the selected song in the current queue. A value of -1 means no song is selected,
     * which keeps the mini player hidden.
     */
    public static int curSongIndex = -1;

    @Override
    public void onBackPressed(){
        // Pops overlays such as the song-text fragment from addTextFragment before the activity
        // itself is allowed to finish.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else finish();
    }

    public ViewPager getViewPager(){return viewPager;}

    /**
     * Stores index i through StorageUtil on both paths, because neither intent carries the index.
     * If the service is not running, it is started (as a foreground service on Android O and
     * later). Otherwise a PlayNewAudio broadcast tells the running service to play. For example,
     * playAudio(4) with the service running stores 4 and then broadcasts.
     */
    public void playAudio(int i) {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        curSongIndex = i;
        ArrayList<Song> songs = new ArrayList<>();
        // The loaded list is used here only to give the mini player its title and its
        // next/previous bounds.
        if (MediaPlayerService.isPlayList) {
            songs = storage.loadPlayList();
        } else songs = storage.loadAudio();
        if (!MediaPlayerService.isService) {
            storage.storeAudioIndex(i);
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playerIntent);
            } else startService(playerIntent);
        } else {
            storage.storeAudioIndex(i);
            Intent broadcastIntent = new Intent(getPackageName() + ".PlayNewAudio");
            sendBroadcast(broadcastIntent);
        }
        // The shared flag and the pause icon are set right away, without waiting for the service
        // to report that playback has started.
        if (!MediaPlayerService.isPlaying) {
            MediaPlayerService.isPlaying = true;
            btnPlayMini.setBackground(getResources().getDrawable(R.drawable.pause));
        }
        showMiniPLayer(i,songs);
    }

    /**
     * Clears the shared flag and signals the service. The caller must stop the progress ticker
     * itself, as the mini play button does.
     */
    public void pauseAudio(){
        MediaPlayerService.isPlaying = false;
        Intent broadcastIntent = new Intent(getPackageName() + ".PauseAudio");
        sendBroadcast(broadcastIntent);
        btnPlayMini.setBackground(getResources().getDrawable(R.drawable.play));
    }
    public void addTextFragment(Song song){
        // Overlays the song text on contentMain and adds it to the back stack, so the back button
        // removes it before leaving the activity.
        SongTextFragment songTextFragment = SongTextFragment.newInstance(song);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.contentMain, songTextFragment)
                .addToBackStack(null)
                .commit();
    }

    public void resumeAudio(){
        // Mirrors pauseAudio. Here too the caller restarts the ticker, since this method only
        // updates the flag, the service and the icon.
        MediaPlayerService.isPlaying = true;
        Intent broadcastIntent = new Intent(getPackageName() + ".ResumeAudio");
        sendBroadcast(broadcastIntent);
        btnPlayMini.setBackground(getResources().getDrawable(R.drawable.pause));
    }

    private void registerStopServiceReceiver(){
        // Each receiver registered in onStart has a matching unregister in onStop. Unregistering a
        // receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".StopService");
        registerReceiver(stopServiceReceiver, intentFilter);
    }

    private BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Hiding also stops the ticker. Clearing the index keeps onPageSelected from showing
            // the mini player again.
            hideMiniPLayer();
            curSongIndex = -1;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Resyncs the bar from the live player when one exists. The ticker restarts only while
        // playing, so a paused bar stays still.
        if (MediaPlayerService.mediaPlayer !=null){
            duration = MediaPlayerService.mediaPlayer.getDuration()/1000;
            currentPosition = MediaPlayerService.mediaPlayer.getCurrentPosition()/1000;
            progressBar.setMax(duration);
            progressBar.setProgress(currentPosition);
            // A pause without a stop leaves the ticker running, so it is cancelled before posting.
            mProgressBarUpdateHandler.removeCallbacks(mUpdateProgressBar);
            if (MediaPlayerService.isPlaying) {
                mProgressBarUpdateHandler.postDelayed(mUpdateProgressBar, 0);
            }
        }
        // Takes the index from the service and reloads the queue, because both may have changed
        // while this activity was stopped and its receivers were unregistered.
        curSongIndex = MediaPlayerService.audioIndex;
        if (MediaPlayerService.isPlayList) currentQueue = new StorageUtil(this).loadPlayList();
        else currentQueue = new StorageUtil(this).loadAudio();
        if (curSongIndex == -1) hideMiniPLayer();
        else {
            // Page 3 is the settings tab, the fourth entry in tabsTitle. The mini player is kept
            // hidden there.
            if (viewPager.getCurrentItem()!=3) {
                btnPlayMini.setBackground(getResources().getDrawable(MediaPlayerService.isPlaying ? R.drawable.pause : R.drawable.play));
                showMiniPLayer(curSongIndex, currentQueue);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each of these five receivers is unregistered in onStop, so broadcasts only update this
        // screen while it is started.
        registerPlayNextReceiver();
        registerSetAdapterReceiver();
        registerStopServiceReceiver();
        registerMiniplayerUpdateReceiver();
        registerProgressBarUpdateReceiver();
    }
    private void registerMiniplayerUpdateReceiver(){
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".MiniPlayerUpdate");
        registerReceiver(miniPlayerUpdateReceiver, intentFilter);
    }

    private BroadcastReceiver progressBarUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels any pending tick before resyncing, so a second tick chain is not added on
            // top of a running one.
            mProgressBarUpdateHandler.removeCallbacks(mUpdateProgressBar);
            currentPosition = MediaPlayerService.mediaPlayer.getCurrentPosition()/1000;
            duration = MediaPlayerService.mediaPlayer.getDuration()/1000;
            progressBar.setMax(duration);
            progressBar.setProgress(currentPosition);
            if (MediaPlayerService.isPlaying) {
                mProgressBarUpdateHandler.postDelayed(mUpdateProgressBar, 0);
            }
        }
    };

    private BroadcastReceiver miniPlayerUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the resync done in onResume, apart from the progress bar. It runs whenever
            // the service reports a change of song or state.
            curSongIndex = MediaPlayerService.audioIndex;
            if (MediaPlayerService.isPlayList) currentQueue = new StorageUtil(MainActivity.this).loadPlayList();
            else currentQueue = new StorageUtil(MainActivity.this).loadAudio();
            if (curSongIndex == -1) hideMiniPLayer();
            else {
                if (viewPager.getCurrentItem()!=3) {
                    StorageUtil s = new StorageUtil(MainActivity.this);
                    btnPlayMini.setBackground(getResources().getDrawable(MediaPlayerService.isPlaying ? R.drawable.pause : R.drawable.play));
                    // Reloads the list from storage again for the mini player, separately from
                    // currentQueue loaded above.
                    showMiniPLayer(curSongIndex, MediaPlayerService.isPlayList ? s.loadPlayList() : s.loadAudio());
                }
            }
        }
    };

    private BroadcastReceiver setAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches the pager to page 1, the playlist tab.
            viewPager.setCurrentItem(1);
        }
    };

    private BroadcastReceiver playNextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Steps forward, wrapping from the last song to the first as the mini player's next does.
            if (curSongIndex == currentQueue.size()-1) curSongIndex = -1;
            // With 5 songs, index 4 becomes -1 and is then incremented to 0. This only updates the
            // mini player; it does not call playAudio.
            curSongIndex++;
            showMiniPLayer(curSongIndex,currentQueue);
        }
    };


    /**
     * Created on the main thread, so ticks run there and can touch the progress bar directly.
     */
    private Handler mProgressBarUpdateHandler = new Handler();
    /**
     * Each run adds one second and reposts itself after 1000 ms until removeCallbacks cancels it.
     * It never reads the player, so only a resync corrects any drift.
     */
    private Runnable mUpdateProgressBar = new Runnable() {
        public void run() {
            progressBar.setMax(duration);
            progressBar.setProgress(++currentPosition);
            mProgressBarUpdateHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The dialog holds two panes: rateDialog with the stars, and feedbackDialog, which replaces it
     * after a low rating.
     */
    public void showRateDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null, false);
        builder.setView(dialogview);
        final AlertDialog dialog = builder.create();

        Button btnLater = dialogview.findViewById(R.id.btnLater);
        Button btnSend = dialogview.findViewById(R.id.btnSend);
        final Button btnOk = dialogview.findViewById(R.id.btnOk);
        Button btnCancel = dialogview.findViewById(R.id.btnCancel);




        final RatingBar ratingBar = dialogview.findViewById(R.id.ratingBar);
        final LinearLayout feedbackDialog = dialogview.findViewById(R.id.feedbackDialog);
        final LinearLayout rateDialog = dialogview.findViewById(R.id.rateDialog);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.01f);
        ratingBar.setIsIndicator(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // With a step of 0.01, each user change is rounded up to a whole star. For
                // example, 3.2 becomes 4.
                if(fromUser) ratingBar.setRating((float) Math.ceil(rating));
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(MainActivity.this,R.string.rating_dialog_thank_you,Toast.LENGTH_SHORT).show();
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        btnCancel.setOnClickListener(listener);
        btnLater.setOnClickListener(listener);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Since ratings are whole stars, only 5 passes the check. It opens the store page
                // through the market scheme, and falls back to the web page when no app handles
                // that scheme.
                if (ratingBar.getRating()>4){
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", getPackageName()))));
                    } catch (ActivityNotFoundException exception) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
                else {
                    // Lower ratings fade the rate pane out over 100 ms. When the fade ends, it is
                    // swapped for the feedback pane.
                    AlphaAnimation animation = new AlphaAnimation(1,0);
                    animation.setDuration(100);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                           feedbackDialog.setVisibility(View.VISIBLE);
                           rateDialog.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rateDialog.startAnimation(animation);
                }
            }
        });
        dialog.show();
    }
    /**
     * Created lazily by getAdManager. This activity is both its context and its fullscreen
     * delegate.
     */
    private AdManager fullscreenManager;



    private AdManager getAdManager() {

        if (fullscreenManager==null){
            configureManager();
        }
        return fullscreenManager;
    }


    private void configureManager() {
        // getAdManager only calls this when the manager is null, so the reloadAd branch is reached
        // only when it is called directly on an existing manager.
        if (fullscreenManager == null){
            fullscreenManager = new AdManager(this,this);
        }
        else fullscreenManager.reloadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Stores the song list before any tab or the mini player loads it from storage.
        Utils.storeSongs(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The first getAdManager call creates the manager here, so later calls such as the mini
        // player click reuse it.
        getAdManager().completed();
        int[] tabsIcons = {
                R.drawable.music,
                R.drawable.list,
                R.drawable.heart,
                R.drawable.cogwheel
        };
        int[] tabsTitle = {
                R.string.tab_tracks,
                R.string.tab_playlist,
                R.string.tab_more_singers,
                R.string.tab_settings
        };

        final PlayerPagerAdapter adapter = new PlayerPagerAdapter(getSupportFragmentManager());

        LinearLayout miniplayer = findViewById(R.id.miniplayer);
        miniplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, FullPlayerActivity.class);
                startActivity(intent);
                getAdManager().showAdd();
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The count starts at 1 when absent and is saved incremented on every onCreate,
        // recreations included. The rating dialog therefore appears only on the third creation.
        int count = sharedPreferences.getInt("count", 1);
        if (count == 3) {
            showRateDialog();
        }
        sharedPreferences.edit().putInt("count",count+1).apply();
        progressBar = findViewById(R.id.progressBar);
        // Tints only the progress drawable with the app's progress colour.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressBarColor), PorterDuff.Mode.SRC_IN);

        btnPlayMini = findViewById(R.id.btnPlayMini);
        btnPlayNext = findViewById(R.id.btnNext);
        btnPlayPrev = findViewById(R.id.btnPrev);

        viewPager = findViewById(R.id.view_pager);
        // Keeps up to four pages off screen, so tab fragments are not destroyed when the user
        // switches between them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the mini player on page 3 and brings it back on other pages only while a
                // song is selected, resyncing the ticker that hiding stopped.
                if (position==3 && findViewById(R.id.miniplayer).getVisibility()==View.VISIBLE) hideMiniPLayer();
                else if (position!=3 && curSongIndex != -1 && findViewById(R.id.miniplayer).getVisibility()==View.GONE) {
                    showMiniPLayer(curSongIndex,currentQueue);
                    sendBroadcast(new Intent(getPackageName() + ".ProgressBarUpdate"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Forces left-to-right order, so in right-to-left locales the tabs keep the same order as
        // the icon and title arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tabLayout.setupWithViewPager(viewPager);
        // Icons and titles are indexed by tab position, which assumes the adapter provides no more
        // pages than the four entries in each array.
        for (int i =0;i<tabLayout.getTabCount();i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tabsIcons[i]);
            tab.setText(tabsTitle[i]);
        }

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    private void registerPlayNextReceiver(){
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".PlayNextAudio");
        registerReceiver(playNextReceiver, intentFilter);
    }


    private void registerSetAdapterReceiver(){
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".SetAdapter");
        registerReceiver(setAdapterReceiver, intentFilter);
    }

    private void registerProgressBarUpdateReceiver(){
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".ProgressBarUpdate");
        registerReceiver(progressBarUpdateReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from the write-settings screen. Request code 1 (from onRequestPermissionsResult)
        // sets the ringtone flag to true; any other code sets it to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(this);
            if (settingsCanWrite) {
                Utils.setRingtone(this, song, requestCode==1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1 passes true and any other request passes false. Both need the first permission
        // granted and, on Android M and later, write-settings access. Without that access, the
        // settings screen opens with the same code and onActivityResult finishes the job.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    } else
                        Utils.setRingtone(this, song, true);
                } else Utils.setRingtone(this, song, true);
            } else
                Toast.makeText(this, "Необходимо предоставить разрешение приложению на доступ к памяти устройства", Toast.LENGTH_SHORT).show();
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 2);
                    } else
                        Utils.setRingtone(this, song, false);
                } else Utils.setRingtone(this, song, false);
            } else
                Toast.makeText(this, "Необходимо предоставить разрешение приложению на доступ к памяти устройства", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void ADLoaded() {

    }

    @Override
    public void ADIsClosed() {

    }

    public void hideMiniPLayer(){
        // Stopping the ticker here keeps the bar from advancing while hidden. onPageSelected sends
        // a ProgressBarUpdate when the player is shown again.
        findViewById(R.id.miniplayer).setVisibility(View.GONE);
        mProgressBarUpdateHandler.removeCallbacks(mUpdateProgressBar);
    }
    /**
     * Rebinds all three buttons on each call, capturing audioList. Next and previous wrap using
     * that list's size, but start from the shared curSongIndex.
     */
    public void showMiniPLayer(final int index, final ArrayList<Song> audioList){
        try{
            LinearLayout miniplayer = findViewById(R.id.miniplayer);
            miniplayer.setVisibility(View.VISIBLE);
            TextView tvSong = findViewById(R.id.tvSong);
            tvSong.setText(audioList.get(index).getTitle());

            btnPlayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (curSongIndex == audioList.size()-1) curSongIndex = -1;
                    playAudio(++curSongIndex);
                }
            });

            btnPlayPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With 5 songs, previous at index 0 sets 5 and then plays 4.
                    if (curSongIndex == 0) curSongIndex = audioList.size();
                    playAudio(--curSongIndex);
                }
            });

            btnPlayMini.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles according to the shared isPlaying flag and starts or stops the local
                    // ticker to match.
                    if (MediaPlayerService.isPlaying){
                        pauseAudio();
                        mProgressBarUpdateHandler.removeCallbacks(mUpdateProgressBar);
                    }
                    else {
                        resumeAudio();
                        mProgressBarUpdateHandler.postDelayed(mUpdateProgressBar, 0);
                    }
                }
            });
        }catch (Exception e){
            // an invalid index or missing queue leaves the mini player as it is
        }
    }

    @Override
    protected void onStop() {
        // Unregisters the five receivers added in onStart and stops the ticker. Any updates missed
        // while stopped are picked up again in onResume.
        super.onStop();

        unregisterReceiver(playNextReceiver);
        unregisterReceiver(miniPlayerUpdateReceiver);
        unregisterReceiver(setAdapterReceiver);
        unregisterReceiver(stopServiceReceiver);
        unregisterReceiver(progressBarUpdateReceiver);
        mProgressBarUpdateHandler.removeCallbacks(mUpdateProgressBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
