package com.google.android.exoplayer2.trackselection;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: the
 * selection type of EventListener.onTracksChanged, which this player never reports.
 */
public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
