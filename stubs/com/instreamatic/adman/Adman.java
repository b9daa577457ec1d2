package com.instreamatic.adman;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached and no
 * sound is made. start() "plays" an ad of AD_LENGTH_MS: it dispatches READY and STARTED, then
 * COMPLETED once that much playing time has run. pause() holds the countdown, play() resumes it,
 * reset() drops the ad. Events are dispatched on the main looper.
 */
public class Adman implements IAdman {
    static final long AD_LENGTH_MS = 3000;

    private final EventDispatcher dispatcher = new EventDispatcher();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IAdmanModule> modules = new ArrayList<>();
    private boolean started;
    private boolean playing;
    private long remaining;
    private long playingSince;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            started = false;
            playing = false;
            remaining = 0;
            dispatch(AdmanEvent.Type.COMPLETED);
        }
    };

    public Adman(Activity activity, AdmanRequest request) {
    }

    @Override
    public void bindModule(IAdmanModule module) {
        modules.add(module);
    }

    @Override
    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    /** Tells the ad service an ad may be shown now; the stand-in has no service to tell. */
    @Override
    public void sendCanShow() {
    }

    @Override
    public void start() {
        if (started)
            return;
        started = true;
        remaining = AD_LENGTH_MS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(AdmanEvent.Type.READY);
                dispatch(AdmanEvent.Type.STARTED);
            }
        });
        resumeCountdown();
    }

    @Override
    public void pause() {
        if (!playing)
            return;
        playing = false;
        handler.removeCallbacks(completion);
        remaining -= SystemClock.uptimeMillis() - playingSince;
        if (remaining < 0)
            remaining = 0;
    }

    @Override
    public void play() {
        if (started && !playing)
            resumeCountdown();
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        started = false;
        playing = false;
        remaining = 0;
    }

    private void resumeCountdown() {
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(completion, remaining);
    }

    private void dispatch(AdmanEvent.Type type) {
        dispatcher.dispatch(new AdmanEvent(type));
    }
}
