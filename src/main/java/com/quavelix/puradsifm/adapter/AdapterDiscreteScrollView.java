/*
 * Feeds a RecyclerView with one card per media item, and each card shows only that station's
 * artwork. Binding looks up the item's metadata in MusicLibrary by its media id and has Picasso
 * load the album-art URI into the card's icon. The view holder makes the icon square, with a side
 * taken from the screen width that it reads through the activity passed in at construction.
 */
package com.quavelix.puradsifm.adapter;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quavelix.puradsifm.ActivityLandingScreen;
import com.quavelix.puradsifm.R;
import com.quavelix.puradsifm.service.contentcatalogs.MusicLibrary;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterDiscreteScrollView extends RecyclerView.Adapter<AdapterDiscreteScrollView.ViewHolder> {

    private List<MediaBrowserCompat.MediaItem> data;

    private ActivityLandingScreen shopActivity;

    public AdapterDiscreteScrollView(List<MediaBrowserCompat.MediaItem> data, ActivityLandingScreen shopActivity) {
        this.data = data;
        this.shopActivity = shopActivity;
    }

    @Override
    public AdapterDiscreteScrollView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated with attachToRoot false because the RecyclerView attaches it, and
        // the activity is passed along so the holder can measure the display.
        return new AdapterDiscreteScrollView.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_card, parent, false),shopActivity
        );
    }

    @Override
    public void onBindViewHolder(AdapterDiscreteScrollView.ViewHolder holder, final int position) {
        // The media id is the key into MusicLibrary for both the metadata and the filename lookups
        // below.
        String stationId = data.get(position).getDescription().getMediaId();
        // This can be null for an id the library does not know, and then nothing is loaded into
        // the card.
        MediaMetadataCompat item = MusicLibrary.getMetadata(stationId);
            if (item != null) {
                String title = item.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                String album = item.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                String image = item.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
                String filename = MusicLibrary.getMusicFilename(stationId);

                Picasso.get().load(image)
                        .into(holder.img_icon);
            }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_icon,img_playPause;
        private RelativeLayout rl_playPause;

        public ViewHolder(View itemView, ActivityLandingScreen shopActivity) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.image);
            img_playPause = itemView.findViewById(R.id.img_playPause);
            rl_playPause = itemView.findViewById(R.id.rl_playPause);

            // Square icon sized to five eighths of the screen width
            DisplayMetrics displayMetrics = new DisplayMetrics();
            shopActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Integer division rounds down at each step: a width of 1080 gives a halfWidth of 540,
            // and the side is 540 + 135 = 675.
            int halfWidth = displayMetrics.widthPixels/2;
            int side = halfWidth + halfWidth/4;
            img_icon.getLayoutParams().height =   side;
            img_icon.getLayoutParams().width =   side;


        }
    }

}
