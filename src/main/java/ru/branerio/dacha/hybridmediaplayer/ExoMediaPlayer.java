/*
 * Adapts an ExoPlayer 2 SimpleExoPlayer to the HybridMediaPlayer interface. setDataSource replaces
 * the player and builds an extractor-based MediaSource for the uri. prepare passes that source to
 * the player and attaches a listener that turns ExoPlayer state changes into the base class's
 * prepared, completion and error callbacks, and also handles looping. Playback controls and
 * queries delegate to the current player, with play and pause mapped to playWhenReady. Calls must
 * go setDataSource, then prepare, then play, because prepare reads the source that setDataSource
 * builds.
 */
package ru.branerio.dacha.hybridmediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import by.soldeto.lib.helper.device.Device;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoMediaPlayer extends HybridMediaPlayer {
    private Context context;
    private SimpleExoPlayer player;
    /**
     * Last playback state seen by the listener. It starts at 0, which matches none of ExoPlayer's
     * STATE_ constants (1 to 4), so the first reported state always counts as a change.
     */
    private int currentState;
    /**
     * Looping is handled here rather than by ExoPlayer's repeat mode: on STATE_ENDED the listener
     * seeks to 0 instead of reporting completion.
     */
    private boolean looping = false;
    private MediaSource mediaSource;

    /**
     * setDataSource releases this player and creates another, so settings such as volume or
     * surface applied before it do not carry over. Call setDataSource first.
     */
    public ExoMediaPlayer(Context context) {
        this.context = context;
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
    }

    @Override
    public void setDataSource(Uri sourceUri) {
        // Any listener added by an earlier prepare stays on the released instance, so prepare must
        // run again for the new player.
        player.release();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, Device.getId(context)));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The null handler and listener mean the source reports no load events of its own;
        // playback errors still arrive through onPlayerError.
        mediaSource = new ExtractorMediaSource(sourceUri, dataSourceFactory, extractorsFactory, null, null);
    }

    @Override
    public void prepare() {
        player.prepare(mediaSource);
        // Each prepare call adds another listener to the current player, so preparing the same
        // player twice would deliver every callback twice.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // onPlayerStateChanged also fires when only playWhenReady changes. Comparing with
                // currentState makes each callback run once per entry into a state. For example,
                // READY to BUFFERING to READY fires onPrepared twice, while pausing and resuming
                // inside READY does not fire it again.
                if (currentState != playbackState) {
                    switch (playbackState) {
                        case ExoPlayer.STATE_READY:
                            if (onPreparedListener != null)
                                onPreparedListener.onPrepared(ExoMediaPlayer.this);
                            break;
                        case ExoPlayer.STATE_ENDED:
                            // playWhenReady stays true after the end, so seeking to 0 restarts
                            // playback immediately.
                            if (looping)
                                player.seekTo(0);
                            else if (onCompletionListener != null)
                                onCompletionListener.onCompletion(ExoMediaPlayer.this);
                            break;
                    }
                }
                currentState = playbackState;
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Every ExoPlaybackException, from loading or from rendering, reaches the error
                // listener with only the player itself and no exception details.
                if (onErrorListener != null) onErrorListener.onError(ExoMediaPlayer.this);
            }

            @Override
            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void mute() {
        player.setVolume(0f);
    }

    @Override
    public void unmute() {
        player.setVolume(1f);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int timeMs) {
        player.seekTo(timeMs);
    }

    @Override
    public int getDuration() {
        // The long millisecond value is narrowed to int, keeping only its low 32 bits, so a value
        // above Integer.MAX_VALUE (about 24.8 days) wraps.
        return (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // Reports the play request rather than actual output, so it stays true while buffering and
        // after the media has ended.
        return player.getPlayWhenReady();
    }

    @Override
    public int getVideoWidth() {
        // Returns 0 when there is no video format, as with audio-only sources.
        if (player.getVideoFormat() != null)
            return player.getVideoFormat().width;
        else
            return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player.getVideoFormat() != null)
            return player.getVideoFormat().height;
        else
            return 0;
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }
}
