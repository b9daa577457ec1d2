package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: a
 * source of the media's bytes.
 */
public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens uri; returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Reads up to length bytes; -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();
}
