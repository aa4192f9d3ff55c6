/*
 * Keeps one browser connection to the given service from onStart to onStop, and fans every session
 * event out to the callbacks added through registerCallback. On connection it builds a controller
 * from the session token and registers a single internal callback on it. It then replays the
 * current metadata and playback state to the registered callbacks, calls the onConnected hook, and
 * subscribes to the service's root so that onChildrenLoaded reports the root's children.
 * getMediaController and getTransportControls work only between that connection and onStop.
 */
package com.quavelix.puradsifm.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a MediaBrowserCompat to a MediaBrowserServiceCompat from onStart to onStop, and hands
 * the session's events to the registered callbacks. Subclasses hear of the connection and of the
 * children of the service's root.
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    /**
     * Callbacks are only ever added here, so they stay registered across onStop and a later
     * reconnection. A callback added twice hears each event twice.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
    /**
     * The one callback registered on each controller. It forwards to mCallbackList at event time,
     * so callbacks added after connecting still hear later events.
     */
    private final MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCallback();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        // A second onStart while the browser exists does nothing, so connect runs once per onStart
        // and onStop pair.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mMediaBrowserServiceClass),
                    new MediaBrowserConnectionCallback(), null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        // The controller callback is unregistered before the browser disconnects. Both fields are
        // cleared, so the next onStart builds a fresh browser and getMediaController throws until
        // it connects again.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    /**
     * Throws while the browser is not connected.
     */
    public MediaControllerCompat getMediaController() {
        if (mMediaController == null) {
            throw new IllegalStateException("MediaController is null: the browser is not connected");
        }
        return mMediaController;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController().getTransportControls();
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        mCallbackList.add(callback);
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        @Override
        public void onConnected() {
            // The session token can only be read once the browser is connected, so the controller
            // is built here rather than in onStart.
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            mMediaController.registerCallback(mMediaControllerCallback);
            // Attaching the controller to an Activity lets
            // MediaControllerCompat.getMediaController(activity) find it anywhere in that
            // activity.
            if (mContext instanceof Activity) {
                MediaControllerCompat.setMediaController((Activity) mContext, mMediaController);
            }
            // The callbacks start from the session's current state.
            mMediaControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            mMediaControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
            // The subclass hook runs after the replay. A callback it registers here hears only
            // later changes, not the current state.
            MediaBrowserHelper.this.onConnected(mMediaController);

            // getRoot returns the id the service gave in onGetRoot. The children arrive later,
            // through onChildrenLoaded.
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
                }
            });
        }
    }

    private class MediaControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
            // Events are passed on in registration order. Metadata or state may be null, for
            // example right after connecting to a session that has set none.
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onQueueChanged(queue);
            }
        }

        @Override
        public void onSessionDestroyed() {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onSessionDestroyed();
            }
        }
    }
}
