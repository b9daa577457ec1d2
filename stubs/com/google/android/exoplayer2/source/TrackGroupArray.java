package com.google.android.exoplayer2.source;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: the
 * track type of EventListener.onTracksChanged, which this player never reports.
 */
public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
