/*
 * Downloads, plays and tracks one VAST audio ad with an optional banner. prepare() copies the
 * media and banner into a per-instance cache directory on a background task, then fills the AdInfo
 * fields and runs the caller's callback. play() prepares the player asynchronously; once it is
 * ready, it seeks to the start time, starts and opens InterstitialActivity. While the ad plays, a
 * main-looper runnable ticks each second to send quartile, show-skip, show-close and tick events
 * and to refresh the remaining and skip times. Tracking goes to the response's event URLs through
 * ServerClient, state changes go to the app through SdkService.sendEvent, and close requests go
 * out as local broadcasts.
 */
package ru.telvetro.sdk.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import ru.telvetro.sdk.DigitalBoxSdk;
import ru.telvetro.sdk.SdkService;
import ru.telvetro.sdk.loader.ServerClient;
import ru.telvetro.sdk.loader.model.VastAdResponse;

public class AudioBannerAd extends AdInfo {

    /**
     * File names inside the cache directory; each ident gets its own subdirectory, so instances
     * with different directories don't share these files.
     */
    public static final String BANNER_FILE_NAME = "banner";
    public static final String MEDIA_FILE_NAME = "media";

    protected String userId;
    /**
     * Set by DownloadDataTask only after a successful copy, so it stays null when there was no
     * banner URL or the download failed.
     */
    protected String bannerFileUri;
    /**
     * A null value here is what hasErrors and prepare treat as a failed load.
     */
    protected String mediaFileUri;

    // защищенные поля
    protected Context context;

    // приватные поля
    private final VastAdResponse adResponse;

    /**
     * Each instance has its own player, so stopping or destroying one ad leaves another's playback
     * alone.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private final String instanceIdent;
    private boolean muted = false;
    /**
     * Bound to the main looper, so the tick runnable always runs on the UI thread, whichever
     * thread calls play.
     */
    private Handler playbackHandler = new Handler(Looper.getMainLooper());
    /**
     * paused decides whether play() resumes the player or prepares it from scratch.
     */
    private boolean paused = false;
    /**
     * Starts true, so the tick runnable and stop(cause) do nothing until play has succeeded once.
     */
    private boolean stopped = true;
    /**
     * Each of these flags makes its event go out at most once per ad instance.
     */
    private boolean showSkipSent = false;
    private boolean showCloseSent = false;

    private boolean firstQuartileSent = false;
    private boolean midpointSent = false;
    private boolean thirdQuartileSent = false;

    private boolean clicked = false;

    /**
     * Once destroy sets this, stop(cause) and onCompletionEvent always return early.
     */
    private boolean isDestroy = false;

    /**
     * Guards unregisterSystemEvents, because Android throws IllegalArgumentException when a
     * receiver that isn't registered is unregistered.
     */
    private boolean systemEventsRegistered = false;

    /**
     * Reschedules itself every second until stopped. Worked example, duration 30000 ms: at 8000 ms
     * (between 7500 and 15000) firstQuartile is sent, at 16000 midpoint, at 23000 thirdQuartile.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            int currentMillis = mediaPlayer.getCurrentPosition();

            // The checks form one else-if chain, so a single tick tests only the band its position
            // falls in.
            if (currentMillis >= adResponse.duration * 0.25 && currentMillis <= adResponse.duration * 0.5) {
                if (!firstQuartileSent) {
                    sendEvents("firstQuartile");
                    Log.d("events", "firstQuartile");
                    firstQuartileSent = true;
                }
            } else if (currentMillis >= adResponse.duration * 0.5 && currentMillis <= adResponse.duration * 0.75) {
                if (!midpointSent) {
                    sendEvents("midpoint");
                    Log.d("events", "midpoint");
                    midpointSent = true;
                }
            } else if (currentMillis >= adResponse.duration * 0.75) {
                if (!thirdQuartileSent) {
                    sendEvents("thirdQuartile");
                    Log.d("events", "thirdQuartile");
                    thirdQuartileSent = true;
                }
            } else if (currentMillis > adResponse.duration) {
                onCompletionEvent();
            }

            // skipTime1 and skipTime2 are millisecond positions, like duration.
            if (currentMillis > adResponse.skipTime1 && !showSkipSent) {
                SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.show.skip");
                showSkipSent = true;
            }
            if (currentMillis > adResponse.skipTime2 && !showCloseSent) {
                SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.show.close");
                showCloseSent = true;
            }

            // Integer division floors and negatives clamp to 0: duration 30000 and position 12500
            // give 17 seconds remaining.
            timeRemaining = Math.max((int) ((adResponse.duration - currentMillis) / 1000), 0);
            timeBeforeSkip = Math.max((int) ((adResponse.skipTime1 - currentMillis) / 1000), 0);

            // A tick event goes out only when the whole-second position changes, for example from
            // 4999 ms to 5000 ms.
            if (timePlayed != currentMillis / 1000) {
                timePlayed = currentMillis / 1000;
                SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.tick");
            }
            // Posted again unconditionally; only the stopped check above or
            // removeCallbacksAndMessages in destroy ends the loop.
            playbackHandler.postDelayed(updateTimeRunnable, 1000);
        }
    };

    // конструктор
    public AudioBannerAd(String instanceIdent, VastAdResponse adResponse) throws IOException {
        // For an empty response only the ident, response and context are set, and no impression is
        // sent.
        this.instanceIdent = instanceIdent;
        this.adResponse = adResponse;
        this.context = DigitalBoxSdk.getContext();

        if (adResponse.empty) {
            return;
        }

        sendEvents("impression");
        Log.d("events", "impression");

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Muted means the ringer is silent or vibrate, or the music stream is at volume 0;
        // trackMutedEvent applies the same rule later.
        muted = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;

        if (muted) {
            sendEvents("mute");
            Log.d("events", "mute");
        }
    }

    /**
     * Sets both isDestroy and stopped, drops every pending tick, stops the player and unregisters
     * the system listeners.
     */
    public synchronized void destroy() {
        isDestroy = true;
        stopped = true;
        playbackHandler.removeCallbacksAndMessages(null);
        mediaPlayer.stop();
        unregisterSystemEvents();
    }

    /**
     * Runs from prepare's callback after cachedBannerUri has been replaced with the local file
     * URI.
     */
    private void setAdInfo() {
        this.banner = adResponse.cachedBannerUri;
        this.link = adResponse.clickUrl;

        // The link text is URL-decoded, then its HTML markup is dropped to leave plain text.
        Spanned text = Html.fromHtml(URLDecoder.decode(adResponse.linkText));
        this.text = text.toString();

        // A banner ad only when the banner is active and was cached; otherwise active text if
        // clickable, else static text.
        if (adResponse.bannerIsActive && adResponse.cachedBannerUri != null) {
            this.type = DigitalBoxSdk.AdType.ADTYPE_BANNER;
        } else if (adResponse.isClickable) {
            this.type = DigitalBoxSdk.AdType.ADTYPE_ACTIVE_TEXT;
        } else {
            this.type = DigitalBoxSdk.AdType.ADTYPE_STATIC_TEXT;
        }

        // Skippable only when the first skip point comes before the end.
        this.isSkippable = adResponse.skipTime1 < adResponse.duration;

        // Times are counted from startTime. Example: duration 30000, startTime 0, skipTime1 5000
        // give timeRemaining 31, timeBeforeSkip 5 and duration 30.
        this.timeRemaining = (int)((adResponse.duration - adResponse.startTime) / 1000L + 1L);
        this.timeBeforeSkip = (int)((adResponse.skipTime1 - adResponse.startTime) / 1000L);
        timePlayed = 0;
        this.duration = (int)(adResponse.duration / 1000L);
    }

    /**
     * Each volume-change broadcast re-checks the mute state.
     */
    public BroadcastReceiver volumeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioBannerAd.this.trackMutedEvent();
        }
    };

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any call activity pauses the ad; back at idle it resumes only an ad that was paused
            // and not stopped.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
                pause();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (paused && !stopped) {
                    play();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Called from prepareAndPlay once the player listeners are set; the flag lets
     * unregisterSystemEvents undo this exactly once.
     */
    private void registerSystemEvents() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(volumeKeyReceiver, filter);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Without a telephony service, only the volume receiver is registered.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        systemEventsRegistered = true;
    }

    /**
     * Does nothing when the ad never registered, or has already unregistered.
     */
    private void unregisterSystemEvents() {
        if (!systemEventsRegistered) {
            return;
        }
        systemEventsRegistered = false;
        context.unregisterReceiver(volumeKeyReceiver);
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE stops all call-state callbacks to this listener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The first call prepares from mediaFileUri. After pause() it resumes in place. The tick loop
     * is posted in both cases. When the player can't be prepared, a load error is reported instead
     * of a start.
     */
    public synchronized void play() {
        // An ad that is already playing sends no events and starts no second tick loop.
        if (mediaPlayer.isPlaying()) {
            return;
        }

        if (paused) {
            mediaPlayer.start();
        } else if (!prepareAndPlay()) {
            SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.load.error");
            return;
        }

        // The first tick runs a second later, after stopped has been cleared below, so its own
        // stopped check doesn't drop it.
        playbackHandler.postDelayed(updateTimeRunnable, 1000);

        // paused still holds its value from before this call, and that value picks between the
        // resume and start events.
        if (paused) {
            sendEvents("resume");
            Log.d("events", "resume");
        } else {
            sendEvents("start");
            Log.d("events", "start");
        }

        paused = false;
        stopped = false;

        // Sent both for a first start and for a resume.
        SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.started");
    }

    /**
     * Preparation is asynchronous. Seeking to startTime, starting and opening the banner happen
     * only in onPrepared. Any exception is logged, nothing plays and false is returned.
     */
    private boolean prepareAndPlay() {
        try {
            // reset returns the player to the idle state, so setDataSource is accepted again after
            // an earlier play or stop.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(mediaFileUri));
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // startTime is in milliseconds and is narrowed to int for seekTo.
                    mediaPlayer.seekTo((int)adResponse.startTime);
                    mediaPlayer.start();
                    showBanner();
                }
            });

            // Returning true marks the error as handled, so MediaPlayer doesn't also call the
            // completion listener.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    sendAction("com.digitalbox.sdk.ad.interstitial.action.close");
                    SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.load.error");
                    stop("player_err");
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AudioBannerAd.this.onCompletionEvent();
                }
            });

            // Reached only if every call above succeeded; on an exception the listeners stay
            // unregistered.
            registerSystemEvents();
            return true;
        } catch (Exception e) {
            Log.e("AudioAD", "Can't play file", e);
            return false;
        }
    }

    /**
     * Called by the completion listener; the guard makes completion report once and ignore an ad
     * that is already stopped or destroyed.
     */
    private synchronized void onCompletionEvent() {
        if (isDestroy || stopped) {
            return;
        }

        sendAction("com.digitalbox.sdk.ad.interstitial.action.close");
        SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.completed");

        stop("complete");
    }

    // ********************************
    // Public Client API
    // ********************************

    public void stop() {
        // Reports "close" to tracking like close(), and also tells the app the ad stopped.
        stop("close");
        SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.stopped");
    }

    public void close() {
        stop("close");
    }

    /**
     * The only path that sends a cause to tracking. It returns early for an ad that never started
     * or has already stopped, then tears everything down through destroy.
     */
    private synchronized void stop(String cause) {
        if (stopped || isDestroy) {
            return;
        }

        stopped = true;
        sendEvents(cause);
        Log.d("events", cause);
        destroy();
    }

    public void click() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not necessarily an
        // Activity; the click is then counted once through registerClick.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adResponse.clickUrl));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        registerClick();
    }

    public void skip() {
        // Like stop(), but the tracking cause is "skipAd".
        stop("skipAd");
        SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.stopped");
    }

    public synchronized void pause() {
        if (paused) {
            return;
        }
        // paused is set even when nothing is playing, so a later play() calls start() instead of
        // preparing again; no events go out in that case.
        paused = true;
        if (!mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        sendEvents("pause");
        Log.d("events", "pause");
        SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.paused");
    }

    /**
     * The callback runs on the main thread after both downloads; prepared runs only when the media
     * file was saved, while a missing banner just gives a text ad.
     */
    public void prepare(Runnable prepared) {
        new DownloadDataTask(new Runnable() {
            @Override
            public void run() {
                if (adResponse.mediaUrl == null || mediaFileUri == null) {
                    SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.ad.load.error");
                    Log.d("events", "Error prepare data");
                } else {
                    sendEvents("creativeView");
                    Log.d("events", "creativeView");

                    // Replaces the response's banner reference with the local file URI, or with
                    // null if the banner wasn't saved; setAdInfo reads it for the banner and the
                    // type.
                    adResponse.cachedBannerUri = bannerFileUri;

                    setAdInfo();
                    prepared.run();
                }
            }
        }).execute(adResponse.mediaUrl, adResponse.bannerUrl);
    }

    @Override
    public void registerClick() {
        // addClick is reported once, however many times the ad is clicked.
        if (!clicked) {
            sendEvents("addClick");
            Log.d("events", "addClick");
            clicked = true;
        }
    }

    @Override
    public void registerSkip() {
        skip();
    }

    @Override
    public void registerClose() {
        close();
    }

    /**
     * Deletes both cached files by their URI paths, skipping a URI that is empty or a file that no
     * longer exists; the cache subdirectory is kept.
     */
    public void deleteCache() {
        if (!TextUtils.isEmpty(bannerFileUri)) {
            String path = Uri.parse(bannerFileUri).getPath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(mediaFileUri)) {
            String path = Uri.parse(mediaFileUri).getPath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void sendErrorEvent() {
        sendEvents("error");
    }

    private void trackMutedEvent() {
        // Only changes during playback are tracked, and only transitions: mute and unmute each go
        // out once per change.
        if (!mediaPlayer.isPlaying()) {
            return;
        }

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    if (!muted) {
                        sendEvents("mute");
                        Log.d("events", "mute");
                        muted = true;
                    }
                } else {
                    if (muted) {
                        sendEvents("unmute");
                        Log.d("events", "unmute");
                        muted = false;
                    }
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!muted) {
                    sendEvents("mute");
                    Log.d("events", "mute");
                    muted = true;
                }
                break;
        }
    }

    /**
     * Downloads on a background thread and hands control back through a callback run in
     * onPostExecute.
     */
    private class DownloadDataTask extends AsyncTask<String, Void, Void> {
        private Runnable callback;
        public DownloadDataTask(Runnable callback) {
            this.callback = callback;
        }
        @Override
        protected Void doInBackground(String... args) {
            String mediaUrl = args[0];
            String bannerUrl = args[1];
            Context context = DigitalBoxSdk.getContext();

            // Prefers the external cache and falls back to internal storage; if neither is
            // writable, nothing is saved, both URIs stay null and prepare reports a load error.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null || !cacheDir.canWrite()) {
                cacheDir = context.getCacheDir();
                if (!cacheDir.canWrite()) {
                    return null;
                }
            }
            // The subdirectory name comes from the ident's hash, so repeated downloads for the
            // same ident reuse and overwrite the same files.
            cacheDir = new File(cacheDir, "cache_" + Math.abs(instanceIdent.hashCode()));
            cacheDir.mkdirs();

            try {
                // The banner has a try of its own, so a banner failure leaves a text ad and the
                // media is still downloaded.
                if (bannerUrl != null) {
                    InputStream bannerIS = new URL(bannerUrl).openStream();
                    File bannerFile = new File(cacheDir, BANNER_FILE_NAME);
                    saveStream(bannerIS, bannerFile);
                    bannerFileUri = Uri.fromFile(bannerFile).toString();
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // A failed media download leaves mediaFileUri null, which prepare reports as a load
            // error.
            try {
                if (mediaUrl != null) {
                    InputStream mediaIS = new URL(mediaUrl).openStream();
                    File mediaFile = new File(cacheDir, MEDIA_FILE_NAME);
                    saveStream(mediaIS, mediaFile);
                    mediaFileUri = Uri.fromFile(mediaFile).toString();
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        private void saveStream(InputStream is, File file) throws IOException {
            // Both streams are closed when the copy ends or fails.
            try (InputStream in = is; FileOutputStream out = new FileOutputStream(file)) {
                // Copies in 5 KB chunks; read returns -1 at the end of the stream, which ends the
                // loop.
                byte[] data = new byte[1024 * 5];
                int nRead;
                do {
                    nRead = in.read(data);
                    if (nRead > 0) {
                        out.write(data, 0, nRead);
                    }
                } while (nRead > 0);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the callback can touch the player and
            // start activities.
            callback.run();
        }
    }

    private void sendEvents(String event) {
        // Every URL registered under the event name gets its own request through ServerClient.
        ArrayList<String> eventUrls = adResponse.eventUrls.get(event);
        ServerClient serverClient = ServerClient.getInstance();
        for (String eventUrl : eventUrls) {
            serverClient.sendEvent(event, eventUrl);
        }
    }

    // ********************************
    // Display InterstialActivity
    // ********************************
    private void showBanner() {
        // In NOGUI mode the audio plays with no screen at all.
        if (DigitalBoxSdk.getInstance(instanceIdent).getSdkMode() == DigitalBoxSdk.SdkMode.NOGUI_MODE) {
            return;
        }
        final Intent intent = new Intent();
        intent.setClass(context, InterstitialActivity.class);
        intent.putExtra(SdkService.EXTRA_INSTANCE_IDENT, instanceIdent);
        // The activity gets the whole response plus the ident, and the "open" action tells it this
        // is a fresh display.
        intent.putExtra("vast_response", adResponse);
        intent.setAction("com.digitalbox.sdk.ad.interstitial.action.open");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onResumeApp() {
        // Brings an existing ad screen back to the front without the response extra; nothing
        // happens in NOGUI mode or once the ad has stopped.
        if (DigitalBoxSdk.getInstance(instanceIdent).getSdkMode() == DigitalBoxSdk.SdkMode.NOGUI_MODE) {
            return;
        }
        if (stopped) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, InterstitialActivity.class);
        intent.putExtra(SdkService.EXTRA_INSTANCE_IDENT, instanceIdent);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void sendAction(String action) {
        if (DigitalBoxSdk.getInstance(instanceIdent).getSdkMode() == DigitalBoxSdk.SdkMode.NOGUI_MODE) {
            return;
        }
        Intent i = new Intent();
        i.setAction(action);
        i.putExtra(SdkService.EXTRA_INSTANCE_IDENT, instanceIdent);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Local broadcasts reach only receivers inside this app's process; the ident extra lets a
        // receiver tell instances apart.
        localBroadcastManager.sendBroadcast(i);
    }

    public boolean isEmpty() {
        return adResponse.empty;
    }

    public boolean hasErrors() {
        // True until the media file has been saved, so it also holds before prepare has finished.
        return mediaFileUri == null;
    }
}
