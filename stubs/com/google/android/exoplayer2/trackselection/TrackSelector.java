package com.google.android.exoplayer2.trackselection;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: what
 * a player is given to pick tracks with; nothing is decoded, so it picks nothing.
 */
public abstract class TrackSelector {
}
