package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), which decodes nothing here: a
 * player that, on prepare, opens the media on a loading thread. It reports STATE_BUFFERING, then
 * STATE_READY when the first bytes arrive, reads and discards the bytes while playWhenReady is on
 * (waiting while it is off), and reports STATE_ENDED at the end of the stream. A failure to open
 * or read is reported through onPlayerError, then STATE_IDLE. Listeners are told on the main
 * looper. The position advances with the clock while playing and ready; the duration is unknown.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();

    private MediaSource mediaSource;
    private volatile int generation;
    private volatile boolean playWhenReady;
    private volatile DataSource loading;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private Surface surface;
    private long basePosition;
    private long clockSince;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        cancelLoad();
        this.mediaSource = mediaSource;
        basePosition = 0;
        clockSince = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        startLoad();
    }

    public void stop() {
        cancelLoad();
        setState(STATE_IDLE);
    }

    public void release() {
        cancelLoad();
        listeners.clear();
        freezeClock();
        state = STATE_IDLE;
        mediaSource = null;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        freezeClock();
        synchronized (lock) {
            this.playWhenReady = playWhenReady;
            lock.notifyAll();
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Moves the position; after the end, the media is loaded again from its start. */
    public void seekTo(long positionMs) {
        basePosition = positionMs;
        clockSince = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && mediaSource != null) {
            setState(STATE_BUFFERING);
            startLoad();
        }
    }

    public long getDuration() {
        return TIME_UNSET;
    }

    public long getCurrentPosition() {
        if (playWhenReady && state == STATE_READY)
            return basePosition + SystemClock.elapsedRealtime() - clockSince;
        return basePosition;
    }

    /** No video is decoded, so there is no video format. */
    public Format getVideoFormat() {
        return null;
    }

    private void freezeClock() {
        basePosition = getCurrentPosition();
        clockSince = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        freezeClock();
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners)
                    listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    private void cancelLoad() {
        synchronized (lock) {
            generation++;
            lock.notifyAll();
        }
        DataSource dataSource = loading;
        if (dataSource != null)
            dataSource.close();
    }

    private void startLoad() {
        final int loadGeneration = ++generation;
        final MediaSource source = mediaSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(loadGeneration, source);
            }
        }, "SimpleExoPlayer-loader").start();
    }

    /** Runs on the loading thread. */
    private void load(int loadGeneration, MediaSource source) {
        DataSource dataSource = null;
        try {
            dataSource = source.open();
            loading = dataSource;
            if (loadGeneration != generation)
                return;
            byte[] buffer = new byte[8192];
            boolean ready = false;
            while (true) {
                synchronized (lock) {
                    while (ready && !playWhenReady && loadGeneration == generation)
                        lock.wait();
                }
                if (loadGeneration != generation)
                    return;
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read == -1) {
                    post(loadGeneration, STATE_ENDED, null);
                    return;
                }
                if (read > 0 && !ready) {
                    ready = true;
                    post(loadGeneration, STATE_READY, null);
                }
            }
        } catch (IOException e) {
            post(loadGeneration, STATE_IDLE, new ExoPlaybackException(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (dataSource != null) {
                if (loading == dataSource)
                    loading = null;
                dataSource.close();
            }
        }
    }

    /** Hands a loading result to the main looper, where it is dropped if the load was cancelled. */
    private void post(final int loadGeneration, final int newState, final ExoPlaybackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration != generation)
                    return;
                if (error != null)
                    for (EventListener listener : listeners)
                        listener.onPlayerError(error);
                setState(newState);
            }
        });
    }
}
