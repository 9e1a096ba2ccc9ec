package com.syvoza.player.amrdiab;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, as a phone would do it: a fresh process,
 * media durations decoded from the bundled WAV files, running the service that the app started,
 * delivering broadcasts, and the stand-in artists server (stubs/serve.sh).
 */
class Host {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> main;
    private ServiceController<MediaPlayerService> service;
    private int startId;
    private static Process server;

    Host() throws Exception {
        // A new process: the app's static state starts as the class declares it.
        MediaPlayerService.isPlaying = MediaPlayerService.isPlayList = MediaPlayerService.isRepeat = false;
        MediaPlayerService.isShuffle = MediaPlayerService.isService = false;
        MediaPlayerService.audioIndex = MainActivity.curSongIndex = -1;
        MediaPlayerService.mediaPlayer = null;
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // The decoder: each raw file's duration, from its WAV header, for the player (which gets a
        // file descriptor at the file's offset in the package) and the metadata retriever.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        for (Field field : R.raw.class.getFields()) {
            int resId = field.getInt(null);
            int ms = (int) wavMillis(app.getResources().openRawResource(resId));
            AssetFileDescriptor fd = app.getResources().openRawResourceFd(resId);
            long offset = fd.getStartOffset();
            fd.close();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("raw@" + offset), new ShadowMediaPlayer.MediaInfo(ms, 0));
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + resId);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
    }

    private static long wavMillis(InputStream stream) throws Exception {
        DataInputStream in = new DataInputStream(stream);
        in.skipBytes(12);
        long byteRate = 0;
        while (true) {
            byte[] id = new byte[4];
            in.readFully(id);
            int size = Integer.reverseBytes(in.readInt());
            if (new String(id).equals("data")) return size * 1000L / byteRate;
            if (new String(id).equals("fmt ")) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.skipBytes(size - 12);
            } else in.skipBytes(size);
        }
    }

    /**
     * The phone's media store as an app targeting SDK 28 sees it: rows keep their file path, and
     * writes need the storage permission. (Robolectric's own fake refuses file paths, as newer
     * targets see it.)
     */
    public static class LegacyMediaStore extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        private void checkStorage() {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("storage");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            checkStorage();
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            checkStorage();
            int before = rows.size();
            rows.removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0]));
            return before - rows.size();
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /** Opens the screen that the main screen started, which pauses below it. */
    <T extends Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) throw new AssertionError(intent);
        main.pause();
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return opened;
    }

    /** A notification button press, as its PendingIntent sends it. */
    void tap(String notificationAction) {
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction(app.getPackageName() + "." + notificationAction));
        idle();
    }

    /** A media-button press, delivered as the system does: an ordered broadcast. */
    void press(int keyCode) {
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)), null);
        idle();
    }

    /** Runs what the looper has due, and the services the app started since, as the system would. */
    void idle() {
        shadowOf(getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!MediaPlayerService.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(MediaPlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
            shadowOf(getMainLooper()).idle();
        }
    }

    MediaPlayerService service() {
        return service == null ? null : service.get();
    }


    /** Waits for a list filled by a background task, such as the artists fetch. */
    static boolean waitForItems(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (list.getAdapter() != null && list.getChildCount() > 0) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static void startServer() throws Exception {
        if (server != null) return;
        server = new ProcessBuilder("sh", "stubs/serve.sh").redirectErrorStream(true)
                .redirectOutput(new File("target/serve.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
    }

    static void stopServer() throws Exception {
        if (server != null) server.destroy();
        if (server != null) server.waitFor();
        server = null;
    }
}
