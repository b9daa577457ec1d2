/*
 * Defines the player interface shared by its implementations, plus a factory that chooses one by
 * Android version. Subclasses implement playback and queries and call back through the three
 * listener fields. Those fields have package scope so subclasses in this package read them
 * directly. Each setter replaces the previous listener, and passing null removes it.
 */
package ru.branerio.dacha.hybridmediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

public abstract class HybridMediaPlayer {
    /**
     * A null field means the subclass skips that callback; ExoMediaPlayer checks for null before
     * each call.
     */
    OnPreparedListener onPreparedListener = null;
    OnCompletionListener onCompletionListener = null;
    OnErrorListener onErrorListener = null;

    /**
     * API level 16 (JELLY_BEAN) and above get an ExoMediaPlayer and older devices get an
     * AndroidMediaPlayer. Every call returns a new instance.
     */
    public static HybridMediaPlayer getInstance(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ? new ExoMediaPlayer(context)
                : new AndroidMediaPlayer(context);
    }

    public abstract void setDataSource(Uri uri);

    public abstract void prepare();

    public abstract void release();

    public abstract void stop();

    public abstract void mute();

    public abstract void unmute();

    public abstract void setSurface(Surface surface);

    public abstract void setLooping(boolean loop);

    public abstract void play();

    public abstract void pause();

    public abstract void seekTo(int timeMs);

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setVolume(float volume);

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * Each callback passes the player that raised it, so one listener can serve several players.
     */
    public interface OnPreparedListener {
        void onPrepared(HybridMediaPlayer mediaPlayer);
    }

    public interface OnCompletionListener {
        void onCompletion(HybridMediaPlayer mediaPlayer);
    }

    public interface OnErrorListener {
        void onError(HybridMediaPlayer mediaPlayer);
    }
}
