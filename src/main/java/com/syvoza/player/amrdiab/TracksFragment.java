/*
 * Builds the track list screen: a collapsing app bar whose avatar, rate and share icons fade as it
 * collapses, two play buttons, two shuffle buttons, and a RecyclerView backed by TracksAdapter.
 * The adapter starts empty in onCreateView and is filled from StorageUtil.loadAudio on every
 * onResume. Play starts index 0 of the stored list in single-track mode and replaces the adapter.
 * Shuffle stores a shuffled copy as the playlist and switches MediaPlayerService into playlist and
 * shuffle mode. Both paths broadcast the mode change so that adapters registered for it update
 * their marked row. A full-screen ad manager is created lazily and asked to show an ad when
 * shuffle is tapped.
 */
package com.syvoza.player.amrdiab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;

public class TracksFragment extends Fragment implements AdManager.AdMobFullscreenDelegate{

    public TracksFragment() {
        // Required empty public constructor
    }

    /**
     * Created on first use by getAdManager, with this fragment as its delegate.
     */
    private AdManager fullscreenManager;

    private AdManager getAdManager() {
        if (fullscreenManager == null) {
            configureManager();
        }
        return fullscreenManager;
    }

    /**
     * Creates the manager if there is none, otherwise reloads its ad. getAdManager only calls this
     * while the field is null, so from there only the creating branch runs.
     */
    private void configureManager(){
        if (fullscreenManager == null) {
            fullscreenManager = new AdManager(getActivity(), this);
        } else {
            fullscreenManager.reloadAd();
        }
    }


    private RecyclerView recyclerView;
    private ImageView ivRate,ivShare;
    private ImageView artist;
    private LinearLayout collapsingLayout;
    private LinearLayout linearLayout4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracks, container, false);
        // Runs before any view lookup, and on first use it also creates the manager.
        getAdManager().completed();
        artist = view.findViewById(R.id.artistAvatar);
        ivRate = view.findViewById(R.id.ivRate);
        ivShare = view.findViewById(R.id.ivShare);
        LinearLayout btnMix = view.findViewById(R.id.btnMix);
        LinearLayout btnMix2 = view.findViewById(R.id.btnMix2);
        LinearLayout btnPlay = view.findViewById(R.id.btnPlay);
        LinearLayout btnPlay2 = view.findViewById(R.id.btnPlay2);
        collapsingLayout = view.findViewById(R.id.collapsingLayout);
        linearLayout4 = view.findViewById(R.id.linearLayout4);
        ivRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showRateDialog();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset ranges from 0 when expanded to minus the total scroll range when
                // collapsed. Only the fully collapsed state shows collapsingLayout instead of
                // linearLayout4.
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    collapsingLayout.setVisibility(View.VISIBLE);
                    linearLayout4.setVisibility(View.INVISIBLE);
                } else {
                    collapsingLayout.setVisibility(View.INVISIBLE);
                    linearLayout4.setVisibility(View.VISIBLE);
                }
                // The alpha fades linearly with the offset. With a scroll range of 300, an offset
                // of 0 gives 1.0, -150 gives 0.5 and -300 gives 0.
                artist.setAlpha(verticalOffset / (float) appBarLayout.getTotalScrollRange() + 1);
                ivRate.setAlpha(verticalOffset / (float) appBarLayout.getTotalScrollRange() + 1);
                ivShare.setAlpha(verticalOffset / (float) appBarLayout.getTotalScrollRange() + 1);
            }
        });


        // Shuffles a freshly loaded copy of the stored songs and saves it as the playlist. Both
        // service flags are set before playAudio(0) is called, and StartPlayList and
        // ChangedToPlayList are broadcast after it.
        View.OnClickListener shuffle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdManager().showAdd();
                ArrayList<Song> mixSongs = new StorageUtil(getActivity()).loadAudio();
                Collections.shuffle(mixSongs);
                new StorageUtil(getActivity()).storePlayList(mixSongs);
                MediaPlayerService.isShuffle = true;
                MediaPlayerService.isPlayList = true;
                ((MainActivity) getActivity()).playAudio(0);
                getActivity().sendBroadcast(new Intent(getActivity().getPackageName() + ".StartPlayList"));
                getActivity().sendBroadcast(new Intent(getActivity().getPackageName() + ".ChangedToPlayList"));
            }
        };

        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both service mode flags are cleared before playAudio(0), in the opposite way to
                // the shuffle path.
                ArrayList<Song> songs = new StorageUtil(getActivity()).loadAudio();
                MediaPlayerService.isShuffle = false;
                MediaPlayerService.isPlayList = false;
                ((MainActivity) getActivity()).playAudio(0);
                // The new adapter's constructor reads MediaPlayerService state after playAudio(0)
                // and registers its own receivers, so the replaced one's are unregistered first.
                ((TracksAdapter) recyclerView.getAdapter()).onDestroy();
                recyclerView.setAdapter(new TracksAdapter(getActivity(), songs));
                // Existing adapters receive no broadcast of their own here, since TracksAdapter
                // does not register for ChangedToTracks.
                getActivity().sendBroadcast(new Intent(getActivity().getPackageName() + ".ChangedToTracks"));
            }
        };

        btnMix.setOnClickListener(shuffle);
        btnMix2.setOnClickListener(shuffle);
        btnPlay.setOnClickListener(play);
        btnPlay2.setOnClickListener(play);

        recyclerView = view.findViewById(R.id.trackList);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // With zero items nothing is bound, so a curPlaying taken from the service has no effect
        // until onResume supplies songs.
        recyclerView.setAdapter(new TracksAdapter(getActivity(), new ArrayList<Song>()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }

    /**
     * Shares a Play Store page address built from the package name, as plain text, through a
     * system chooser.
     */
    private void share(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,String.format("https://play.google.com/store/apps/details?id=%s", getActivity().getPackageName()));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Поделиться"));
    }


    @Override
    public void onResume() {
        super.onResume();
        ((TracksAdapter) recyclerView.getAdapter()).setAllSongs(new StorageUtil(getActivity()).loadAudio());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreateView having set recyclerView; the call unregisters whichever adapter
        // is current at that point.
        super.onDestroy();
        ((TracksAdapter) recyclerView.getAdapter()).onDestroy();
    }

    /**
     * Both delegate callbacks do nothing.
     */
    @Override
    public void ADLoaded() {

    }

    @Override
    public void ADIsClosed() {

    }
}
