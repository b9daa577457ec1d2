/*
 * Runs one playback at a time over a HybridMediaPlayer and reports state changes, preparation and
 * errors to one optional listener. play creates a player, configures it and prepares it; the
 * prepared callback then starts playback. Completion, errors and setup exceptions all lead to
 * stop, which stops and releases the player and clears the field, so the next play starts afresh.
 * isPlaying is set as soon as play is called, so it reflects the requested state rather than
 * audible output.
 */
package ru.branerio.dacha.hybridmediaplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Класс контроллер для проигрывателя
 */
public class AudioPlayerController {
    private static final String TAG = "AudioPlayerController";
    private Context context;
    private HybridMediaPlayer mediaPlayer;
    private boolean isPlaying;
    private AudioPlayerControllerListener audioPlayerControllerListener;

    public AudioPlayerController(Context context) {
        this.context = context;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public AudioPlayerController setAudioPlayerControllerListener(AudioPlayerControllerListener audioPlayerControllerListener) {
        this.audioPlayerControllerListener = audioPlayerControllerListener;
        return this;
    }

    /**
     * The flag is raised and the listener notified before the null check. Calling play while a
     * player exists therefore reports playing again but keeps the current source and ignores
     * audioPath.
     */
    public void play(final String audioPath) {
        isPlaying = true;
        if (audioPlayerControllerListener != null) audioPlayerControllerListener.onStateChanged(isPlaying);
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = HybridMediaPlayer.getInstance(context);
        try {
            mediaPlayer.setDataSource(Uri.parse(audioPath));
            mediaPlayer.setLooping(false);
            // isErrorPlaying=true suppresses onStateChanged, so for a failed playback the listener
            // hears only onError.
            mediaPlayer.setOnErrorListener((player) -> {
                stop(true, false);
                if (audioPlayerControllerListener != null)
                    audioPlayerControllerListener.onError();
            });
            mediaPlayer.setOnPreparedListener((mediaPlayer) -> {
                if (audioPlayerControllerListener != null)
                    audioPlayerControllerListener.onPrepared(mediaPlayer);
                mediaPlayer.play();
            });
            mediaPlayer.setOnCompletionListener((player) -> AudioPlayerController.this.stop(false));
            // All three callbacks are registered before prepare, so the prepared, error and
            // completion events reach this controller.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
            stop();
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
            stop();
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
            stop();
        }
    }

    public void stop() {
        stop(false, false);
    }

    public void stop(boolean hideAnimation) {
        stop(false, hideAnimation);
    }

    /**
     * Either flag suppresses the onStateChanged(false) callback. The player is stopped and
     * released in every case, and a repeat call finds the field already null and does nothing to
     * it.
     */
    public void stop(boolean isErrorPlaying, boolean isLeaving) {
        isPlaying = false;

        if (!isLeaving && !isErrorPlaying && audioPlayerControllerListener != null)
            audioPlayerControllerListener.onStateChanged(isPlaying);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Passes its flag on as isLeaving, so true stops playback without notifying the listener.
     */
    public void release(boolean disableHeaderProgress) {
        stop(disableHeaderProgress);
    }

    public void setVolume(float value) {
        if (mediaPlayer != null)
            mediaPlayer.setVolume(value);
    }

    public interface AudioPlayerControllerListener {
        void onError();

        void onStateChanged(boolean isPlaying);

        void onPrepared(HybridMediaPlayer mediaPlayer);
    }
}
