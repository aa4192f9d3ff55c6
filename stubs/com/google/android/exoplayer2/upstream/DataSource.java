// Stand-in for ExoPlayer's DataSource (ExoPlayer is not served by the registry): only what this app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * A source of media data that is reached by a URI.
 */
public interface DataSource {

    /**
     * Opens the source, and throws when it cannot be reached. Returns its length in bytes, or -1
     * when it is unknown, as for a live stream.
     */
    long open(Uri uri) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
