package com.google.android.exoplayer2;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: the
 * timeline type of EventListener.onTimelineChanged, which this player never reports.
 */
public final class Timeline {
    private Timeline() {
    }
}
