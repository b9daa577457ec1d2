/*
 * Wraps one MediaPlayer, created in the constructor, and passes its prepared, completion and error
 * events to the base class listener fields. Each event carries this wrapper as its source, so
 * listeners never see the MediaPlayer itself. The expected order is setDataSource, then prepare(),
 * which completes later through onPrepared, and then play(). A source that failed to open is
 * remembered and only reported when prepare() is called. The other methods pass straight through
 * to MediaPlayer.
 */
package ru.branerio.dacha.hybridmediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * HybridMediaPlayer backed by the platform MediaPlayer, for devices below API 16. Player events
 * are forwarded to the listeners of the base class.
 */
public class AndroidMediaPlayer extends HybridMediaPlayer {
    private static final String TAG = "AndroidMediaPlayer";

    private Context context;
    private MediaPlayer player;
    /**
     * Set when the source could not be opened; prepare() then reports an error instead of
     * preparing.
     */
    private boolean sourceFailed = false;

    /**
     * The listener fields are read when an event fires, not here, so they can be set after
     * construction.
     */
    public AndroidMediaPlayer(Context context) {
        this.context = context;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each listener is optional, so every forward checks it for null.
                if (onPreparedListener != null) onPreparedListener.onPrepared(AndroidMediaPlayer.this);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) onCompletionListener.onCompletion(AndroidMediaPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true keeps MediaPlayer from also calling the completion listener.
                if (onErrorListener != null) onErrorListener.onError(AndroidMediaPlayer.this);
                return true;
            }
        });
    }

    @Override
    public void setDataSource(Uri uri) {
        try {
            player.setDataSource(context, uri);
            // The flag is cleared on success so that one earlier failure does not block a later
            // source that works.
            sourceFailed = false;
        } catch (IOException e) {
            // Only IOException is caught; other exceptions thrown by MediaPlayer.setDataSource
            // reach the caller.
            Log.d(TAG, "setDataSource: " + e);
            sourceFailed = true;
        }
    }

    @Override
    public void prepare() {
        if (sourceFailed) {
            // This error is reported synchronously, inside the prepare() call, whereas a real
            // preparation failure arrives later through MediaPlayer's error callback.
            if (onErrorListener != null) onErrorListener.onError(this);
            return;
        }
        // prepareAsync returns at once, and preparation ends in onPrepared or onError.
        player.prepareAsync();
    }

    @Override
    public void release() {
        // After release the MediaPlayer cannot be used again, and this wrapper makes no new one.
        player.release();
    }

    @Override
    public void stop() {
        // After stop, MediaPlayer must be prepared again before it can be started.
        player.stop();
    }

    @Override
    public void mute() {
        player.setVolume(0f, 0f);
    }

    @Override
    public void unmute() {
        // Unmute always restores full volume (1), not the level last given to setVolume.
        player.setVolume(1f, 1f);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setLooping(boolean loop) {
        player.setLooping(loop);
    }

    @Override
    public void play() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int timeMs) {
        player.seekTo(timeMs);
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setVolume(float volume) {
        // One level is applied to both the left and the right channel.
        player.setVolume(volume, volume);
    }
}
