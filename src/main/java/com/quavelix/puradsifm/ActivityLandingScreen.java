/*
 * Shows the stations loaded through a media browser connection to MusicService as a horizontal,
 * endlessly scrolling picker and as a list, with a title, a rate star and play/pause, next and
 * previous buttons. When the browser loads its children, the activity fills the session queue and
 * MusicLibrary's playing queues, then builds both adapters over the same list held in data. A
 * change in the picker starts the picked station through the transport controls. The controller
 * callback follows the service: state changes set the play/pause icon and flags, and metadata
 * changes scroll the picker to the reported station. A banner ad loads on create, and an
 * interstitial loads once the shared click counter reaches three on a picker change and is shown
 * as soon as it loads.
 */
package com.quavelix.puradsifm;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.quavelix.puradsifm.adapter.AdapterDiscreteScrollView;
import com.quavelix.puradsifm.adapter.AdapterNavigationRecycler;
import com.quavelix.puradsifm.adapter.Shop;
import com.quavelix.puradsifm.client.MediaBrowserHelper;
import com.quavelix.puradsifm.service.MusicService;
import com.quavelix.puradsifm.service.contentcatalogs.MusicLibrary;
import com.quavelix.puradsifm.utils.Constants;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class ActivityLandingScreen extends ActionBarCastActivity implements DiscreteScrollView.OnItemChangedListener, View.OnClickListener {

    /**
     * Picker positions are wrapped by infiniteAdapter, so they go through getRealPosition before
     * indexing data.
     */
    private DiscreteScrollView itemPicker;
    /**
     * Replaced by the loaded children in onChildrenLoaded and indexed by real picker positions;
     * empty until the first load.
     */
    private List<MediaBrowserCompat.MediaItem> data = new ArrayList<>();
    private Shop shop;
    private RelativeLayout ll_main;

    /**
     * Wraps shopAdapter so the picker scrolls endlessly; assigned in setAdapters.
     */
    private InfiniteScrollAdapter infiniteAdapter;
    private AdapterDiscreteScrollView shopAdapter;
    /**
     * Null until setAdapters runs, which is why each refresh checks it first.
     */
    private AdapterNavigationRecycler recyclerAdapter;

    private RecyclerView rv_stattionList;
    private ProgressBar progress_circular;

    private MediaBrowserHelper mMediaBrowserHelper;
    private Bundle mVoiceSearchParams;

    private TextView currentItemName;
    private ImageView rateItemButton, img_playPause;

    /**
     * Follows the last playback state: true after STATE_PLAYING, false after STATE_NONE,
     * STATE_PAUSED or STATE_ERROR.
     */
    private boolean mIsPlaying;

    /**
     * True suppresses autoplay for the next picker change only; setAdapters sets it again before
     * its first selection.
     */
    private boolean isFirstTime = true;

    /**
     * Set on STATE_PLAYING and cleared on every picker change to a station other than the one
     * playing. It decides whether play/pause toggles playback or starts the selected station.
     */
    private boolean firstPlayingStarted = false;

    /**
     * Index of the selected station, set on picker changes and on metadata changes, where it is
     * the index found in MusicLibrary's media items.
     */
    private int currentPosition = 0;

    public AdapterDiscreteScrollView getShopAdapter() {
        return shopAdapter;
    }

    /**
     * Play/pause reads this to pick the station to start when nothing has played yet.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Loaded from onCurrentItemChanged; its listener shows it as soon as a load succeeds.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);
        initializeToolbar();
        setVisibility(true);
        Constants.currentScreen = Constants.CurrentScreen.STATIONS;
        // Only creates the helper; it connects in onStart, and results arrive through
        // MediaBrowserConnection and MediaBrowserListener.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        // A voice search that starts this screen is played on connecting, as in onNewIntent.
        if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(getIntent().getAction()))
            mVoiceSearchParams = getIntent().getExtras();
        rv_stattionList = findViewById(R.id.list);
        progress_circular = findViewById(R.id.progress_circular);
        ll_main = findViewById(R.id.ll_main);
        currentItemName = findViewById(R.id.item_name);
        rateItemButton = findViewById(R.id.item_btn_rate);
        img_playPause = findViewById(R.id.img_playPause);
        shop = Shop.get();
        // The spinner stays up and the content hidden until onChildrenLoaded swaps them.
        progress_circular.setVisibility(View.VISIBLE);
        ll_main.setVisibility(View.GONE);

        itemPicker = findViewById(R.id.item_picker);
        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        // This activity receives a change for every new picker item, including scrolls started by
        // the buttons and by onMetadataChanged.
        itemPicker.addOnItemChangedListener(this);

        findViewById(R.id.item_btn_rate).setOnClickListener(this);
        findViewById(R.id.img_playPause).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_previous).setOnClickListener(this);

        // Diagonal in inches from pixel size over physical dpi: 1080x1920 at 480 dpi gives
        // sqrt(2.25² + 4²) ≈ 4.6 inches, so a large banner; above 5.5 inches a medium rectangle is
        // used.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        RelativeLayout layout = findViewById(R.id.adContainer);
        AdView mAdView = new AdView(this);
        if (screenInches > 5.5)
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        else
            mAdView.setAdSize(AdSize.LARGE_BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.banner));
        layout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Created without a request; the first load waits for the click counter in
        // onCurrentItemChanged.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullScreen));
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing on load puts the full-screen ad up right after the picker change that
                // requested it.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        };
        mInterstitialAd.setAdListener(adListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects while the screen is visible; onStop disconnects again.
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
        // Cleared so onNewIntent leaves a voice search for the next onConnected instead of using a
        // disconnected controller.
        isConnected = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            // onConnected plays these extras and clears them, so the search plays once. While the
            // browser is already connected, onConnected does not run again, so they play here.
            mVoiceSearchParams = intent.getExtras();
            if (isConnected && mVoiceSearchParams != null) {
                MediaControllerCompat.getMediaController(this).getTransportControls()
                        .playFromSearch(mVoiceSearchParams.getString(SearchManager.QUERY), mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }
    }

    /**
     * True from onConnected until onStop.
     */
    private boolean isConnected;
    private boolean isChildredLoaded;

    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
            isConnected = true;
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivityLandingScreen.this).getTransportControls()
                        .playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }

        /**
         * Each load replaces data, refills MusicLibrary's playing queues and the session queue
         * from the children, and rebuilds the adapters.
         */
        @Override
        protected void onChildrenLoaded(@NonNull String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.e("META_DATA", "onChildrenLoaded" + children.size());
            isChildredLoaded = true;
            data = children;
            progress_circular.setVisibility(View.GONE);
            ll_main.setVisibility(View.VISIBLE);
            getMediaController();
            // The playing queues are cleared, then refilled item by item with each child's id,
            // metadata and file name from MusicLibrary.
            MusicLibrary.clearPlayingQueues();
            for (MediaBrowserCompat.MediaItem item : children) {
                getMediaControllerCompat().addQueueItem(item.getDescription());
                String mediaId = item.getDescription().getMediaId();
                MusicLibrary.addPlayingQueueMediaItems(mediaId, MusicLibrary.getMetadata(mediaId), MusicLibrary.getMusicFilename(mediaId));
            }
            // With no children the adapters are not built, so setAdapters' children.get(0) is
            // never reached on an empty list.
            if (children.size() > 0)
                setAdapters(children);

        }
    }

    /**
     * Expects a non-empty list; the picker and the list adapters both read the same children.
     */
    private void setAdapters(final List<MediaBrowserCompat.MediaItem> children) {
        shopAdapter = new AdapterDiscreteScrollView(children,ActivityLandingScreen.this);
        infiniteAdapter = InfiniteScrollAdapter.wrap(shopAdapter);
        itemPicker.setAdapter(infiniteAdapter);
        // The transition time comes from DiscreteScrollViewOptions.
        itemPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());
        // The first item's title and rate star are set directly. Autoplay is skipped for this
        // first selection by isFirstTime, also when the children load again on a new connection.
        isFirstTime = true;
        // Called directly because setting the adapter alone does not set the title and star; the
        // position is reset to the first station to match.
        onItemChanged(children.get(0));
        setCurrentPosition(0);


        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv_stattionList.setLayoutManager(llm);
        recyclerAdapter = new AdapterNavigationRecycler(ActivityLandingScreen.this, children);
        rv_stattionList.setAdapter(recyclerAdapter);
    }

    /**
     * Any exception from the helper is printed and null is returned instead.
     */
    public MediaControllerCompat getMediaControllerCompat() {
        MediaControllerCompat mediaController = null;
        try {
            mediaController = mMediaBrowserHelper.getMediaController();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mediaController;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_next: {
                // Converts the wrapped picker position to a data index and wraps at the end: with
                // 5 stations index 4 goes to 0 and index 2 to 3.
                int current = infiniteAdapter.getRealPosition(itemPicker.getCurrentItem());
                if (current == data.size() - 1) {
                    current = 0;
                } else {
                    current = current + 1;
                }
                smoothScrollToSelectedPosition(current);
            }
            break;
            case R.id.img_playPause:
                // Counted here but checked only in onCurrentItemChanged, so play/pause presses
                // bring the next interstitial closer.
                Constants.noOfClick++;
                // After a station has played, the button toggles on mIsPlaying; before that it
                // starts the station at currentPosition.
                if (firstPlayingStarted) {
                    if (mIsPlaying)
                        mMediaBrowserHelper.getTransportControls().pause();
                    else
                        mMediaBrowserHelper.getTransportControls().play();
                } else {
                    playMedia(data.get(getCurrentPosition()).getMediaId());
                }
                break;

            case R.id.img_previous: {
                int current = infiniteAdapter.getRealPosition(itemPicker.getCurrentItem());
                // Index 0 is lifted to the size so the decrement wraps: with 5 stations 0 becomes
                // 4, and 3 becomes 2.
                if (current == 0) {
                    current = data.size();
                }
                current = current - 1;
                smoothScrollToSelectedPosition(current);

            }
            break;
            case R.id.item_btn_rate: {
                // Flips Shop's rated flag for the station under the picker and redraws the star to
                // match.
                int currentPos = infiniteAdapter.getRealPosition(itemPicker.getCurrentItem());
                MediaBrowserCompat.MediaItem item = data.get(currentPos);
                shop.setRated(item.getMediaId(), !shop.isRated(item.getMediaId()));
                changeRateButtonState(item);
            }
            break;
            // Any other clicked view only shows the unsupported-operation message.
            default:
                showUnsupportedSnackBar();
                break;
        }
    }

    /**
     * Takes a data index and leaves the scrolling to DiscreteScrollViewOptions.
     */
    public void smoothScrollToSelectedPosition(int position) {
        DiscreteScrollViewOptions.smoothScrollToUserSelectedPosition(itemPicker, position);
    }

    public void closeDrawer() {
        closeNavigationDrawer();
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int position) {
        // At three counts the counter resets and an interstitial is requested; two play/pause
        // presses followed by one picker change reach three.
        Constants.noOfClick++;
        if (Constants.noOfClick >= 3) {
            Constants.noOfClick = 0;
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
        // The wrapped adapter position is mapped to its data index before anything reads data.
        int positionInDataSet = infiniteAdapter.getRealPosition(position);
        setCurrentPosition(positionInDataSet);
        MediaBrowserCompat.MediaItem item = data.get(positionInDataSet);
        // The station the service already plays, such as one onMetadataChanged scrolls to, is not
        // started again and keeps its play/pause state.
        MediaMetadataCompat playing = MediaControllerCompat.getMediaController(this).getMetadata();
        boolean isPlayingStation = playing != null && item.getMediaId().equals(playing.getDescription().getMediaId());
        if (!isPlayingStation)
            firstPlayingStarted = false;
        onItemChanged(item);

        /* Avoid auto playing media for the first selection when the activity opens */
        if (isFirstTime) {
            isFirstTime = false;
        } else if (!isPlayingStation) {
            playMedia(item.getMediaId());
        }

        if (recyclerAdapter != null) {
            // Every row is rebound after the current position changes.
            recyclerAdapter.notifyItemRangeChanged(0, data.size());
        }
    }

    /**
     * Updates the title and star only; it never touches playback.
     */
    private void onItemChanged(MediaBrowserCompat.MediaItem item) {
        currentItemName.setText(item.getDescription().getTitle());
        changeRateButtonState(item);
    }

    /**
     * Sends the station's index in MusicLibrary's media items as the "position" extra along with
     * the media id.
     */
    private void playMedia(String mediaId) {

        int pos = getClickedPosition(mediaId);

        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);

        mMediaBrowserHelper.getTransportControls().playFromMediaId(mediaId, bundle);
    }

    /**
     * Linear, case-insensitive search by media id; an id that is not found returns 0, the same as
     * the first item.
     */
    private int getClickedPosition(String mediaId) {
        int pos = 0;
        List<MediaBrowserCompat.MediaItem> mediaItems = MusicLibrary.getMediaItems();
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaBrowserCompat.MediaItem item = mediaItems.get(i);
            String mediaIdP = item.getDescription().getMediaId();
            if (mediaIdP.equalsIgnoreCase(mediaId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Rated stations show a filled star in the rated colour, others an outlined star in the
     * secondary colour.
     */
    private void changeRateButtonState(MediaBrowserCompat.MediaItem item) {
        if (shop.isRated(item.getMediaId())) {
            rateItemButton.setImageResource(R.drawable.ic_star_black_24dp);
            rateItemButton.setColorFilter(ContextCompat.getColor(this, R.color.shopRatedStar));
        } else {
            rateItemButton.setImageResource(R.drawable.ic_star_border_black_24dp);
            rateItemButton.setColorFilter(ContextCompat.getColor(this, R.color.shopSecondary));
        }
    }

    private void showUnsupportedSnackBar() {
        Snackbar.make(itemPicker, R.string.msg_unsupported_op, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Mirrors the service's playback state and current station onto this screen.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat playbackState) {
            itemPicker.getCurrentItem();
            if (playbackState != null) {
                switch (playbackState.getState()) {
                    // Both states show the play icon so the next press resumes.
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_PAUSED:
                        img_playPause.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                        mIsPlaying = false;
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        // Playback was stopped from outside, close the screen
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        // From here play/pause toggles the current playback instead of starting
                        // the selected station.
                        firstPlayingStarted = true;
                        img_playPause.setImageResource(R.drawable.ic_pause_white_24dp);
                        mIsPlaying = true;
                        break;
                    // These states keep the icon and flags as they were.
                    case PlaybackStateCompat.STATE_CONNECTING:
                        break;
                    case PlaybackStateCompat.STATE_FAST_FORWARDING:
                        break;
                    case PlaybackStateCompat.STATE_REWINDING:
                        break;
                    case PlaybackStateCompat.STATE_ERROR:
                        // firstPlayingStarted stays set, so unless the picker moves, the next
                        // press calls play instead of starting the station again.
                        img_playPause.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                        mIsPlaying = false;
                        Toast.makeText(ActivityLandingScreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();

                        break;
                    case PlaybackStateCompat.STATE_BUFFERING:
                        break;
                    case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                        break;
                    case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                        break;
                    case PlaybackStateCompat
                            .STATE_SKIPPING_TO_QUEUE_ITEM:
                        break;

                }

            }
        }

        @Override
        public void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }
            // The id resolves to a position via getClickedPosition, so an unknown id moves the
            // picker to the first station.
            String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String stationName = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String stationArtUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            int position = getClickedPosition(mediaId);
            setCurrentPosition(position);
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyItemRangeChanged(0, data.size());
            }
            // Moves the picker and list to the station the service reports as playing, even when
            // it changed elsewhere. onCurrentItemChanged does not play that station again.
            smoothScrollToSelectedPosition(position);
            currentItemName.setText(title);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(@NonNull List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);

        }
    }

}
