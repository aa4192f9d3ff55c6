// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served by the registry).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final HttpDataSource.Factory httpDataSourceFactory;

    /**
     * Ignores the bandwidth meter, which ExoPlayer's factory attaches to each source.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                    HttpDataSource.Factory httpDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.httpDataSourceFactory = httpDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(context, httpDataSourceFactory.createDataSource());
    }
}
