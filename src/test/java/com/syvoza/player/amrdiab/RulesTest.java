/*
 * Robolectric tests of the rules the app's jobs rest on: what StorageUtil returns before and after
 * storing, how Utils.parseDuration formats milliseconds, which app broadcasts notification taps
 * and media keys produce, and how the playlist reorders and skips in MainActivity and
 * FullPlayerActivity. Each test gets a new Host. Tests set the static MediaPlayerService.isPlaying
 * and isService flags directly to choose a branch. The broadcasts helper clears what it reads, so
 * each check sees only the broadcasts sent since the last one.
 */
package com.syvoza.player.amrdiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @Test
    public void storageKeepsListsAndIndexAndDefaultsToEmptyAndMinusOne() {
        // Before anything is stored, the lists load empty and the index loads as -1.
        StorageUtil storage = new StorageUtil(host.app);
        assertTrue(storage.loadAudio().isEmpty());
        assertTrue(storage.loadPlayList().isEmpty());
        assertTrue(storage.loadArtists().isEmpty());
        assertEquals(-1, storage.loadAudioIndex());
        Song song = new Song("Artist", "Title", "01:02", 7, "Words");
        song.setPlaying(true);
        storage.storePlayList(new ArrayList<>(Arrays.asList(song)));
        storage.storeArtists(new ArrayList<>(Arrays.asList(new ArtistApp("pkg", "Name", 4, "pic.png"))));
        storage.storeAudioIndex(2);
        // A second StorageUtil on the same app reads back what the first one stored.
        Song kept = new StorageUtil(host.app).loadPlayList().get(0);
        assertEquals("Artist Title 01:02 7 Words true", kept.getArtist() + " " + kept.getTitle() + " " + kept.getDuration()
                + " " + kept.getResId() + " " + kept.getText() + " " + kept.isPlaying());
        // Storing the playlist leaves the audio list empty, so the two lists are kept apart.
        assertTrue(storage.loadAudio().isEmpty());
        ArtistApp artist = storage.loadArtists().get(0);
        assertEquals("pkg Name 4 pic.png", artist.getPackageName() + " " + artist.getArtistName() + " "
                + artist.getTracksCount() + " " + artist.getPicLink());
        assertEquals(2, storage.loadAudioIndex());
    }

    @Test
    public void durationsKeepCountingMinutesPastAnHour() {
        // 999 ms is under a second and gives "00:00"; 125000 ms is 2 min 5 s, giving "02:05";
        // 3725000 ms is 62 min 5 s, giving "62:05" with no hours field.
        assertEquals("00:00", Utils.parseDuration(999));
        assertEquals("02:05", Utils.parseDuration(125000));
        assertEquals("62:05", Utils.parseDuration(3725000));
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // Drops the package-name prefix, so an action of the package name plus ".PauseAudio"
            // becomes "PauseAudio".
            String action = intent.getAction().replace(host.app.getPackageName() + ".", "");
            // Only actions with no underscore that do not start with "android." are kept for the
            // checks.
            if (!action.contains("_") && !action.startsWith("android.")) actions.add(action);
        }
        shadowOf(host.app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void notificationButtonsMapToPlayerActions() {
        // With isPlaying true, ACTION_PLAY gives PauseAudio, and with it false it gives
        // ResumeAudio; ACTION_UNKNOWN adds nothing, so six taps give five broadcasts.
        MediaPlayerService.isPlaying = true;
        host.tap("ACTION_PLAY");
        MediaPlayerService.isPlaying = false;
        host.tap("ACTION_PLAY");
        host.tap("ACTION_PREVIOUS");
        host.tap("ACTION_NEXT");
        host.tap("ACTION_STOP");
        host.tap("ACTION_UNKNOWN");
        assertEquals(Arrays.asList("PauseAudio", "ResumeAudio", "PrevAudio", "NextAudio", "StopAudio"), broadcasts());
    }

    @Test
    public void mediaKeysActOnKeyUpAndTheHookOnlyWhileTheServiceRuns() {
        // A key-down NEXT event is sent first, and no leading NextAudio appears in the checked
        // list.
        host.app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)), null);
        host.idle();
        // While isService is false the hook gives no broadcast; once it is true, the hook gives
        // ResumeAudio when isPlaying is false and PauseAudio when it is true.
        host.press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(Arrays.asList(), broadcasts());
        MediaPlayerService.isService = true;
        host.press(KeyEvent.KEYCODE_HEADSETHOOK);
        MediaPlayerService.isPlaying = true;
        host.press(KeyEvent.KEYCODE_HEADSETHOOK);
        host.press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        host.press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(Arrays.asList("ResumeAudio", "PauseAudio", "PrevAudio", "NextAudio"), broadcasts());
    }

    /**
     * Opens the menu of the row at the given position in the playlist, clicks play next in the
     * latest popup, and returns the stored playlist titles.
     */
    private List<String> playNext(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.playList);
        list.getChildAt(position).findViewById(R.id.btnMenu).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.play_next_item).performClick();
        host.idle();
        return JobsTest.titles(new StorageUtil(host.app).loadPlayList());
    }

    @Test
    public void playNextPutsALaterSongRightAfterTheCurrentOneAndLeavesTheNextOne() {
        MainActivity activity = host.launch();
        activity.findViewById(R.id.btnMix).performClick();
        host.idle();
        List<String> order = JobsTest.titles(new StorageUtil(host.app).loadPlayList());
        // Moving position 2 puts it right after the current song, giving [0, 2, 1]; moving
        // position 1, which is already next, leaves that order as it is, and the index stays 0.
        assertEquals(Arrays.asList(order.get(0), order.get(2), order.get(1)), playNext(activity, 2));
        assertEquals(Arrays.asList(order.get(0), order.get(2), order.get(1)), playNext(activity, 1));
        assertEquals(0, new StorageUtil(host.app).loadAudioIndex());
    }

    @Test
    public void skippingInTheFullPlayerKeepsTheTracksOrderWhilePlayingThePlaylist() {
        MainActivity activity = host.launch();
        activity.findViewById(R.id.btnMix).performClick();
        host.idle();
        activity.findViewById(R.id.miniplayer).performClick();
        FullPlayerActivity full = host.open(FullPlayerActivity.class);
        full.findViewById(R.id.btnNext).performClick();
        host.idle();
        // After next, the audio list keeps the tracks order, while tvSong shows the playlist's
        // second title.
        assertEquals(Arrays.asList("First Song", "Second Song", "Third Song"), JobsTest.titles(new StorageUtil(host.app).loadAudio()));
        assertEquals(new StorageUtil(host.app).loadPlayList().get(1).getTitle(), JobsTest.text(full.getWindow().getDecorView(), R.id.tvSong));
    }
}
