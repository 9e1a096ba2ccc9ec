/*
 * Backs the playlist RecyclerView and keeps its now-playing marker in step with the playback
 * service. curPlaying holds the index of the current song in allSongs, or -1 when the playlist is
 * not the active source. The four receivers registered in the constructor update it and the songs'
 * playing flags from service broadcasts, and onDestroy must be called to unregister them. Row taps
 * and the per-row popup menu call into MainActivity to play, pause or resume, and they send
 * ChangedToPlayList. Play next reorders the list and saves it through StorageUtil.
 */
package com.syvoza.player.amrdiab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Song> allSongs;
    private boolean isPlaying;
    /**
     * Index into allSongs of the current song; -1 hides every equalizer icon and the play-next
     * menu item.
     */
    private int curPlaying = -1;

    /**
     * Pause only clears flags and keeps curPlaying, so the current row keeps its icon, which
     * onBindViewHolder stops animating while MediaPlayerService.isPlaying is false.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // clear the playing flags and refresh the list
            clearFlags();

            notifyDataSetChanged();
        }
    };

    // listen to resume actions
    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the current song index from playback service
            int songIndex = intent.getIntExtra("pos", -1);

            if (songIndex != -1) {

                // reload the playlist from storage if it is empty
                if (allSongs.size() == 0) {
                    StorageUtil storage = new StorageUtil(context);
                    allSongs = storage.loadPlayList();
                }

                // An index from the service that is out of range for the list now held changes
                // nothing, e.g. pos 7 with five songs returns at once.
                if (songIndex < 0 || songIndex >= allSongs.size())
                    return;

                curPlaying = songIndex;

                // mark the resumed song as playing
                clearFlags();
                allSongs.get(songIndex).setPlaying(true);

                notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver tracksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Switching to the tracks list means the playlist is no longer the source, so no row
            // is marked.
            curPlaying = -1;

            clearFlags();

            notifyDataSetChanged();
        }
    };

    // listen from service when next song is loaded
    private BroadcastReceiver newAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the current song index from playback service
            int songIndex = intent.getIntExtra("pos", -1);

            if (songIndex != -1) {

                // reload the playlist from storage
                StorageUtil storage = new StorageUtil(context);
                // Unlike resume, the list is always reloaded here, so a changed playlist in
                // storage is shown before the new index is applied.
                allSongs = storage.loadPlayList();

                if (songIndex < 0 || songIndex >= allSongs.size())
                    return;

                curPlaying = songIndex;

                clearFlags();
                allSongs.get(songIndex).setPlaying(true);

                notifyDataSetChanged();

            }
        }
    };

    public PlayListAdapter(Context context, ArrayList<Song> allSongs) {
        // Starts from the service's index only in playlist mode; otherwise -1 keeps all rows
        // unmarked.
        if (MediaPlayerService.isPlayList)
            this.curPlaying = MediaPlayerService.audioIndex;

        this.context = context;
        this.allSongs = allSongs;

        // Registration stops at the first failure, which is only printed, so the receivers after
        // it stay unregistered.
        try {
            // register to a receiver in order to listen for switching to the tracks list
            context.registerReceiver(tracksReceiver, new IntentFilter(context.getPackageName() + ".ChangedToTracks"));
            // register to a receiver in order to listen to playback pausing actions
            context.registerReceiver(pauseReceiver, new IntentFilter(context.getPackageName() + ".PlayListPauseReceiver"));
            // register to a receiver in order to listen to playback resuming actions
            context.registerReceiver(resumeReceiver, new IntentFilter(context.getPackageName() + ".PlayListResumeReceiver"));
            // register to a receiver in order to listen to playback for new audio to load its information
            context.registerReceiver(newAudioReceiver, new IntentFilter(context.getPackageName() + ".NewPlayListReceiver"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list without notifying the view and leaves curPlaying unchanged, so the caller
     * must refresh it and keep the index valid for the new list.
     */
    public void setAllSongs(ArrayList<Song> allSongs) {
        this.allSongs = allSongs;
    }

    @NonNull
    @Override
    public PlayListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (curPlaying != -1) {
            // Rows are matched by hashCode, not by position: getItemId returns the song's
            // hashCode, so a row is marked when its song's hash equals that of the song at
            // curPlaying, and two songs with equal hashes would both show the icon.
            if (allSongs.get(curPlaying).hashCode() == getItemId(position)) {
                holder.gif.setVisibility(View.VISIBLE);
                // The equalizer background set in ViewHolder is an AnimationDrawable, animated
                // while the service plays and frozen while paused.
                if (MediaPlayerService.isPlaying) {
                    ((AnimationDrawable) holder.gif.getBackground()).start();
                } else {
                    ((AnimationDrawable) holder.gif.getBackground()).stop();
                }
            } else {
                holder.gif.setVisibility(View.GONE);
            }
        } else {
            holder.gif.setVisibility(View.GONE);
        }

        // Numbering is one-based, e.g. position 0 shows "1.".
        holder.num.setText(String.format("%d.", position + 1));
        holder.artist.setText(allSongs.get(position).getArtist());
        holder.title.setText(allSongs.get(position).getTitle());
        holder.duration.setText(allSongs.get(position).getDuration());
    }

    @Override
    public int getItemCount() {
        return allSongs.size();
    }

    @Override
    public long getItemId(int position) {
        return allSongs.get(position).hashCode();
    }

    /**
     * Clears all playing flags and, if playback is active, marks the song at the given position as playing.
     */
    public void onResume(boolean isPlaying, int position) {
        // position must be a valid index when isPlaying is true; flags change without notifying
        // the view.
        clearFlags();
        this.isPlaying = isPlaying;
        if (this.isPlaying)
            allSongs.get(position).setPlaying(true);
    }

    /**
     * Only the Song flags change; curPlaying and the view are left for the caller to update.
     */
    public void clearFlags() {
        // mark all songs as not playing
        for (int i = 0; i < allSongs.size(); i++) {
            allSongs.get(i).setPlaying(false);
        }
    }

    /**
     * Must run when the list goes away so the receivers registered in the constructor stop firing
     * into this adapter; an exception here is swallowed and skips the receivers after it.
     */
    public void onDestroy() {
        try {
            //Unregister the receiver
            context.unregisterReceiver(tracksReceiver);
            // Unregister broadcast receiver to listen for changes in audio status
            context.unregisterReceiver(newAudioReceiver);
            // Unregister the receiver listening to playback resuming actions
            context.unregisterReceiver(resumeReceiver);
            // Unregister the receiver listening to playback pausing actions
            context.unregisterReceiver(pauseReceiver);
        } catch (Exception ignored) {

        }

    }

    /**
     * Re-reads the service's static state, e.g. audioIndex 3 in playlist mode marks the fourth
     * row, then redraws every row.
     */
    public void notifyPlayingChanged() {
        if (MediaPlayerService.isPlayList)
            this.curPlaying = MediaPlayerService.audioIndex;
        else
            this.curPlaying = -1;

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView num, artist, title, duration;
        Button menu;
        ImageView gif;
        PopupWindow menuPopup;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap switches playback to playlist mode, both by broadcast and through
                    // the static flag.
                    context.sendBroadcast(new Intent(context.getPackageName() + ".ChangedToPlayList"));
                    MediaPlayerService.isPlayList = true;
                    // Tapping the current row toggles pause and resume by the song's own playing
                    // flag; any other row starts that position. The context must be a MainActivity
                    // for these casts to work.
                    if (curPlaying == ViewHolder.this.getAdapterPosition()) {
                        if (allSongs.get(getAdapterPosition()).isPlaying())
                            ((MainActivity) context).pauseAudio();
                        else
                            ((MainActivity) context).resumeAudio();
                    } else {
                        ((MainActivity) context).playAudio(getAdapterPosition());
                        curPlaying = ViewHolder.this.getAdapterPosition();

                    }
                }
            });

            gif = v.findViewById(R.id.gif);
            gif.setBackgroundResource(R.drawable.equalizer);

            num = v.findViewById(R.id.tvNum);
            title = v.findViewById(R.id.tvTitle);
            artist = v.findViewById(R.id.tvArtist);
            duration = v.findViewById(R.id.tvDuration);

            menu = v.findViewById(R.id.btnMenu);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMenuPopUpWindow(getAdapterPosition());
                    // The popup opens up and to the left of the button: x is -153 raw pixels and y
                    // is -240 dp in pixels, e.g. -480 at density 2.
                    menuPopup.showAsDropDown(v, -153, (int) (-240 * context.getResources().getDisplayMetrics().density));
                }
            });
        }

        /**
         * A new popup is inflated on every menu tap and kept in menuPopup so the click listener
         * can dismiss it.
         */
        private void setMenuPopUpWindow(final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_menu, null);
            // Play next needs a current song to insert after, so the item is hidden when no row is
            // marked.
            if (curPlaying == -1)
                popupView.findViewById(R.id.play_next_item).setVisibility(View.GONE);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (view.getId()) {
                        case R.id.play_item:
                            MediaPlayerService.isPlayList = true;
                            ((MainActivity) context).playAudio(getAdapterPosition());
                            curPlaying = ViewHolder.this.getAdapterPosition();
                            context.sendBroadcast(new Intent(context.getPackageName() + ".ChangedToPlayList"));
                            break;
                        case R.id.play_next_item:
                            // Skipped when the song already is current or next. Example: with
                            // curPlaying 2 and position 0, removing index 0 shifts the current
                            // song to 1, that index is stored, and the track goes in at 2, right
                            // after it; with position 5 it is removed and inserted at 3.
                            if (position != curPlaying + 1 && position != curPlaying) {
                                Song track = allSongs.get(position);
                                allSongs.remove(position);

                                // Removing an earlier song shifts the current song down one place,
                                // so the stored index and MainActivity.curSongIndex follow it.
                                if (position < curPlaying) {
                                    curPlaying--;
                                    // Store the new audio index
                                    new StorageUtil(context).storeAudioIndex(curPlaying);
                                    MainActivity.curSongIndex = curPlaying;
                                }
                                allSongs.add(curPlaying + 1, track);
                                // The reordered list is saved and every row is redrawn, since
                                // numbers and the marker may all move.
                                new StorageUtil(context).storePlayList(allSongs);
                                notifyDataSetChanged();
                            }
                            break;
                        case R.id.text_item:
                            ((MainActivity) context).addTextFragment(allSongs.get(getAdapterPosition()));
                            break;
                        case R.id.ring_item:
                            // Utils.setRingtone gets true from the ring item and false from the
                            // alarm item.
                            Utils.setRingtone(context, allSongs.get(getAdapterPosition()), true);
                            break;
                        case R.id.alarm_item:
                            Utils.setRingtone(context, allSongs.get(getAdapterPosition()), false);
                            break;
                    }
                    // Every menu choice closes the popup, including play next when it changes
                    // nothing.
                    menuPopup.dismiss();
                }
            };

            LinearLayout play = popupView.findViewById(R.id.play_item);
            LinearLayout playNext = popupView.findViewById(R.id.play_next_item);
            LinearLayout text = popupView.findViewById(R.id.text_item);
            LinearLayout alarm = popupView.findViewById(R.id.alarm_item);
            LinearLayout ring = popupView.findViewById(R.id.ring_item);

            play.setOnClickListener(onClickListener);
            playNext.setOnClickListener(onClickListener);
            text.setOnClickListener(onClickListener);
            alarm.setOnClickListener(onClickListener);
            ring.setOnClickListener(onClickListener);

            // Created focusable, so the popup takes input focus while shown.
            menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
    }
}
