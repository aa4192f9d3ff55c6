// Stand-in for ExoPlayer's player (ExoPlayer is not served by the registry). It stands in for the
// engine and its renderers, so it decodes and plays no sound: it only opens the stream.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the prepared URI off the main thread and tells its listeners, on the main thread, that it is
 * ready once the stream answers, or of an error when it cannot be opened.
 */
public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private DataSource openSource;
    /**
     * Counts prepare and stop calls, so that an answer for an earlier stream is dropped.
     */
    private int generation;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final Uri uri, DataSource.Factory dataSourceFactory) {
        stop();
        final int prepared = generation;
        final DataSource source = dataSourceFactory.createDataSource();
        setPlaybackState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                try {
                    source.open(uri);
                } catch (IOException e) {
                    failure = e;
                }
                final IOException error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepared != generation) {
                            closeQuietly(source);
                        } else if (error != null) {
                            playbackState = STATE_IDLE;
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(error));
                            }
                        } else {
                            openSource = source;
                            setPlaybackState(STATE_READY);
                        }
                    }
                });
            }
        }).start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
    }

    public void stop() {
        generation++;
        if (openSource != null) {
            closeQuietly(openSource);
            openSource = null;
        }
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private static void closeQuietly(DataSource source) {
        try {
            source.close();
        } catch (IOException ignored) {
        }
    }
}
