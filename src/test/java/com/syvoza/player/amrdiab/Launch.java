/*
 * Starts the server through Host, launches MainActivity, and gathers the tab labels, the visible
 * track rows, the mini player's visibility and the singer rows into one text block that it prints.
 * Host.startServer runs before the launch, and Host.stopServer runs only after printing, so the
 * screen is read while the server is up.
 */
package com.syvoza.player.amrdiab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under its host, Robolectric, with the artists stand-in up, and prints
 * what the main screen shows. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Host.startServer();
        MainActivity activity = new Host().launch();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        out.append("\nTracks:\n");
        RecyclerView tracks = activity.findViewById(R.id.trackList);
        // getChildCount counts only the row views the RecyclerView has laid out, so rows scrolled
        // out of view are not printed.
        for (int i = 0; i < tracks.getChildCount(); i++) out.append(row(tracks.getChildAt(i), R.id.tvNum, R.id.tvTitle, R.id.tvArtist, R.id.tvDuration));
        out.append("Mini player: ").append(activity.findViewById(R.id.miniplayer).getVisibility() == View.VISIBLE ? "shown" : "hidden");
        out.append("\nMore singers:\n");
        RecyclerView singers = activity.findViewById(R.id.artistList);
        // The singer rows are read only after Host.waitForItems returns.
        Host.waitForItems(singers);
        for (int i = 0; i < singers.getChildCount(); i++) out.append(row(singers.getChildAt(i), R.id.artist, R.id.tracksCount));
        System.out.println(out);
        Host.stopServer();
    }

    /**
     * Joins the texts of the given TextView ids into one line; with two ids whose texts are A and
     * B it returns "  A B\n", two leading spaces from the start value and the first separator.
     */
    private static String row(View view, int... ids) {
        StringBuilder line = new StringBuilder(" ");
        // Each id must name a TextView inside the row, otherwise the cast fails.
        for (int id : ids) line.append(' ').append(((TextView) view.findViewById(id)).getText());
        return line.append('\n').toString();
    }
}
