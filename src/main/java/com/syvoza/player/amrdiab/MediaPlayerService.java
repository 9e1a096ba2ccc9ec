package com.syvoza.player.amrdiab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays bundled raw-resource tracks through one static MediaPlayer that other classes read
 * directly. The static flags carry player state across components. Screens are kept in sync
 * through broadcasts whose actions are prefixed with the package name.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * notification ID
     */
    private static final int NOTIFICATION_ID = 101;

    /**
     * media player
     */
    public static MediaPlayer mediaPlayer;

    /**
     * is playing
     */
    public static boolean isPlaying;

    /**
     * is playlist
     */
    public static boolean isPlayList;

    /**
     * is repeat
     */
    public static boolean isRepeat;

    /**
     * is shuffle
     */
    public static boolean isShuffle;

    /**
     * is service
     */
    public static boolean isService;

    /**
     * media file number
     */
    private int mediaFile;

    /**
     * Used to pause/resume MediaPlayer
     */
    private int resumePosition;

    /**
     * audiomanager
     */
    private AudioManager audioManager;

    /**
     * dont resume
     */
    private boolean dontResume = false;

    /**
     * audio list
     */
    private ArrayList<Song> audioList;

    /**
     * active audio
     */
    private Song activeAudio;

    /**
     * audio index
     */
    public static int audioIndex = -1;

    /**
     * IBinder interface
     */
    private final IBinder iBinder = new LocalBinder();

    /**
     * phone listener
     */
    private PhoneStateListener phoneStateListener;

    /**
     * telephony manager
     */
    private TelephonyManager telephonyManager;

    /**
     * LocalBinder / Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Hands bound clients this same instance, so they call its public methods directly.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * onBind
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /** Receiver for NewAudio and PlayList */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent newAudioIntent;

            //request audio focus
            requestAudioFocus();

            //Get the new media index from SharedPreferences
            audioIndex = new StorageUtil(getApplicationContext()).loadAudioIndex();

            //Get the arraylist
            if (isPlayList) {
                // isPlayList picks both the stored list and the action the screens listen on, so
                // the two must stay paired.
                audioList = new StorageUtil(getApplicationContext()).loadPlayList();
                newAudioIntent = new Intent(getPackageName() + ".NewPlayListReceiver");
            } else {
                audioList = new StorageUtil(getApplicationContext()).loadAudio();
                newAudioIntent = new Intent(getPackageName() + ".NewAudioReceiver");
            }

            //send intent
            sendBroadcast(newAudioIntent);

            // -1 means no track is selected; any index at or past the list size is treated the
            // same way.
            if (audioIndex != -1 && audioIndex < audioList.size()) {
                //index is in a valid range
                activeAudio = audioList.get(audioIndex);
            } else {
                // From API 26 this only leaves the foreground state; earlier versions stop the
                // service instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf();
                }
                audioIndex = -1;
            }

            //stop media...
            stopMedia();
            mediaPlayer.reset();

            // stopMedia just cleared isPlaying, so this notification shows the play icon.
            // onPrepared calls playMedia, which rebuilds it with the pause icon.
            initMediaPlayer();
            buildNotification();
            // Set after the notification is built so receivers see playback as active while the
            // track prepares.
            isPlaying = true;
        }
    };

    /** RECEIVER for Audio and PlayList */
    private BroadcastReceiver pauseAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isPlaying = false;

            //Get the new media index from SharedPreferences
            audioIndex = new StorageUtil(getApplicationContext()).loadAudioIndex();
            // Relies on audioList already being loaded by onStartCommand or playNewAudio.
            if (audioIndex != -1 && audioIndex < audioList.size()) {
                //index is in a valid range
                activeAudio = audioList.get(audioIndex);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf();
                }
                audioIndex = -1;
            }

            //pause mediaplayer...
            pauseMedia();
            if (isPlayList) {
                sendBroadcast(new Intent(getPackageName() + ".PlayListPauseReceiver"));
            } else {
                sendBroadcast(new Intent(getPackageName() + ".AudioPauseReceiver"));
            }
            sendBroadcast(new Intent(getPackageName() + ".MiniPlayerUpdate"));
            sendBroadcast(new Intent(getPackageName() + ".PauseFullPlayer"));
            sendBroadcast(new Intent(getPackageName() + ".ProgressBarUpdate"));
            buildNotification();
        }
    };

    /** RECEIVER for Audio and PlayList */
    private BroadcastReceiver resumeAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isPlaying = true;

            //Get the new media index from SharedPreferences
            audioIndex = new StorageUtil(getApplicationContext()).loadAudioIndex();
            if (audioIndex != -1 && audioIndex < audioList.size()) {
                //index is in a valid range
                activeAudio = audioList.get(audioIndex);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf();
                }
                audioIndex = -1;
            }

            //Resume Playback
            resumeMedia();
            Intent resume;
            //send intent
            if (isPlayList) {
                resume = new Intent(getPackageName() + ".PlayListResumeReceiver");
            } else {
                resume = new Intent(getPackageName() + ".AudioResumeReceiver");
            }
            // "pos" is -1 when the stored index was out of range.
            resume.putExtra("pos", audioIndex);
            sendBroadcast(resume);
            buildNotification();
            // Requested after resuming so a focus change arriving now acts on the running player.
            requestAudioFocus();
            sendBroadcast(new Intent(getPackageName() + ".MiniPlayerUpdate"));
            sendBroadcast(new Intent(getPackageName() + ".ResumeFullPlayer"));
            sendBroadcast(new Intent(getPackageName() + ".ProgressBarUpdate"));
        }
    };

    /** RECEIVER for notification */
    private BroadcastReceiver playNextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Skip to the next track
            skipToNext();
            buildNotification();
            sendBroadcast(new Intent(getPackageName() + ".MiniPlayerUpdate"));
        }
    };

    /** RECEIVER for Audio and PlayList */
    private BroadcastReceiver playPrevReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Skip to the previous track
            skipToPrevious();
            buildNotification();
            sendBroadcast(new Intent(getPackageName() + ".MiniPlayerUpdate"));
        }
    };

    /** RECEIVER for Audio and PlayList */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
            stopMedia();
            isService = false;
            audioIndex = -1;
            sendBroadcast(new Intent(getPackageName() + ".StopService"));
            sendBroadcast(new Intent(getPackageName() + ".ChangedToTracks"));
            sendBroadcast(new Intent(getPackageName() + ".ChangedToPlayList"));
        }
    };

    /**
     * on Completion
     * @param player
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        //Invoked when playback of a media source has completed.
        stopMedia();
        // Repeat rebuilds the player for the same activeAudio; otherwise the list advances and
        // wraps.
        if (isRepeat) {
            mediaPlayer.reset();
            initMediaPlayer();
        } else {
            skipToNext();
        }
    }

    /**
     * on Prepared
     * @param mediaPlayer
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        //Invoked when the media source is ready for playback.
        playMedia();
        Intent intent;
        if (isPlayList) {
            intent = new Intent(getPackageName() + ".NewPlayListReceiver");
        } else {
            intent = new Intent(getPackageName() + ".NewAudioReceiver");
        }
        // Lets the list screens mark the track that just became ready.
        intent.putExtra("pos", audioIndex);
        sendBroadcast(intent);
        sendBroadcast(new Intent(getPackageName() + ".ProgressBarUpdate"));
        sendBroadcast(new Intent(getPackageName() + ".SeekbarUpdate"));
        sendBroadcast(new Intent(getPackageName() + ".MiniPlayerUpdate"));
    }

    /**
     * on Error
     * @param mediaPlayer
     * @param what
     * @param extra
     * @return
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        //Invoked when there has been an error during an asynchronous operation
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning false means the error is not handled here, so MediaPlayer goes on to call
        // onCompletion, which repeats the track or skips to the next one.
        return false;
    }

    /**
     * on Info
     * @param mediaPlayer
     * @param i
     * @param i1
     * @return
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    /**
     * on Buffering Update
     * @param mediaPlayer
     * @param i
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    /**
     * on Seek Complete
     * @param mediaPlayer
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    /**
     * on AudioFocus Change
     * @param focusState
     */
    @Override
    public void onAudioFocusChange(int focusState) {
        //Invoked when the audio focus of the system is updated.
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) {
                    // A new player only starts once onPrepared fires; mediaPlayer is non-null for
                    // the volume step below either way.
                    initMediaPlayer();
                } else if (!mediaPlayer.isPlaying()) {
                    // dontResume is set when focus was lost or the phone rang while already
                    // paused. Regaining focus then clears it once instead of starting playback the
                    // user had stopped.
                    if (dontResume) {
                        dontResume = false;
                    } else {
                        mediaPlayer.start();
                        isPlaying = true;
                        buildNotification();
                    }
                }
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Matches the player's volume to the music stream level, which also undoes the 0.1
                // duck. For example, level 5 of 15 gives 0.33.
                float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(streamVolumeCurrent, streamVolumeCurrent);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //Lost focus for an unbounded amount of time:
                // pause playback
                if (isPlaying) {
                    // Shows paused while focus is away; if playback was already paused, remembers
                    // not to resume on AUDIOFOCUS_GAIN.
                    isPlaying = false;
                    buildNotification();
                } else {
                    dontResume = true;
                }
                if (mediaPlayer.isPlaying())
                    pauseMedia();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //Lost focus for a short time, but we have to stop
                //playback. We don't release the media player because playback
                //is likely to resume
                if (isPlaying) {
                    isPlaying = false;
                    buildNotification();
                } else {
                    dontResume = true;
                }
                if (mediaPlayer.isPlaying())
                    pauseMedia();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer.isPlaying())
                    mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    /**
     * request Audio Focus
     * @return
     */
    private boolean requestAudioFocus() {
        //Request audio focus
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // True only when focus is granted; onStartCommand stops the service otherwise.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * remove Audio Focus
     */
    private void removeAudioFocus() {
        //Abandon audio focus
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
    }

    /**
     * build notification
     */
    private void buildNotification() {

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification ); // Remote View
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
            // The ID "3000" must match the builder below. Creating a channel whose ID already
            // exists does not add a second one, so repeating this on every build is allowed.
            NotificationChannel mChannel = new NotificationChannel("3000", "Channel Name", importance);
            mChannel.setDescription("Chanel Description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "3000");
        PackageManager pm = getPackageManager();
        // Uses the launcher intent with launcher-style flags, so tapping the notification brings
        // the app's task forward.
        Intent notificationIntent = pm.getLaunchIntentForPackage(getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, 0);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setSmallIcon(R.drawable.ic_equalizer);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setCustomContentView(remoteViews);
        notificationBuilder.setCustomBigContentView(remoteViews);
        notificationBuilder.setContentTitle("Music Player");

        //set visibility on lock screen
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        //set title of notification
        notificationBuilder.getBigContentView().setTextViewText(R.id.songTitle, activeAudio.getTitle());
        notificationBuilder.getBigContentView().setTextViewText(R.id.artistName, activeAudio.getArtist());

        Intent intentPrevious = new Intent(getApplicationContext(), NotificationReceiver.class);
        intentPrevious.setAction(getPackageName() + ".ACTION_PREVIOUS");
        // All four use request code 0 but differ by action, so each button keeps its own
        // PendingIntent.
        PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0, intentPrevious, 0);
        Intent intentPlay = new Intent(getApplicationContext(), NotificationReceiver.class);
        intentPlay.setAction(getPackageName() + ".ACTION_PLAY");
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, intentPlay, 0);
        Intent intentNext = new Intent(getApplicationContext(), NotificationReceiver.class);
        intentNext.setAction(getPackageName() + ".ACTION_NEXT");
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(getApplicationContext(), 0, intentNext, 0);
        Intent intentStop = new Intent(getApplicationContext(), NotificationReceiver.class);
        intentStop.setAction(getPackageName() + ".ACTION_STOP");
        PendingIntent pendingIntentStop = PendingIntent.getBroadcast(getApplicationContext(), 0, intentStop, 0);

        // The button shows what a tap will do: pause while playing, play while paused.
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.notifcication_pause);
        } else {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.notifcication_play);
        }

        remoteViews.setOnClickPendingIntent(R.id.btnPlay, pendingIntentPlay);
        remoteViews.setOnClickPendingIntent(R.id.btnClose, pendingIntentStop);
        remoteViews.setOnClickPendingIntent(R.id.btnPrev, pendingIntentPrevious);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, pendingIntentNext);

        // Only API 26+ runs in the foreground; repeat calls with the same ID update the shown
        // notification in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        } else {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * remove Notification
     */
    public void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Takes the stored order and index, which "play next" in the playlist may have changed.
     */
    private void loadStoredQueue() {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        audioList = isPlayList ? storage.loadPlayList() : storage.loadAudio();
        audioIndex = storage.loadAudioIndex();
    }

    /**
     * skipToNext
     */
    private void skipToNext() {
        loadStoredQueue();
        isPlaying = true;
        // Wraps from the last track to the first; for example, with 5 tracks index 4 becomes 0.
        // Requires a non-empty list.
        if (audioIndex == audioList.size() - 1) {
            //if last in playlist
            audioIndex = 0;
            activeAudio = audioList.get(audioIndex);
        } else {
            activeAudio = audioList.get(++audioIndex);
        }

        //Update stored index
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);

        // stopMedia clears isPlaying; it is restored by playMedia once the new track is prepared.
        stopMedia();
        //reset mediaplayer
        mediaPlayer.reset();
        initMediaPlayer();
    }

    /**
     * skipToPrevious
     */
    private void skipToPrevious() {
        loadStoredQueue();
        isPlaying = true;
        // Wraps from the first track to the last; for example, with 5 tracks index 0 becomes 4.
        if (audioIndex == 0) {
            //if first in playlist
            //set index to the last of audioList
            audioIndex = audioList.size() - 1;
            activeAudio = audioList.get(audioIndex);
        } else {
            activeAudio = audioList.get(--audioIndex);
        }

        //Update stored index
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);

        stopMedia();
        //reset mediaplayer
        mediaPlayer.reset();
        initMediaPlayer();
    }

    /**
     * register Play NewAudio receiver
     */
    private void registerPlayNewAudio() {
        //Register playNewMedia receiver
        IntentFilter filter = new IntentFilter(getPackageName() + ".PlayNewAudio");
        registerReceiver(playNewAudio, filter);
    }

    /**
     * register Pause Audio receiver
     */
    private void registerPauseAudio() {
        //Register pauseAudio receiver
        IntentFilter filter = new IntentFilter(getPackageName() + ".PauseAudio");
        registerReceiver(pauseAudio, filter);
    }

    /**
     * register Resume Audio receiver
     */
    private void registerResumeAudio() {
        //Register resumeAudio receiver
        IntentFilter filter = new IntentFilter(getPackageName() + ".ResumeAudio");
        registerReceiver(resumeAudio, filter);
    }

    /**
     * On Destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeNotification();
        // The player can be null if no start command ever initialised it.
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
        }
        removeAudioFocus();
        if (phoneStateListener != null) {
            // LISTEN_NONE detaches the call listener so it no longer fires after destruction.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Each receiver must have been registered once in onCreate, or unregisterReceiver throws
        // IllegalArgumentException.
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playNewAudio);
        unregisterReceiver(pauseAudio);
        unregisterReceiver(resumeAudio);
        unregisterReceiver(stopReceiver);
        unregisterReceiver(playNextReceiver);
        unregisterReceiver(playPrevReceiver);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only the notification is removed when the task is swiped away.
        removeNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start so other components can see that the service is running.
        isService = true;
        try {
            //Load data from SharedPreferences
            StorageUtil storage = new StorageUtil(getApplicationContext());
            if (isPlayList) {
                audioList = storage.loadPlayList();
            } else {
                audioList = storage.loadAudio();
            }
            // -1 from storage means no track is selected.
            audioIndex = storage.loadAudioIndex();

            if (audioIndex != -1 && audioIndex < audioList.size()) {
                //index is in a valid range
                activeAudio = audioList.get(audioIndex);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf();
                }
                audioIndex = -1;
            }
        } catch (NullPointerException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
            audioIndex = -1;
        }

        // Without focus the service leaves the foreground or stops, but still goes on to build the
        // player.
        if (!requestAudioFocus()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
            audioIndex = -1;
        }

        initMediaPlayer();
        // With no track ever selected there is nothing to show.
        if (activeAudio != null) buildNotification();

        // Keeps Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * registerBecomingNoisyReceiver
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Perform one-time setup procedures
        // Watch incoming phone calls so playback is not resumed
        // automatically after a call.
        callStateListener();
        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs
        registerBecomingNoisyReceiver();
        //Listen for new Audio to play -- BroadcastReceiver
        registerPlayNewAudio();
        registerPauseAudio();
        registerResumeAudio();
        registerNextAudio();
        registerPrevAudio();
        registerStopAudio();
    }

    /**
     * register the Stop Audio receiver
     */
    private void registerStopAudio() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".StopAudio");
        registerReceiver(stopReceiver, intentFilter);
    }

    /**
     * register the Prev Audio receiver
     */
    private void registerPrevAudio() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".PrevAudio");
        registerReceiver(playPrevReceiver, intentFilter);
    }

    /**
     * register the Next Audio receiver
     */
    private void registerNextAudio() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".NextAudio");
        registerReceiver(playNextReceiver, intentFilter);
    }

    /**
     * Handle incoming phone calls
     */
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        //Starting listening for PhoneState changes

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // the phone is ringing
                    case TelephonyManager.CALL_STATE_RINGING:
                        // A call arriving while paused must not let the later focus gain start
                        // playback.
                        if (mediaPlayer != null && !isPlaying) {
                            dontResume = true;
                        }
                        break;
                }
            }
        };
        //Register the listener with events
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * initialise the MediaPlayer
     */
    private void initMediaPlayer() {
        // Each call makes a fresh instance; the previous one is released, so it can't keep playing.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer(); //new instance
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        // reset mediaplayer
        mediaPlayer.reset(); // Resets the MediaPlayer to its uninitialized state
        //Set the stream type
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // Music

        //source of mediaplayer
        try {
            //read raw file
            AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(activeAudio.getResId());
            //get file descriptor
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // MediaPlayer keeps its own reference once setDataSource returns, so the descriptor
            // can be closed here.
            assetFileDescriptor.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
            audioIndex = -1;
            // A player with no data source can't be prepared.
            return;
        }

        //prepare mediaplayer
        mediaPlayer.prepareAsync();
    }

    /**
     * play the Media
     */
    private void playMedia() {
        isPlaying = true;
        dontResume = false;
        // Avoids calling start twice on a player that is already running.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        buildNotification();
    }

    /**
     * stop the Media
     */
    public void stopMedia() {
       // isPlaying is cleared even when no player exists yet.
       isPlaying = false;
       if (mediaPlayer == null) {
           return;
       }
       if (mediaPlayer.isPlaying()) {
           mediaPlayer.stop();
       }
    }

    /**
     * pause the Media
     */
    private void pauseMedia() {
        isPlaying = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The position is saved only when playback was actually running, so a second pause
            // keeps the earlier position.
            resumePosition = mediaPlayer.getCurrentPosition();
        }
        buildNotification();
    }

    /**
     * resume the Media
     */
    private void resumeMedia() {
        isPlaying = true;
        dontResume = false;
        if (!mediaPlayer.isPlaying()) {
            // Returns to the position saved by pauseMedia; it is 0 if nothing was paused yet.
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
        }
        buildNotification();
    }

    /**
     * BecomingNoisy receiver
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            pauseMedia();
            buildNotification();
            sendBroadcast(new Intent(getPackageName() + ".MiniPlayerUpdate"));
            if (isPlayList) {
                sendBroadcast(new Intent(getPackageName() + ".PlayListPauseReceiver"));
            } else {
                sendBroadcast(new Intent(getPackageName() + ".AudioPauseReceiver"));
            }
        }
    };

}
