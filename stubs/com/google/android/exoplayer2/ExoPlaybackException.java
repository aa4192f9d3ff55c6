// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer is not served by the registry).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
