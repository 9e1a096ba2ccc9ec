/*
 * Shows a list of Song objects in a RecyclerView, marks the row being played with an animated
 * equalizer, and sends taps on a row to MainActivity to play, pause or resume that track. The
 * adapter keeps one shared value, curPlaying, the index of the marked row. It is seeded from
 * MediaPlayerService in the constructor and then updated by row taps and by four broadcast
 * receivers. Each receiver also resets the songs' playing flags and rebinds every row. The
 * constructor registers those receivers on the given context, so onDestroy must be called before
 * the adapter is dropped or replaced. Each row also has a popup menu with play, text, alarm and
 * ringtone actions.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

    /**
     * Returns the adapter's own list reference rather than a copy, so changes made through it
     * appear after the next notify call.
     */
    public ArrayList<Song> getAllSongs() {
        return allSongs;
    }

    /**
     * Swaps the list without notifying and without touching curPlaying. Callers must call
     * notifyDataSetChanged themselves, and curPlaying must still be a valid index into the new
     * list, because onBindViewHolder indexes it directly.
     */
    public void setAllSongs(ArrayList<Song> allSongs) {
        this.allSongs = allSongs;
    }

    private ArrayList<Song> allSongs;
    /**
     * -1 means no row is marked. Any other value is used directly as an index into allSongs.
     */
    private int curPlaying = -1;

    private Context context;

    public TracksAdapter(Context context, ArrayList<Song> songs) {
        // Outside playlist mode, the service's current audioIndex becomes the marked row. In
        // playlist mode the adapter starts unmarked until a broadcast sets curPlaying.
        if (!MediaPlayerService.isPlayList) {
            curPlaying = MediaPlayerService.audioIndex;
        }
        this.context = context;
        allSongs = songs;
        // Every action name is the package name plus a fixed suffix, matching the intents sent by
        // this adapter and by TracksFragment. A failure is only logged, which leaves the adapter
        // without live updates.
        try {
            context.registerReceiver(playlistReceiver, new IntentFilter(context.getPackageName() + ".ChangedToPlayList"));
            context.registerReceiver(pauseReceiver, new IntentFilter(context.getPackageName() + ".AudioPauseReceiver"));
            context.registerReceiver(resumeReceiver, new IntentFilter(context.getPackageName() + ".AudioResumeReceiver"));
            context.registerReceiver(newAudioReceiver, new IntentFilter(context.getPackageName() + ".NewAudioReceiver"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (curPlaying != -1) {
            // A row is marked when its item id, its song's hashCode, equals the hashCode of the
            // song at curPlaying. For example, with curPlaying 2, only rows whose song hashes the
            // same as allSongs.get(2) show the equalizer.
            if (allSongs.get(curPlaying).hashCode() == getItemId(position)) {
                holder.gif.setVisibility(View.VISIBLE);
                // The animation follows the service's global isPlaying flag, not the song's own
                // playing flag. So a paused track stays marked but frozen.
                if (MediaPlayerService.isPlaying) {
                    ((AnimationDrawable) holder.gif.getBackground()).start();
                } else {
                    ((AnimationDrawable) holder.gif.getBackground()).stop();
                }
            } else {
                // The equalizer is hidden explicitly because a recycled holder may still show it
                // from an earlier row.
                holder.gif.setVisibility(View.GONE);
            }
        } else {
            holder.gif.setVisibility(View.GONE);
        }
        // Numbering is one-based: position 0 shows "1.".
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
        // The song's hashCode is what onBindViewHolder compares against the song at curPlaying.
        return allSongs.get(position).hashCode();
    }

    /**
     * Every action reads getAdapterPosition at click time, so it acts on the row's current
     * position rather than the position it was bound at.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, artist, duration, num;
        Button menu;
        ImageView gif;
        PopupWindow menuPopup;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap always leaves playlist and shuffle mode, and announces
                    // ChangedToTracks before the playback call is made.
                    context.sendBroadcast(new Intent(context.getPackageName() + ".ChangedToTracks"));
                    MediaPlayerService.isPlayList = false;
                    MediaPlayerService.isShuffle = false;
                    // Tapping the marked row toggles between pause and resume, based on the song's
                    // own playing flag as kept by the receivers. Tapping any other row starts that
                    // position.
                    if (curPlaying == getAdapterPosition()) {
                        if (allSongs.get(getAdapterPosition()).isPlaying()) {
                            ((MainActivity) context).pauseAudio();
                        } else {
                            ((MainActivity) context).resumeAudio();
                        }
                    } else {
                        ((MainActivity) context).playAudio(getAdapterPosition());
                        // curPlaying is set immediately, so a second tap on the same row toggles
                        // even before a receiver updates it.
                        curPlaying = getAdapterPosition();
                    }
                }
            });
            gif = itemView.findViewById(R.id.gif);
            // onBindViewHolder casts this background to AnimationDrawable, so this resource must
            // stay an animation drawable.
            gif.setBackgroundResource(R.drawable.equalizer);
            num = itemView.findViewById(R.id.tvNum);
            title = itemView.findViewById(R.id.tvTitle);
            artist = itemView.findViewById(R.id.tvArtist);
            duration = itemView.findViewById(R.id.tvDuration);
            menu = itemView.findViewById(R.id.btnMenu);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh popup is built on each tap. It is anchored to the button and offset
                    // by -153 pixels horizontally, and vertically by -240 multiplied by the screen
                    // density.
                    setMenuPopUpWindow();
                    menuPopup.showAsDropDown(v, -153, (int) (-240 * context.getResources().getDisplayMetrics().density));
                }
            });
        }


        /**
         * The play-next entry is hidden but still gets the shared listener. It has no case in the
         * switch, so tapping it would only dismiss the popup.
         */
        private void setMenuPopUpWindow() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popup_menu, null);
            view.findViewById(R.id.play_next_item).setVisibility(View.GONE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.play_item:
                            // Unlike a row tap, this path leaves isShuffle unchanged and
                            // broadcasts ChangedToTracks after playback has started.
                            MediaPlayerService.isPlayList = false;
                            ((MainActivity) context).playAudio(getAdapterPosition());
                            curPlaying = getAdapterPosition();
                            context.sendBroadcast(new Intent(context.getPackageName() + ".ChangedToTracks"));
                            break;
                        case R.id.text_item:
                            ((MainActivity) context).addTextFragment(allSongs.get(getAdapterPosition()));
                            break;
                        case R.id.alarm_item:
                            // The last argument picks the target: false sets the song as the
                            // alarm, true sets it as the ringtone.
                            Utils.setRingtone(context, allSongs.get(getAdapterPosition()), false);
                            break;
                        case R.id.ring_item:
                            Utils.setRingtone(context, allSongs.get(getAdapterPosition()), true);
                            break;
                    }
                    // The listener reads the menuPopup field when clicked, so it dismisses
                    // whichever popup this holder created most recently.
                    menuPopup.dismiss();
                }

            };
            LinearLayout playItem = view.findViewById(R.id.play_item);
            LinearLayout playNextItem = view.findViewById(R.id.play_next_item);
            LinearLayout textItem = view.findViewById(R.id.text_item);
            LinearLayout alarmItem = view.findViewById(R.id.alarm_item);
            LinearLayout ringItem = view.findViewById(R.id.ring_item);
            playItem.setOnClickListener(onClickListener);
            playNextItem.setOnClickListener(onClickListener);
            textItem.setOnClickListener(onClickListener);
            alarmItem.setOnClickListener(onClickListener);
            ringItem.setOnClickListener(onClickListener);
            menuPopup = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        }
    }

    /**
     * Resets every song's flag. The receivers call it before flagging one song, which leaves at
     * most one song flagged.
     */
    private void clearFlags() {
        for (int i = 0; i < allSongs.size(); i++) {
            allSongs.get(i).setPlaying(false);
        }
    }

    /**
     * All four unregister calls share one try block. If one throws, for example for a receiver
     * that was never registered, the calls after it are skipped and nothing is logged.
     */
    public void onDestroy() {
        try {
            context.unregisterReceiver(playlistReceiver);
            context.unregisterReceiver(newAudioReceiver);
            context.unregisterReceiver(resumeReceiver);
            context.unregisterReceiver(pauseReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * On pause the flags are cleared but curPlaying is kept, so the row stays marked and its
     * animation is stopped on rebind.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearFlags();
            notifyDataSetChanged();
        }
    };

    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pos is used as an index into this adapter's list and must be in range. A missing
            // extra yields -1 and the broadcast is ignored.
            int pos = intent.getIntExtra("pos", -1);
            if (pos != -1) {
                curPlaying = pos;
                clearFlags();
                allSongs.get(pos).setPlaying(true);
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Entering playlist mode unmarks every row and clears all playing flags.
     */
    private BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearFlags();
            curPlaying = -1;
            notifyDataSetChanged();
        }
    };
    /**
     * Handled the same way as resumeReceiver: the given track becomes the marked row and the only
     * one flagged as playing.
     */
    private BroadcastReceiver newAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int pos = intent.getIntExtra("pos", -1);
            if (pos != -1) {
                curPlaying = pos;
                clearFlags();
                allSongs.get(pos).setPlaying(true);
                notifyDataSetChanged();
            }
        }
    };

}
