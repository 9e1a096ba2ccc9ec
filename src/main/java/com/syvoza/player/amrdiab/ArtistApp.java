/*
 * Holds one entry for the artist list: the app's store package name, display name, song count, and
 * a picture path relative to the base URL. It has getters only, so values are set once in the
 * constructor.
 */
package com.syvoza.player.amrdiab;

public class ArtistApp {

    private String packageName;
    private int tracksCount;
    private String artistName;
    private String picLink;

    public String getPackageName() {
        return packageName;
    }

    public int getTracksCount() {
        return tracksCount;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getPicLink() {
        return picLink;
    }

    /**
     * The name parameter comes before the count, which is not the order the fields are declared
     * in.
     */
    public ArtistApp(String packageName, String artistName, int tracksCount, String picLink) {
        this.packageName = packageName;
        this.tracksCount = tracksCount;
        this.artistName = artistName;
        this.picLink = picLink;
    }

}
