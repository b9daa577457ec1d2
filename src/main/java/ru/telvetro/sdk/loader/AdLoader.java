/*
 * Loads ads for one SDK instance and tells registered callbacks the outcome. load reads the
 * instance's server URL from Settings and asks the shared ServerClient for a VAST response. On the
 * main thread, where ServerClient delivers its results, it turns that response into an
 * AudioBannerAd and prepares it. An empty response becomes a no-ad event sent through SdkService
 * instead of a callback, while integrity failures, construction errors and network failures all
 * reach onAdLoadFailed.
 */
package ru.telvetro.sdk.loader;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.telvetro.sdk.DigitalBoxSdk;
import ru.telvetro.sdk.SdkService;
import ru.telvetro.sdk.ad.AudioBannerAd;
import ru.telvetro.sdk.loader.model.VastAdResponse;
import ru.telvetro.sdk.request.AdRequest;
import ru.telvetro.sdk.settings.Settings;

public class AdLoader {

    /**
     * One loader per instance ident, created on first request; nothing removes entries from this
     * map.
     */
    private static HashMap<String, AdLoader> loaders = new HashMap<>();

    public static AdLoader getInstance(String instanceIdent) {
        AdLoader loader = loaders.get(instanceIdent);
        if (loader == null) {
            loader = new AdLoader(instanceIdent);
            loaders.put(instanceIdent, loader);
        }
        return loader;
    }

    private final String instanceIdent;
    /**
     * Listeners told about every load this loader makes; each one stays until removeCallback.
     */
    private ArrayList<AdCallback> callbacks = new ArrayList<>();

    private AdLoader(String instanceIdent) {
        this.instanceIdent = instanceIdent;
    }


    public void load(final AdRequest request) {

        final String digitalBoxUrl = Settings.getDigitalBoxUrl(DigitalBoxSdk.getContext(), instanceIdent);

        ServerClient.getInstance()
                .loadAd(digitalBoxUrl, request, new ServerClient.ParamRunnable<VastAdResponse>() {
                    @Override
                    public void run(VastAdResponse adResponse) {
                        if (adResponse.empty) {
                            SdkService.sendEvent(instanceIdent, "ru.telvetro.sdk.event.no.ad.available");
                            return;
                        } else if (!adResponse.checkIntegrity()) {
                            Log.e("load", "Check integrity failed");
                            reportFail(new Exception("Check integrity failed"));
                            return;
                        }

                        try {
                            // Building the ad can throw IOException, which is reported the same
                            // way as a network failure.
                            final AudioBannerAd ad = new AudioBannerAd(instanceIdent, adResponse);
                            reportSuccess(request, ad);
                            return;
                        } catch (IOException e) {
                            Log.e("load", "Failed load ad", e);
                            e.printStackTrace();
                            reportFail(e);
                        }

                    }
                }
                , new ServerClient.FailRunnable() {
                    @Override
                    public void run(Exception e) {
                        reportFail(e);
                    }
                });

    }

    private void reportFail(Exception cause) {
        for (AdCallback cb : callbacks)
            cb.onAdLoadFailed(cause);
    }

    /**
     * Callbacks hear of success only from the runnable handed to ad.prepare, not right after the
     * ad is built.
     */
    private void reportSuccess(final AdRequest request, final AudioBannerAd ad) {
        ad.prepare(new Runnable() {
            @Override
            public void run() {
                for (AdCallback cb : callbacks)
                    cb.onAdReady(request, ad);
            }
        });
    }

    public void addCallback(AdCallback cb) {
        // Adding the same callback twice has no effect, so it is never notified twice for one
        // load.
        if (!callbacks.contains(cb))
            callbacks.add(cb);
    }

    public void removeCallback(AdCallback cb) {
        callbacks.remove(cb);
    }


    public interface AdCallback {
        void onAdReady(AdRequest request, AudioBannerAd ad);

        void onAdLoadFailed(Exception cause);
    }
}
