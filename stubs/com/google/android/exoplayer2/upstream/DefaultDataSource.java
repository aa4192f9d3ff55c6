// Stand-in for ExoPlayer's DefaultDataSource (ExoPlayer is not served by the registry).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens http(s) URIs through its HTTP source, and any other URI (content, file, android.resource)
 * directly through the ContentResolver.
 */
public class DefaultDataSource implements DataSource {

    private final Context context;
    private final HttpDataSource httpDataSource;
    private InputStream stream;

    public DefaultDataSource(Context context, HttpDataSource httpDataSource) {
        this.context = context;
        this.httpDataSource = httpDataSource;
    }

    @Override
    public long open(Uri uri) throws IOException {
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return httpDataSource.open(uri);
        }
        stream = context.getContentResolver().openInputStream(uri);
        return -1;
    }

    @Override
    public void close() throws IOException {
        httpDataSource.close();
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
