package com.google.android.exoplayer2.extractor;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: the
 * usual container parsers; this player parses nothing.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
