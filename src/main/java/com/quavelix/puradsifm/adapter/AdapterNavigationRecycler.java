/*
 * Fills the navigation drawer with one row per station, and each row shows the artwork and title
 * from MusicLibrary metadata. The selected station is the activity's current position, which
 * ActivityLandingScreen holds. That row's title is coloured with the primary colour and every
 * other title is white. Tapping a row scrolls the activity's list to that position, closes the
 * drawer, stores the new position, and then rebinds every row so the highlight moves.
 */
package com.quavelix.puradsifm.adapter;

import android.graphics.Color;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavelix.puradsifm.ActivityLandingScreen;
import com.quavelix.puradsifm.R;
import com.quavelix.puradsifm.service.contentcatalogs.MusicLibrary;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterNavigationRecycler extends RecyclerView.Adapter<AdapterNavigationRecycler.ViewHolder> {
    private ActivityLandingScreen context;
    private List<MediaBrowserCompat.MediaItem> mData;

    public AdapterNavigationRecycler(ActivityLandingScreen context, List<MediaBrowserCompat.MediaItem> mData) {
        this.context = context;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.navigationrecyclerview_adapter, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String stationId = mData.get(position).getDescription().getMediaId();
        MediaMetadataCompat item = MusicLibrary.getMetadata(stationId);
        if (item != null) {
            String title = item.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String album = item.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String image = item.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            String filename = MusicLibrary.getMusicFilename(stationId);

             Picasso.get().load(image)
                    .into(holder.image);

            holder.nav.setText(title);

            // The listener keeps the position from bind time, and it is attached only when
            // metadata was found.
            holder.rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.smoothScrollToSelectedPosition(position);
                    context.closeDrawer();
                    // The position must be stored before the rebind below, because
                    // onBindViewHolder reads it to pick each row's colour.
                    context.setCurrentPosition(position);
                    // Every row is refreshed, not just the tapped one, so the row that was
                    // highlighted before turns white again.
                    notifyItemRangeChanged(0, getItemCount());

                }
            });


        }

        // This check runs whether or not metadata was found. Both colours are set explicitly
        // because recycled holders keep the colour from their last binding.
        if (context.getCurrentPosition() == position) {
            holder.nav.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.nav.setTextColor(Color.WHITE);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nav;
        ImageView image;
        RelativeLayout rl_root;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_root = itemView.findViewById(R.id.rl_root);
            nav = itemView.findViewById(R.id.nav);
            image = itemView.findViewById(R.id.image);
        }
    }
}
