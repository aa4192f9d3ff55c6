/*
 * Keeps a static reference to the running application, builds an ExoPlayer user agent from the app
 * name and initialises DiscreteScrollViewOptions at startup. It then supplies data source
 * factories that stream with that user agent and report to the bandwidth meter passed in.
 */
package com.quavelix.puradsifm;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

public class ApplicationClass extends Application {


    /**
     * Set in onCreate, so getInstance returns null before the application starts.
     */
    private static ApplicationClass instance;

    protected String userAgent;

    public static ApplicationClass getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userAgent = Util.getUserAgent(ApplicationClass.this, getString(R.string.app_name));
        DiscreteScrollViewOptions.init(this);
    }

    /**
     * The default factory reads local and asset URIs itself and hands http(s) URIs to the HTTP
     * factory, both reporting to the same meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }
    /**
     * Builds a new factory on each call using the user agent from onCreate.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

}
