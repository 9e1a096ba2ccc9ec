/*
 * Runs each user job from the main screen against three bundled songs, with a fresh Host built and
 * the main screen launched before every test. Tests act through views, notification actions, media
 * keys and broadcasts, and each action is followed by host.idle so posted work and any started
 * service run before the assertions. Results are read where a user would see them: the
 * notification's layout, the mini player, the full player and the stored playlist.
 */
package com.syvoza.player.amrdiab;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** One test a job, run from the main screen as a user would, with the host doing the phone's part. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Rebuilt before each test, which resets the player's static state left by an earlier test.
     */
    private Host host;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        host = new Host();
        activity = host.launch();
    }

    /**
     * Gives the list's laid-out child at that index, which is the row at that position only while
     * the list is unscrolled; null when fewer rows are laid out.
     */
    private View row(int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
    }

    /**
     * Idling after the click lets the click's posted work and service start run before the caller
     * asserts.
     */
    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        host.idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Compares the resource id Robolectric recorded when the drawable was loaded, which tells
     * which image a view shows.
     */
    static boolean shows(Drawable drawable, int resId) {
        return shadowOf(drawable).getCreatedFromResId() == resId;
    }

    /** The colour that Utils.changeViewColor tinted a view's background with. */
    private static int tint(View view) throws Exception {
        // Reads the private mTint field of the background's shared state by reflection; its
        // default colour is the tint that was applied.
        Object state = view.getBackground().getConstantState();
        Field tint = state.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        return ((ColorStateList) tint.get(state)).getDefaultColor();
    }

    private View notificationView() {
        // Needs the service to have gone to the foreground, which happens once a song plays.
        Notification notification = shadowOf(host.service()).getLastForegroundNotification();
        // Inflates the big layout the user would see, so its texts and icons can be read like any
        // view.
        return notification.bigContentView.apply(host.app, null);
    }

    private View mini() {
        return activity.findViewById(R.id.miniplayer);
    }

    /**
     * Positions are 0-based: play(1) plays the second song.
     */
    private void play(int position) {
        row(R.id.trackList, position).performClick();
        host.idle();
    }

    private boolean playing() {
        // Reads the static player directly; Host clears it, so it is only usable after a song has
        // started.
        return MediaPlayerService.mediaPlayer.isPlaying();
    }

    private String current() {
        return text(notificationView(), R.id.songTitle);
    }

    @Test
    public void startShowsTabsSongsAndNoMiniPlayer() {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(3).getText().toString());
        assertNotNull(tabs.getTabAt(3).getIcon());
        assertNotNull(activity.findViewById(R.id.adView));
        // Three bundled songs; row 1 shows number 2, as numbering starts at 1, and a five-second
        // track shows as 00:05.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.trackList)).getChildCount());
        View second = row(R.id.trackList, 1);
        assertEquals("2. Second Song The Artist 00:05", text(second, R.id.tvNum) + " " + text(second, R.id.tvTitle)
                + " " + text(second, R.id.tvArtist) + " " + text(second, R.id.tvDuration));
        // Hidden until something plays.
        assertEquals(View.GONE, mini().getVisibility());
    }

    @Test
    public void tappingASongPlaysItInTheForeground() {
        // Makes calls in a wrong player state move the fake player to its error state, as a real
        // one would, instead of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A start command with no song chosen arrives before any tap, so the tap afterwards must
        // still play.
        host.app.startService(new Intent(host.app, MediaPlayerService.class));
        host.idle();
        play(1);
        assertTrue(playing());
        assertEquals("Second Song", current());
        assertEquals("The Artist", text(notificationView(), R.id.artistName));
        assertEquals(View.VISIBLE, mini().getVisibility());
        assertEquals("Second Song", text(mini(), R.id.tvSong));
        assertTrue(shows(mini().findViewById(R.id.btnPlayMini).getBackground(), R.drawable.pause));
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        int before = progress.getProgress();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time move the bar by 2 and its maximum is 5 for the five-second
        // track, so the bar counts whole seconds.
        assertEquals(before + 2, progress.getProgress());
        assertEquals(5, progress.getMax());
        // The row's equalizer marks which song is playing.
        assertEquals(View.VISIBLE, row(R.id.trackList, 1).findViewById(R.id.gif).getVisibility());
        MediaPlayer first = MediaPlayerService.mediaPlayer;
        host.app.startService(new Intent(host.app, MediaPlayerService.class));
        host.idle();
        // A second start command must leave the first player stopped rather than playing alongside
        // the new one.
        assertFalse(shadowOf(first).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(playing());
    }

    @Test
    public void rowMenuPlaysTheSong() {
        // Index 2 is the third row, hence "Third Song".
        click(row(R.id.trackList, 2), R.id.btnMenu);
        click(shadowOf(host.app).getLatestPopupWindow().getContentView(), R.id.play_item);
        assertTrue(playing());
        assertEquals("Third Song", current());
    }

    /**
     * Checks four places agree: the player, the mini button, the notification button and row 0's
     * equalizer, so callers must be playing the first song.
     */
    private void assertPaused(boolean paused) {
        assertEquals(!paused, playing());
        assertTrue(shows(mini().findViewById(R.id.btnPlayMini).getBackground(), paused ? R.drawable.play : R.drawable.pause));
        assertTrue(shows(((ImageView) notificationView().findViewById(R.id.btnPlay)).getDrawable(),
                paused ? R.drawable.notifcication_play : R.drawable.notifcication_pause));
        AnimationDrawable equalizer = (AnimationDrawable) row(R.id.trackList, 0).findViewById(R.id.gif).getBackground();
        assertEquals(!paused, equalizer.isRunning());
    }

    @Test
    public void pauseAndResumeFromEveryControl() {
        play(0);
        // Tapping the row that is already playing pauses it instead of restarting it.
        play(0);
        assertPaused(true);
        click(mini(), R.id.btnPlayMini);
        assertPaused(false);
        // Toggles alternate: the mini button resumes, the notification pauses, the headset key
        // resumes.
        host.tap("ACTION_PLAY");
        assertPaused(true);
        host.press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertPaused(false);
        mini().performClick();
        // host.open also checks that the full player is the screen that was started, and pauses
        // the main screen below it.
        FullPlayerActivity full = host.open(FullPlayerActivity.class);
        View button = full.findViewById(R.id.btnPlay);
        button.performClick();
        host.idle();
        assertFalse(playing());
        assertTrue(shows(button.getBackground(), R.drawable.play_full));
    }

    @Test
    public void nextAndPreviousWrapAroundFromEveryControl() {
        play(0);
        MediaPlayer first = MediaPlayerService.mediaPlayer;
        click(mini(), R.id.btnPrev);
        // Moving to another song ends the old player, not just stops it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Previous from the first of three songs wraps to the last, and Next from the last wraps
        // to the first.
        assertEquals("Third Song", current());
        assertEquals("Third Song", text(mini(), R.id.tvSong));
        click(mini(), R.id.btnNext);
        assertEquals("First Song", current());
        host.tap("ACTION_PREVIOUS");
        assertEquals("Third Song", current());
        host.tap("ACTION_NEXT");
        assertEquals("First Song", current());
        host.press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Second Song", current());
        host.press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("First Song", current());
        mini().performClick();
        FullPlayerActivity full = host.open(FullPlayerActivity.class);
        click(full.getWindow().getDecorView(), R.id.btnPrev);
        assertEquals("Third Song", current());
        assertEquals("Third Song", text(full.getWindow().getDecorView(), R.id.tvSong));
        click(full.getWindow().getDecorView(), R.id.btnNext);
        assertEquals("First Song", current());
        // 3.1 s of looper time runs past the end of the first track, so completion moves on to the
        // second song and keeps playing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        host.idle();
        assertEquals("Second Song", current());
        assertTrue(playing());
        MediaPlayerService.isRepeat = true;
        // With repeat on, 5.1 s passes the end of the five-second second track and the same song
        // starts again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5100));
        host.idle();
        assertEquals("Second Song", current());
        assertTrue(playing());
    }

    @Test
    public void closeInTheNotificationStopsEverything() {
        play(0);
        mini().performClick();
        FullPlayerActivity full = host.open(FullPlayerActivity.class);
        host.tap("ACTION_STOP");
        assertFalse(playing());
        assertFalse(MediaPlayerService.isPlaying);
        // Stop removes the notification as well as the playback.
        assertEquals(0, shadowOf(host.app.getSystemService(android.app.NotificationManager.class)).size());
        // The open full player closes itself too, and the mini player hides.
        assertTrue(full.isFinishing());
        assertEquals(View.GONE, mini().getVisibility());
    }

    @Test
    public void fullPlayerShowsSeeksRepeatsAndCloses() throws Exception {
        play(1);
        mini().performClick();
        FullPlayerActivity full = host.open(FullPlayerActivity.class);
        View screen = full.getWindow().getDecorView();
        assertEquals("Second Song", text(screen, R.id.tvSong));
        assertEquals("The Artist", text(screen, R.id.tvArtist));
        SeekBar seekBar = full.findViewById(R.id.seekBar);
        assertEquals(5, seekBar.getMax());
        // Acts as a user drag to 3; one second later the bar reads 4 and the player sits at 4000
        // ms, so the bar's seconds are seeked as milliseconds times 1000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, seekBar.getProgress());
        assertEquals(4000, MediaPlayerService.mediaPlayer.getCurrentPosition());
        // The labels keep the dragged time: 3 s passed and 5 − 3 = 2 s left.
        assertEquals("00:03", text(screen, R.id.passed));
        assertEquals("00:02", text(screen, R.id.remained));
        click(screen, R.id.btnRepeat);
        assertTrue(MediaPlayerService.isRepeat);
        // Repeat's state shows as a checked or unchecked tint on its button.
        assertEquals(full.getColor(R.color.checkedPlayerButtonsColor), tint(screen.findViewById(R.id.btnRepeat)));
        click(screen, R.id.btnRepeat);
        assertFalse(MediaPlayerService.isRepeat);
        assertEquals(full.getColor(R.color.uncheckedPlayerButtonsColor), tint(screen.findViewById(R.id.btnRepeat)));
        click(screen, R.id.btnBack);
        assertTrue(full.isFinishing());
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }

    @Test
    public void playAllStartsAtTheFirstSongAndShuffleFillsThePlaylistTab() {
        click(activity.getWindow().getDecorView(), R.id.btnPlay);
        // Counted after the first press so a second press can be checked for extra receivers.
        int receivers = shadowOf(host.app).getRegisteredReceivers().size();
        click(activity.getWindow().getDecorView(), R.id.btnPlay);
        // Pressing play-all again must not register another receiver.
        assertEquals(receivers, shadowOf(host.app).getRegisteredReceivers().size());
        assertEquals("First Song", current());
        assertFalse(MediaPlayerService.isPlayList);
        click(activity.getWindow().getDecorView(), R.id.btnMix);
        List<String> shuffled = titles(new StorageUtil(activity).loadPlayList());
        // Shuffle stores a reordering of the same three songs, none lost or repeated.
        assertEquals(new HashSet<>(Arrays.asList("First Song", "Second Song", "Third Song")), new HashSet<>(shuffled));
        assertTrue(MediaPlayerService.isPlayList);
        assertEquals(shuffled.get(0), current());
        // Page 1 is the playlist tab, switched to by the SetAdapter broadcast.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        // Row 2 of the playlist tab matches the stored order, so the tab was refreshed from
        // storage.
        assertEquals(shuffled.get(2), text(row(R.id.playList, 2), R.id.tvTitle));
    }

    @Test
    public void playlistTapPlaysOrTogglesAndPlayNextMovesTheSong() {
        click(activity.getWindow().getDecorView(), R.id.btnMix);
        List<String> order = titles(new StorageUtil(activity).loadPlayList());
        row(R.id.playList, 1).performClick();
        host.idle();
        assertEquals(order.get(1), current());
        // Tapping the playlist row that is playing pauses it.
        row(R.id.playList, 1).performClick();
        host.idle();
        assertFalse(playing());
        click(row(R.id.playList, 0), R.id.btnMenu);
        click(shadowOf(host.app).getLatestPopupWindow().getContentView(), R.id.play_next_item);
        // Play next on row 0 moves that song to just after the current one at index 1: order [o0,
        // o1, o2] becomes [o1, o0, o2].
        assertEquals(Arrays.asList(order.get(1), order.get(0), order.get(2)), titles(new StorageUtil(activity).loadPlayList()));
        assertEquals(order.get(0), text(row(R.id.playList, 1), R.id.tvTitle));
        click(mini(), R.id.btnPlayMini);
        // 5.1 s of looper time lets the current song finish, and the next one played is the moved
        // song.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5100));
        host.idle();
        assertEquals(order.get(0), current());
        assertEquals(order.get(0), text(mini(), R.id.tvSong));
    }

    @Test
    public void songTextOpensOverTheTabsAndBackReturns() {
        click(row(R.id.trackList, 0), R.id.btnMenu);
        click(shadowOf(host.app).getLatestPopupWindow().getContentView(), R.id.text_item);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentMain);
        assertTrue(shown instanceof SongTextFragment);
        // The first song's words come from a string resource.
        assertEquals(activity.getString(R.string.mmm1), text(shown.getView(), R.id.tvText));
        activity.onBackPressed();
        host.idle();
        // Back removes the song text first instead of closing the main screen.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.contentMain));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ringtoneAndAlarmAskForStorageAndWriteSettingsThenBecomeTheDefault() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denying WRITE_SETTINGS through app ops makes the app ask the user for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(row(R.id.trackList, 0), R.id.btnMenu);
        click(shadowOf(host.app).getLatestPopupWindow().getContentView(), R.id.ring_item);
        // Storage permission is requested before anything is copied.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent ask = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // The ringtone stays unset while write-settings access is still refused.
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The settings screen returns cancelled, but access is now allowed, so the app goes on and
        // sets the ringtone.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        File copy = new File(Environment.getExternalStoragePublicDirectory("ringtones"), "First Song.mp3");
        // The copy is named after the song title, and its size matches the bundled first track.
        assertEquals(48044, copy.length());
        String ringtone = Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE);
        assertNotNull(ringtone);
        File blocked = new File(copy.getParentFile(), "Second Song.mp3");
        // A directory with the copy's name makes the file copy fail, so the alarm must stay unset.
        blocked.mkdir();
        click(row(R.id.trackList, 1), R.id.btnMenu);
        click(shadowOf(host.app).getLatestPopupWindow().getContentView(), R.id.alarm_item);
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT));
        blocked.delete();
        click(row(R.id.trackList, 1), R.id.btnMenu);
        click(shadowOf(host.app).getLatestPopupWindow().getContentView(), R.id.alarm_item);
        String alarm = Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT);
        assertNotNull(alarm);
        // The alarm points at a different entry from the ringtone, and the ringtone is left as it
        // was.
        assertFalse(alarm.equals(ringtone));
        assertEquals(ringtone, Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    private List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Reads the artist name from each laid-out cell.
        for (int i = 0; i < grid.getChildCount(); i++) names.add(text(grid.getChildAt(i), R.id.artist));
        return names;
    }

    @Test
    public void moreSingersShowsOtherAppsOpensTheStoreAndFallsBackToTheLastList() throws Exception {
        Host.startServer();
        // Relaunching after the local server is up makes the artists fetch run against it.
        activity = host.launch();
        RecyclerView grid = activity.findViewById(R.id.artistList);
        assertTrue(Host.waitForItems(grid));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Singer One", "Singer Two", "Singer Three"), names(grid));
        // The second singer's cell shows its track count, 8, before the resource's label.
        assertEquals("8 الأغاني", text(grid.getChildAt(1), R.id.tracksCount));
        ImageView picture = grid.getChildAt(0).findViewById(R.id.artistPic);
        // The picture loads on another thread, so this waits up to 200 × 50 ms for it.
        for (int i = 0; i < 200 && picture.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(picture.getDrawable());
        grid.getChildAt(0).performClick();
        // The first tap opens the store app's page for that singer's app.
        assertEquals("market://details?id=com.example.singer.one", shadowOf(host.app).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.example.singer.one";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With unresolvable intents now failing, the store link has no handler, so the second tap
        // falls back to the web page that the browser entry resolves.
        shadowOf(host.app).checkActivities(true);
        grid.getChildAt(0).performClick();
        assertEquals(web, shadowOf(host.app).getNextStartedActivity().getDataString());
        // With the server gone the fetch fails, and the grid still shows the three names from the
        // last stored list.
        Host.stopServer();
        activity = host.launch();
        grid = activity.findViewById(R.id.artistList);
        assertTrue(Host.waitForItems(grid));
        assertEquals(Arrays.asList("Singer One", "Singer Two", "Singer Three"), names(grid));
        List<Runnable> fetches = new ArrayList<>();
        // Fetches are captured instead of run, so they can finish only after the screen is
        // destroyed.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        host.launch();
        host.main.pause().stop().destroy();
        // Passes if completing the fetches after the screen is gone raises nothing.
        fetches.forEach(Runnable::run);
        host.idle();
    }

    private void endAnimation(View view) {
        Transformation frame = new Transformation();
        // The first call starts the animation at time 0; the second, 1000 ms later, runs it to its
        // end, so its end handling runs.
        view.getAnimation().getTransformation(0, frame);
        view.getAnimation().getTransformation(1000, frame);
        host.idle();
    }

    @Test
    public void rateDialogOnTheThirdLaunchRoundsUpAndRoutesByStars() {
        // The launch in @Before is the first, this the second; the dialog appears only on the
        // third.
        host.launch();
        assertNull(ShadowDialog.getLatestDialog());
        activity = host.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RatingBar stars = dialog.findViewById(R.id.ratingBar);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3.2f, true);
        // 3.2 stars round up to 4.
        assertEquals(4f, stars.getRating(), 0f);
        dialog.findViewById(R.id.btnSend).performClick();
        endAnimation(dialog.findViewById(R.id.rateDialog));
        // Four stars lead to the feedback panel, which replaces the rating panel once the
        // animation ends.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedbackDialog).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rateDialog).getVisibility());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.rating_dialog_thank_you), ShadowToast.getTextOfLatestToast());
        click(activity.getWindow().getDecorView(), R.id.ivRate);
        dialog = ShadowDialog.getLatestDialog();
        stars = dialog.findViewById(R.id.ratingBar);
        // 4.1 rounds up past 4, and sending then opens the store page for this app instead of
        // feedback.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4.1f, true);
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(host.app).getNextStartedActivity().getDataString());
        click(activity.getWindow().getDecorView(), R.id.ivRate);
        dialog = ShadowDialog.getLatestDialog();
        // Later just closes the dialog.
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        click(activity.getWindow().getDecorView(), R.id.ivShare);
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which carries this app's store link as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interruptionsPauseAndResumeOnlyWhatTheUserLeftPlaying() {
        play(0);
        // Unplugged headphones pause playback.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.idle();
        assertPaused(true);
        click(mini(), R.id.btnPlayMini);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(host.app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // Losing focus for good pauses, and regaining focus resumes what the user had playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
        // The user pauses first, so a transient loss followed by a gain must not start playback.
        click(mini(), R.id.btnPlayMini);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(playing());
        // While a call is ringing, regaining focus does not resume.
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(playing());
        click(mini(), R.id.btnPlayMini);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the left volume to 0.1 and keeps playing.
        assertEquals(0.1f, shadowOf(MediaPlayerService.mediaPlayer).getLeftVolume(), 0.001f);
        assertTrue(playing());
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the owner's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void adsAreRequestedAndNoneIsEverFaked() throws Exception {
        // The fullscreen ad's unit id must come from the interstitial_id resource.
        InterstitialAd interstitial = (InterstitialAd) field(field(activity, "fullscreenManager"), "interstitialAd");
        assertEquals(activity.getString(R.string.interstitial_id), interstitial.getAdUnitId());
        assertEquals(activity.getString(R.string.banner_id), ((AdView) activity.findViewById(R.id.adView)).getAdUnitId());
        play(0);
        mini().performClick();
        FullPlayerActivity full = host.open(FullPlayerActivity.class);
        assertEquals(activity.getString(R.string.banner_id), ((AdView) full.findViewById(R.id.adView)).getAdUnitId());
        click(full.getWindow().getDecorView(), R.id.btnBack);
        click(activity.getWindow().getDecorView(), R.id.btnMix);
        // No ad loads under test, so shuffle shows none and starts no other screen.
        assertFalse(interstitial.isLoaded());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void collapsingTheHeaderShowsTheCompactBarAndFadesTheIcons() {
        AppBarLayout header = activity.findViewById(R.id.appbar);
        // Collapsing without animation; 100 ms of looper time lets the offset listener run.
        header.setExpanded(false, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collapsingLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayout4).getVisibility());
        // Collapsed, the compact bar shows and the header icons fade fully out.
        assertEquals(0f, activity.findViewById(R.id.artistAvatar).getAlpha(), 0.001f);
        assertEquals(0f, activity.findViewById(R.id.ivShare).getAlpha(), 0.001f);
        header.setExpanded(true, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.collapsingLayout).getVisibility());
        // Expanded again, the compact bar hides and the icons are opaque.
        assertEquals(1f, activity.findViewById(R.id.ivRate).getAlpha(), 0.001f);
    }

    @Test
    public void settingsTabHidesTheMiniPlayer() {
        play(0);
        ViewPager pages = activity.findViewById(R.id.view_pager);
        // Page 3 is the settings tab, where the mini player hides even while a song plays.
        pages.setCurrentItem(3);
        host.idle();
        assertEquals(View.GONE, mini().getVisibility());
        pages.setCurrentItem(0);
        host.idle();
        // Returning to the tracks tab shows it again.
        assertEquals(View.VISIBLE, mini().getVisibility());
    }
}
