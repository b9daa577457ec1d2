package com.google.android.exoplayer2;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: a
 * failure of playback; its cause is the IOException met opening or reading the media.
 */
public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
