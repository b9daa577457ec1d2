package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: makes
 * data sources that read a URI through java.net.URL (http, https, file), sending the user agent
 * on HTTP. An HTTP answer outside 2xx is an IOException.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private static final int TIMEOUT_MS = 8000;
    private final String userAgent;

    /**
     * context is unused here; ExoPlayer's factory passes it on so that asset and content URIs can
     * be read.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private URLConnection connection;
            private InputStream stream;

            @Override
            public long open(Uri uri) throws IOException {
                connection = new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (connection instanceof HttpURLConnection) {
                    connection.setRequestProperty("User-Agent", userAgent);
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    // A plain IOException here, where ExoPlayer throws its
                    // InvalidResponseCodeException.
                    if (code < 200 || code > 299)
                        throw new IOException("HTTP " + code + " for " + uri);
                }
                stream = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return stream.read(buffer, offset, length);
            }

            @Override
            public void close() {
                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException ignored) {
                }
                if (connection instanceof HttpURLConnection)
                    ((HttpURLConnection) connection).disconnect();
            }
        };
    }
}
