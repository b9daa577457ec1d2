package com.google.android.exoplayer2.trackselection;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: a
 * choice among a media's tracks; nothing is decoded, so there is none to make.
 */
public interface TrackSelection {
    interface Factory {
    }
}
