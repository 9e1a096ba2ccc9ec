/*
 * Shows one song's title and words. The song is passed in the fragment's arguments under the key
 * "song", so instances are built with newInstance and onCreateView reads it back from there.
 */
package com.syvoza.player.amrdiab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows a song's title and words over the tabs.
 */
public class SongTextFragment extends Fragment {

    public static SongTextFragment newInstance(Song song) {
        SongTextFragment fragment = new SongTextFragment();
        Bundle args = new Bundle();
        // Arguments are kept when the system re-creates the fragment, so the song is still there
        // after a rebuild.
        args.putSerializable("song", song);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_text, container, false);
        // Depends on newInstance having set the arguments; the key must match the one used there.
        Song song = (Song) getArguments().getSerializable("song");
        ((TextView) view.findViewById(R.id.tvTitle)).setText(song.getTitle());
        ((TextView) view.findViewById(R.id.tvText)).setText(song.getText());
        return view;
    }
}
