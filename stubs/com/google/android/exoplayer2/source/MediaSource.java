package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: media
 * a player can be prepared with.
 */
public interface MediaSource {
    /** Opens the media from its start, on a loading thread. */
    DataSource open() throws IOException;
}
