/*
 * Holds one song's artist, title, duration text, raw resource id and words, plus a playing flag.
 * Being Serializable lets it travel in a Bundle, and its plain fields let Gson write and read it
 * as JSON.
 */
package com.syvoza.player.amrdiab;

import java.io.Serializable;

/**
 * One bundled song: kept as JSON by StorageUtil and handed to SongTextFragment in its arguments.
 */
public class Song implements Serializable {

    private String artist;
    private String title;
    private String duration;
    private int resId;
    private String text;
    /**
     * Not set by the constructor, so it starts false; as a non-transient field Gson stores and
     * restores it with the rest.
     */
    private boolean playing;

    public Song(String artist, String title, String duration, int resId, String text) {
        this.artist = artist;
        this.title = title;
        this.duration = duration;
        this.resId = resId;
        this.text = text;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
