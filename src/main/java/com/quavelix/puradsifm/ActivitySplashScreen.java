/*
 * Shows the splash layout for at least 2.5 seconds while connecting to MusicService, then opens
 * the landing screen and finishes once the browser has loaded its children, checking again every
 * second until that happens. It also initialises Google Mobile Ads before connecting. The
 * controller callbacks do nothing beyond their superclass calls, so the load flag is the only
 * result of the connection used here.
 */
package com.quavelix.puradsifm;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.quavelix.puradsifm.client.MediaBrowserHelper;
import com.quavelix.puradsifm.service.MusicService;

import java.util.List;

public class ActivitySplashScreen extends AppCompatActivity {

    private MediaBrowserHelper mMediaBrowserHelper;
    private Bundle mVoiceSearchParams;
    /**
     * Created on the main thread with the activity, so every posted check runs there; onDestroy
     * removes everything posted to it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        MobileAds.initialize(this);
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        // First check after 2500 ms; later checks come from navigateToNextScreen itself.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              navigateToNextScreen();
            }
        },2500);
    }

    /**
     * Polls the load flag: if children arrive at 3.2 seconds, the checks run at 2.5 seconds (not
     * loaded) and 3.5 seconds (opens the landing screen).
     */
    private void navigateToNextScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isChildrenLoaded)
                {
                    Intent intent = new Intent(ActivitySplashScreen.this,ActivityLandingScreen.class);
                    startActivity(intent);
                    // Finishing takes the splash out of the back stack, so Back from the landing
                    // screen does not return here.
                    finish();
                }
                else
                {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToNextScreen();
                        }
                    },1000);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wait and its retries end with the screen, so a closed splash opens nothing.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set once by onChildrenLoaded and never reset; the only value the polling reads.
     */
    private boolean isChildrenLoaded = false;

    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivitySplashScreen.this).getTransportControls()
                        .playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }

        /**
         * Only records that loading finished; the landing screen loads the children again on its
         * own connection.
         */
        @Override
        protected void onChildrenLoaded(@NonNull String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.e("META_DATA ", "onChildrenLoaded()");
            isChildrenLoaded = true;
        }
    }

    /**
     * All overrides are empty or call the superclass, so playback changes have no effect on this
     * screen.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat playbackState) {

        }

        @Override
        public void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {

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
