/*
 * Shared HTTP client for the SDK: a lazily created singleton wrapping one OkHttpClient that
 * follows redirects, retries on connection failure and keeps cookies in memory across calls.
 * loadAd builds the ad request URL from the server URL and the AdRequest fields, runs it
 * asynchronously, and delivers either the parsed VastAdResponse or the failure on the main thread.
 * sendEvent fires tracking URLs and stores any that fail in a RequestPool. resendEvents later
 * retries the stored ones on a background task and deletes each only after it goes through.
 */
package ru.telvetro.sdk.loader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;

import ru.telvetro.sdk.DigitalBoxSdk;
import ru.telvetro.sdk.loader.model.RequestPool;
import ru.telvetro.sdk.loader.model.VastAdResponse;
import ru.telvetro.sdk.request.AdRequest;

public class ServerClient {

    private static ServerClient instance = null;

    public static ServerClient getInstance() {
        if (instance == null)
            instance = new ServerClient();

        return instance;
    }

    private OkHttpClient client;
    /**
     * Bound to the main looper, so success and fail callbacks run on the UI thread even though
     * OkHttp calls back on its own threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ServerClient() {
        initClient();
    }

    public void loadAd(final String serverUrl, final AdRequest request,
                       final ParamRunnable<VastAdResponse> successRunnable,
                       final FailRunnable failRunnable) {

        // strip the empty id parameters; they are appended below only when known
        StringBuilder url = new StringBuilder(serverUrl
                .replace("android_id=", "")
                .replace("advertising_id=", "")
                .replace("device_id=", "")
                .replace("&&", "&"));

        // After the stripping above, a server URL like ...?a=1&android_id=&b=2 has become
        // ...?a=1&b=2. eid1 is always appended, while each later parameter is appended only when
        // non-empty, and every value is URL-encoded.
        url.append("&eid1=").append(URLEncoder.encode(request.getContentSource()));

        String eid2 = request.getContentSourceDetail();
        if (!TextUtils.isEmpty(eid2)) {
            url.append("&eid2=").append(URLEncoder.encode(eid2));
        }

        String referrer = request.getReferrer();
        if (!TextUtils.isEmpty(referrer)) {
            url.append("&dl=").append(URLEncoder.encode(referrer));
        }

        String androidId = request.getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            url.append("&android_id=").append(URLEncoder.encode(androidId));
        }

        String advertisingId = request.getAdvertisingId();
        if (!TextUtils.isEmpty(advertisingId)) {
            url.append("&advertising_id=").append(URLEncoder.encode(advertisingId));
        }

        String deviceId = request.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            url.append("&device_id=").append(URLEncoder.encode(deviceId));
        }

        com.squareup.okhttp.Request httpRequest = new com.squareup.okhttp.Request.Builder()
                .url(url.toString())
                .build();

        // enqueue runs the call on OkHttp's threads, and both outcomes are handed to the main
        // thread through handler.
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                Log.e("loadAd", "Failed loading ad", e);
                reportFail(failRunnable, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // Reading and parsing happen on the OkHttp thread, and any exception from
                    // them, parse errors included, goes to failRunnable instead.
                    final VastAdResponse vastAdResponse = new VastAdResponse(response.body().string());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            successRunnable.run(vastAdResponse);
                        }
                    });
                    Log.d("loadAd", "Loading ad completed");
                } catch (Exception e) {
                    Log.e("loadAd", "Failed loading ad", e);
                    reportFail(failRunnable, e);
                }
            }
        });

    }

    /**
     * Fires one tracking GET; eventKey is used only in the log lines.
     */
    public void sendEvent(final String eventKey, final String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("events/sendEvent", String.format("event [%s]: Failed send event %s", eventKey, url), e);
                // A failed event is stored with the current time so that resendEvents can retry
                // it, and the pool is closed even if adding throws.
                RequestPool requestPool = new RequestPool(DigitalBoxSdk.getContext());
                try {
                    requestPool.add(System.currentTimeMillis(), url);
                } finally {
                    requestPool.close();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed unread to release the connection.
                response.body().close();
                Log.d("events/sendEvent", String.format("event [%s]: Event sent %s", eventKey, url));
            }
        });
    }


    private void initClient() {
        client = new OkHttpClient();
        client.setFollowRedirects(true);
        client.setRetryOnConnectionFailure(true);
        client.setFollowSslRedirects(true);
        CookieManager cookieManager = new CookieManager();
        // One CookieManager with ACCEPT_ALL is shared by every call, so cookies set by the ad
        // server are sent back on later requests, for this process only.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(cookieManager);

    }

    public void resendEvents() {
        // Runs on an AsyncTask because the resend loop makes blocking execute calls.
        new ResendEventsTask().execute();
    }

    private void reportFail(final FailRunnable runnable, final Exception cause) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run(cause);
            }
        });
    }

    /**
     * Same shape as ParamRunnable<Exception>; the separate name only marks the failure path.
     */
    public interface FailRunnable extends ServerClient.ParamRunnable<Exception> {
    }


    public interface ParamRunnable<T> {
        void run(T param);
    }

    private class ResendEventsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            RequestPool requestPool = new RequestPool(DigitalBoxSdk.getContext());
            try {
                // Each stored URL is requested synchronously and deleted only after a response
                // arrives, so an IOException leaves it in the pool for the next resend; any
                // response, whatever its status, counts as sent.
                for (RequestPool.Item item : requestPool.selectActualRecords()) {
                    Request request = new Request.Builder()
                            .url(item.url)
                            .build();
                    try {
                        client.newCall(request).execute().body().close();
                        requestPool.delete(item.id);
                        Log.d("events/resendEvent", "Event sent " + item.url);
                    } catch (IOException e) {
                        Log.e("events/resendEvent", "Event send failed", e);
                    }
                }
            } finally {
                // Closed in finally, so the pool is released even when selecting or deleting
                // throws.
                requestPool.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
