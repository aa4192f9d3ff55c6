/*
 * Hosts the media session and an ExoPlayer. Session commands choose an index into MusicLibrary's
 * playing queue, play publishes that item's metadata and prepares the player with its media URI,
 * and the player's state changes are turned back into the session's playback state. The
 * Handler-posted sleep timer, the EXIT action and the stop command all go through stopPlayback,
 * which stops the player, reports STATE_STOPPED, deactivates the session and stops the service.
 * Browsing clients get one root, whose children are the whole catalog.
 */
package com.quavelix.puradsifm.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.quavelix.puradsifm.ApplicationClass;
import com.quavelix.puradsifm.service.contentcatalogs.MusicLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the stations of MusicLibrary's playing queue through its media session, and browses the
 * station list for any MediaBrowser client. STATE_STOPPED closes the landing screen, so it is set
 * only when playback ends for good: on EXIT, when the sleep timer fires, and on the stop command.
 */
public class MusicService extends MediaBrowserServiceCompat {

    /**
     * The only root handed out. onLoadChildren ignores the parent id and sends the whole catalog
     * for any of them.
     */
    private static final String MEDIA_ROOT_ID = "root";

    private MediaSessionCompat mSession;
    private SimpleExoPlayer mPlayer;
    private DataSource.Factory mDataSourceFactory;
    /**
     * Queue items are kept here and published to the session whole on each addition.
     */
    private final List<MediaSessionCompat.QueueItem> mQueue = new ArrayList<>();
    /**
     * Built with the service, on the main thread, so the sleep timer runs on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mSleepTimer = new Runnable() {
        @Override
        public void run() {
            stopPlayback();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        mSession.setCallback(new MediaSessionCallback());
        setSessionToken(mSession.getSessionToken());
        // The data source factory is built once and reused for every station that play prepares.
        mDataSourceFactory = ApplicationClass.getInstance().buildDataSourceFactory(new DefaultBandwidthMeter());
        mPlayer = new SimpleExoPlayer();
        mPlayer.addListener(new PlayerListener());
    }

    /**
     * EXIT stops playback and the service. SET_ALARM sets the sleep timer for the wall-clock time in
     * the TIME extra, replacing any earlier one, and RESET_ALARM cancels it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("EXIT".equals(action)) {
            stopPlayback();
        } else if ("SET_ALARM".equals(action)) {
            // Removing the pending timer first means only the latest SET_ALARM counts.
            mHandler.removeCallbacks(mSleepTimer);
            // The delay is the TIME extra minus now. For a time 30 minutes ahead the timer fires
            // after 1800000 ms. A past time, or a missing extra read as 0, gives a negative delay,
            // which Handler treats as none, so playback stops at once.
            mHandler.postDelayed(mSleepTimer, intent.getLongExtra("TIME", 0) - System.currentTimeMillis());
        } else if ("RESET_ALARM".equals(action)) {
            mHandler.removeCallbacks(mSleepTimer);
        }
        // With START_NOT_STICKY the system does not restart the service just to redeliver a
        // command after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending timer is removed so it cannot reach the player after the player is released.
        mHandler.removeCallbacks(mSleepTimer);
        mPlayer.release();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client package is accepted, and all of them see the same root.
        return new BrowserRoot(MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(MusicLibrary.getMediaItems());
    }

    private void play(int position) {
        // position indexes MusicLibrary's live playing queue, so the queue must already hold that
        // index.
        MediaMetadataCompat metadata = MusicLibrary.getPlayingQueue().get(position);
        // The session is activated and given the new metadata before the player starts, so
        // controllers see the new station while it buffers.
        mSession.setActive(true);
        mSession.setMetadata(metadata);
        mPlayer.prepare(Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)), mDataSourceFactory);
        mPlayer.setPlayWhenReady(true);
    }

    private void stopPlayback() {
        mPlayer.stop();
        // STATE_STOPPED is published before the session is deactivated and the service stops, so
        // connected controllers still receive it.
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        mSession.setActive(false);
        stopSelf();
    }

    private void setPlaybackState(int state) {
        // Every published state carries the same six actions, with an unknown position and a speed
        // of 1.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The new item's queue id is the list size before adding: 0, 1, 2 and so on, in order
            // of addition.
            mQueue.add(new MediaSessionCompat.QueueItem(description, mQueue.size()));
            mSession.setQueue(mQueue);
        }

        /**
         * Plays the station at the "position" extra of MusicLibrary's playing queue.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Only the position extra is used, and mediaId is ignored. A missing position reads as
            // 0, the first station.
            play(extras.getInt("position"));
        }

        /**
         * Plays the first station whose name holds the query, ignoring case.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            List<MediaMetadataCompat> queue = MusicLibrary.getPlayingQueue();
            for (int i = 0; i < queue.size(); i++) {
                String title = queue.get(i).getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                // The query "chill" matches the title "Pura Chill". A query that matches nothing
                // plays nothing and leaves the session state as it was.
                if (title.toLowerCase().contains(query.toLowerCase())) {
                    play(i);
                    return;
                }
            }
        }

        @Override
        public void onPlay() {
            // Play and pause only flip playWhenReady. The player reports the resulting state
            // through PlayerListener.
            mPlayer.setPlayWhenReady(true);
        }

        @Override
        public void onPause() {
            mPlayer.setPlayWhenReady(false);
        }

        @Override
        public void onStop() {
            stopPlayback();
        }
    }

    private class PlayerListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only buffering and ready are mapped. Idle and ended leave the session state as it
            // was, so STATE_STOPPED comes only from stopPlayback.
            if (playbackState == Player.STATE_BUFFERING) {
                setPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
            } else if (playbackState == Player.STATE_READY) {
                setPlaybackState(playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The error state replaces whatever state was published before, and no retry follows.
            setPlaybackState(PlaybackStateCompat.STATE_ERROR);
        }
    }
}
