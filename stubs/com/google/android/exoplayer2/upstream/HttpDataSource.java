// Stand-in for ExoPlayer's HttpDataSource (ExoPlayer is not served by the registry): only what this app calls.
package com.google.android.exoplayer2.upstream;

/**
 * A {@link DataSource} that opens http(s) URIs.
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
