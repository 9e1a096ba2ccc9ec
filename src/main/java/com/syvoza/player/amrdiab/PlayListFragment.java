/*
 * Shows the stored playlist in a list and keeps it in step with storage. The list is read from
 * StorageUtil.loadPlayList when the view is built, read again on every resume, and read again
 * whenever a StartPlayList broadcast arrives, which is then answered with a SetAdapter broadcast.
 * The receiver is registered with the activity in onCreateView and unregistered in onDestroyView,
 * so each view built registers exactly once and drops its registration when it goes.
 */
package com.syvoza.player.amrdiab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The playlist tab. When shuffle stores a new playlist (StartPlayList) it shows it and asks the
 * main screen to switch to this tab (SetAdapter).
 */
public class PlayListFragment extends Fragment {

    /**
     * Set in onCreateView; refresh and onDestroyView use it, so both rely on the view having been
     * built first.
     */
    private PlayListAdapter adapter;

    private BroadcastReceiver startPlayListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading before sending SetAdapter means the rows already show the new order when
            // the main screen switches to this tab.
            refresh();
            context.sendBroadcast(new Intent(context.getPackageName() + ".SetAdapter"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_playlist, container, false);
        adapter = new PlayListAdapter(getActivity(), new StorageUtil(getActivity()).loadPlayList());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Registered on the activity rather than the fragment, so it outlives nothing only because
        // onDestroyView removes it again.
        getActivity().registerReceiver(startPlayListReceiver, new IntentFilter(getActivity().getPackageName() + ".StartPlayList"));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Reads the list from storage every time instead of keeping its own copy, so a reordered or
     * reshuffled playlist shows up after any store.
     */
    private void refresh() {
        adapter.setAllSongs(new StorageUtil(getActivity()).loadPlayList());
        adapter.notifyPlayingChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; a second unregister of the same receiver
        // would throw.
        getActivity().unregisterReceiver(startPlayListReceiver);
        adapter.onDestroy();
    }
}
