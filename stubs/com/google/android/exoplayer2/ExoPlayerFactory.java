package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: makes
 * players; the track selector has no tracks to choose among here.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
