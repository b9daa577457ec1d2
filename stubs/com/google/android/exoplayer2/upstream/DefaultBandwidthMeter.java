package com.google.android.exoplayer2.upstream;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: the
 * usual bandwidth meter; nothing here reads it.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
