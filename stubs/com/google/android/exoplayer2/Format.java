package com.google.android.exoplayer2;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: a
 * video format. This player decodes no video, so it has none to hand out.
 */
public final class Format {
    public final int width;
    public final int height;

    private Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
