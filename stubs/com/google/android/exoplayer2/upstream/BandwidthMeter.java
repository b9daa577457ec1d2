package com.google.android.exoplayer2.upstream;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: a
 * meter of download speed for track choice; nothing here reads it.
 */
public interface BandwidthMeter {
}
