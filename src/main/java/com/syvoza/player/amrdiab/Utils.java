/*
 * Static helpers for the player. They look up resource ids by name through reflection, tint a view
 * background, build the song list from raw resources, format durations, and make a song the
 * default ringtone or alarm. storeSongs pairs each entry of R.array.song_titles with the raw and
 * string resources named mmm1, mmm2 and so on, then saves the list through StorageUtil.
 * setRingtone copies the song's raw resource into the public ringtones folder and registers the
 * copy in MediaStore. It then sets the copy as the default, or hands off to the write-settings
 * screen or a storage permission request when access is missing.
 */
package com.syvoza.player.amrdiab;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Reads a static int field by name from an R class; for example, getResId("mmm1", R.raw.class)
     * returns R.raw.mmm1. Any failure, such as a missing name, is logged and returns -1. The
     * object passed to getInt is ignored for static fields.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void changeViewColor(Context context, View v, int drawable, int color) {
        // mutate() gives the wrapped drawable its own state, so the tint does not spread to other
        // users of the same resource.
        Drawable curBg = DrawableCompat.wrap(context.getResources().getDrawable(drawable)).mutate();
        int tintColor = context.getResources().getColor(color);
        DrawableCompat.setTint(curBg, tintColor);
        v.setBackground(curBg);
    }

    public static void storeSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] titles = context.getResources().getStringArray(R.array.song_titles);
        // Title i (zero-based) uses resources named mmm(i+1). A song whose lookup or metadata read
        // throws is logged and skipped, so the stored list can be shorter than the titles array.
        for (int i = 0; i < titles.length; i++) {
            try {
                int resId = getResId("mmm" + (i + 1), R.raw.class);
                String text = context.getString(getResId("mmm" + (i + 1), R.string.class));
                // A numeric android.resource URI lets MediaMetadataRetriever open the raw file and
                // report its duration in milliseconds.
                Uri uri = Uri.parse(String.format("android.resource://%s/%d", context.getPackageName(), resId));
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(context, uri);
                songs.add(new Song(
                        context.getResources().getString(R.string.artistName),
                        titles[i],
                        parseDuration(Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))),
                        resId, text));
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list is stored even when every entry failed and it is empty.
        new StorageUtil(context).storeAudio(songs);
    }

    /**
     * Seconds are the remainder after whole minutes. For example, 215000 ms gives 3 minutes and
     * 215 - 180 = 35 seconds, "03:35". Minutes are not capped, so 3,700,000 ms gives "61:40".
     */
    public static String parseDuration(long time) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
        return String.format("%02d:%02d", minutes, seconds);
    }

    public static void setRingtone(final Context context, final Song song, boolean isRingtone) {
        // Recorded on MainActivity before any step that can return early or hand off to another
        // screen.
        MainActivity.song = song;
        try {
            String path = Environment.getExternalStoragePublicDirectory("ringtones").getAbsolutePath();
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file is named after the song title, so exporting the same title again overwrites
            // the earlier copy.
            File newSongFile = new File(path + "/", song.getTitle() + ".mp3");
            Uri uri = Uri.parse(String.format("android.resource://%s/%d", context.getPackageName(), song.getResId()));
            ContentResolver cr = context.getContentResolver();
            AssetFileDescriptor resFileDescriptor = null;
            try {
                resFileDescriptor = cr.openAssetFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Closing the input stream also closes the descriptor.
            try (FileInputStream fis = resFileDescriptor.createInputStream();
                 FileOutputStream fos = new FileOutputStream(newSongFile)) {
                // Copies in 1 KB chunks. read returns the number of bytes to write, or -1 at the
                // end of the stream.
                byte[] readData = new byte[1024];
                int i = fis.read(readData);
                while (i != -1) {
                    fos.write(readData, 0, i);
                    i = fis.read(readData);
                }

            } catch (IOException io) {
                io.printStackTrace();
                // A failed copy is neither registered nor made the default.
                return;
            }


            // Save the name and description of a sound file into a content values.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, newSongFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, newSongFile.length());
            values.put(MediaStore.Audio.Artists.ARTIST, song.getArtist());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            // IS_ALARM is always the inverse of IS_RINGTONE, so the entry is flagged as exactly
            // one of the two.
            values.put(MediaStore.Audio.Media.IS_ALARM, !isRingtone);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            Uri fileUri = MediaStore.Audio.Media.getContentUriForPath(newSongFile.getAbsolutePath());
            // Any row already registered for this path is deleted before the insert, so repeated
            // exports leave a single MediaStore entry.
            context.getContentResolver().delete(fileUri, MediaStore.MediaColumns.DATA + "=?", new String[]{newSongFile.getAbsolutePath()});
            Uri newUri = cr.insert(fileUri, values);

            try {
                // On API 23 and later, a missing write-settings permission opens the system
                // settings screen with request code 1 for a ringtone or 2 for an alarm, then
                // returns. The copied file and its MediaStore entry stay in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Need to request permission only on API 23+
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        ((Activity) context).startActivityForResult(intent, isRingtone?1:2);
                        return;
                    }
                    // Then set the ringtone
                    RingtoneManager.setActualDefaultRingtoneUri(context, isRingtone ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_ALARM, newUri);
                    // The same URI is also written to Settings.System under the ringtone or alarm
                    // key.
                    Settings.System.putString(cr, isRingtone ? Settings.System.RINGTONE : Settings.System.ALARM_ALERT, newUri.toString());
                    Toast.makeText(context, String.format("اضبط %s", "_"), Toast.LENGTH_SHORT).show();
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(context, isRingtone ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_ALARM, newUri);
                    Settings.System.putString(cr, isRingtone ? Settings.System.RINGTONE : Settings.System.ALARM_ALERT, newUri.toString());
                    Toast.makeText(context, String.format("اضبط %s", "_"), Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, isRingtone ? 1 : 2);
            }
        }
    }

}
