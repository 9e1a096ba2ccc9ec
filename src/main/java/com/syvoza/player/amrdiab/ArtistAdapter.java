/*
 * Shows a list of other artists' apps in a RecyclerView and opens each app's store page when its
 * row is tapped. The adapter binds one ArtistApp per row, showing its song count, name and
 * picture. The ViewHolder's click handler reads the same list by adapter position to build the
 * store link.
 */
package com.syvoza.player.amrdiab;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference, so the caller's later changes to this list appear only after the adapter
     * is notified of them.
     */
    private final ArrayList<ArtistApp> artists;

    public ArtistAdapter(Context context, ArrayList<ArtistApp> artists) {
        this.context = context;
        this.artists = artists;
    }

    @Override
    public ArtistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false);
        return new ArtistAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The count comes before the Arabic word for songs: a count of 12 gives "12 الأغاني".
        holder.tracks.setText(String.format("%d الأغاني", artists.get(position).getTracksCount()));
        holder.artist.setText(artists.get(position).getArtistName());
        // Picture paths are relative, so the base_url string resource is put in front of each one;
        // centerCrop fills the image view.
        Glide.with(context).load(context.getString(R.string.base_url) + artists.get(position).getPicLink()).centerCrop().into(holder.artistPic);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView artist, tracks;
        ImageView artistPic;

        public ViewHolder(View view) {
            super(view);
            artist = view.findViewById(R.id.artist);
            tracks = view.findViewById(R.id.tracksCount);
            artistPic = view.findViewById(R.id.artistPic);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Open the artist's app in the Play Store app, or in the browser if it is missing
                    try {
                        // getAdapterPosition is read at click time, so the link matches the row
                        // tapped even if the list has shifted since it was bound.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + artists.get(getAdapterPosition()).getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + artists.get(getAdapterPosition()).getPackageName())));
                    }

                }
            });

        }
    }
}
