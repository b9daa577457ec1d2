/*
 * Connects service commands for one SDK instance to its ad loader: it registers itself as that
 * loader's callback, forwards load requests, and turns load results into events sent through
 * DigitalBoxSdk.getInstance(instanceIdent). After an ad loads, a delayed runnable on the Handler
 * expires it unless it is playing or paused, and handlePlay cancels that runnable. Every handle
 * method except handleLoad and handleResumeApp calls ad without a null check, so onAdReady must
 * have run first.
 */
package ru.telvetro.sdk;

import android.os.Handler;

import ru.telvetro.sdk.ad.AudioBannerAd;
import ru.telvetro.sdk.loader.AdLoader;
import ru.telvetro.sdk.request.AdRequest;

public class InstanceHandler implements AdLoader.AdCallback {

    private Handler handler = new Handler();
    private AudioBannerAd ad;
    private final String instanceIdent;
    private AdLoader adLoader;

    /**
     * Удаляет устаревшую рекламу, если она не воспроизводится и не на паузе
     */
    private Runnable expiringRunnable = new Runnable() {
        @Override
        public void run() {
            if (ad == null) {
                return;
            }

            DigitalBoxSdk sdk = DigitalBoxSdk.getInstance(instanceIdent);

            // Expires if the SDK no longer counts the ad as loaded, or if it is loaded but neither
            // playing nor paused. EVENT_AD_EXPIRED then makes the SDK's system listener clear its
            // flags and adInfo.
            if (!sdk.isLoaded() || (!sdk.isPlaying() && !sdk.isPaused())) {
                ad.deleteCache();
                ad.sendErrorEvent();
                sendEvent(DigitalBoxSdk.EVENT_AD_EXPIRED);
            }
        }
    };

    protected InstanceHandler(String instanceIdent){
        this.instanceIdent = instanceIdent;
        this.adLoader = AdLoader.getInstance(instanceIdent);
        adLoader.addCallback(this);
    }

    protected void releaseHandler(){
        adLoader.removeCallback(this);
        // A null token removes every pending post on this handler, including the expiry runnable.
        handler.removeCallbacksAndMessages(null);
        if (ad != null) {
            ad.destroy();
        }
    }

    protected void handleLoad(AdRequest adRequest) {
        adLoader.load(adRequest);;
    }

    protected void handlePlay() {
        ad.play();
        // Cancelling here keeps an ad that has started from being expired during playback.
        handler.removeCallbacks(expiringRunnable);
    }

    protected void handlePause() {
        ad.pause();
        sendEvent(DigitalBoxSdk.EVENT_AD_PAUSED);
    }

    protected void handleResume() {
        ad.play();
    }

    protected void handleClose() {
        ad.close();
        sendEvent(DigitalBoxSdk.EVENT_AD_STOPPED);
    }

    protected void handleSkip() {
        ad.skip();
        sendEvent(DigitalBoxSdk.EVENT_AD_STOPPED);
    }

    protected void handleClick() {
        ad.click();
    }

    protected void handleResumeApp() {
        if(ad != null){
            ad.onResumeApp();
        }
    }

    @Override
    public void onAdReady(AdRequest adRequest, AudioBannerAd ad) {
        // The ad is stored even when it has errors or is empty, so releaseHandler still destroys
        // it. Errors are checked before emptiness.
        this.ad = ad;
        if (ad.hasErrors()) {
            sendEvent(DigitalBoxSdk.EVENT_AD_LOAD_ERROR);
        }
        else {
            if(ad.isEmpty()){
                sendEvent(DigitalBoxSdk.EVENT_NO_AD_AVAILABLE);
            }
            else{
                DigitalBoxSdk.getInstance(instanceIdent).setAdInfo(ad);
                sendEvent(DigitalBoxSdk.EVENT_AD_LOADED);
                // The timeout is converted to milliseconds: the default 60 gives 60000 and the
                // maximum 300 gives 300000. An earlier ad's expiry still pending is dropped first.
                handler.removeCallbacks(expiringRunnable);
                handler.postDelayed(expiringRunnable, DigitalBoxSdk.getInstance(instanceIdent).getExpiringTimeoutSec() * 1000);
            }
        }
    }

    @Override
    public void onAdLoadFailed(Exception e) {
        sendEvent(DigitalBoxSdk.EVENT_AD_LOAD_ERROR);
    }

    private void sendEvent(String eventName){
        DigitalBoxSdk.getInstance(instanceIdent).sendEvent(eventName);
    }
}
