package com.google.android.exoplayer2;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: the
 * parameter type of EventListener.onPlaybackParametersChanged, which this player never reports.
 */
public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
