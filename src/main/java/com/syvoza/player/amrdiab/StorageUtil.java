/*
 * Keeps the song lists, the artists list and the current index in one private preferences file.
 * Lists go through store, which writes them as Gson JSON under a key, and load, which reads them
 * back with a type token. Writes use apply, so a later read through any StorageUtil instance sees
 * the new value at once while the disk write happens in the background.
 */
package com.syvoza.player.amrdiab;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the song lists, the current index and the artists list in shared preferences, the lists
 * as JSON. A list never stored loads empty; an index never stored loads as -1.
 */
public class StorageUtil {

    private static final String STORAGE = "com.syvoza.player.amrdiab.STORAGE";
    /**
     * Built once; the type token keeps the generic ArrayList<Song> type so Gson makes Song
     * objects, not maps.
     */
    private static final Type SONGS = new TypeToken<ArrayList<Song>>() {}.getType();
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAudio(ArrayList<Song> songs) {
        store("audio", songs);
    }

    public ArrayList<Song> loadAudio() {
        return load("audio", SONGS);
    }

    public void storePlayList(ArrayList<Song> songs) {
        store("playList", songs);
    }

    public ArrayList<Song> loadPlayList() {
        return load("playList", SONGS);
    }

    public void storeArtists(ArrayList<ArtistApp> artists) {
        store("artists", artists);
    }

    public ArrayList<ArtistApp> loadArtists() {
        // The artists type token is built on each call rather than cached like the song one.
        return load("artists", new TypeToken<ArrayList<ArtistApp>>() {}.getType());
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).apply();
    }

    public int loadAudioIndex() {
        // -1 means no song has been chosen yet.
        return preferences.getInt("audioIndex", -1);
    }

    private void store(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    private <T> ArrayList<T> load(String key, Type type) {
        String json = preferences.getString(key, null);
        // A missing key gives a new empty list, so callers never need to check for null in that
        // case; stored "[]" also loads as an empty list.
        return json == null ? new ArrayList<T>() : gson.<ArrayList<T>>fromJson(json, type);
    }
}
