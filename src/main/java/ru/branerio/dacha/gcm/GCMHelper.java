package ru.branerio.dacha.gcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.service.ApiLoaderService;

/**
 * Push registration: gets a device token from the push client and hands it to the app's server.
 */
public class GCMHelper {
    private static final String TAG = "GCMHelper";
    private static final String SENDER_ID = "GCM_SENDER_ID";

    /**
     * The token is requested off the main thread. Once it arrives it is stored, marked as not yet
     * delivered, and ApiLoaderService sends it to the server. A failed request stores nothing.
     */
    public static void registerInBackground(Activity activity) {
        final Context context = activity.getApplicationContext();
        Task.async(new AsyncInterface() {
            @Override
            public Object asyncWorkWithResult() {
                try {
                    return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                } catch (IOException e) {
                    Log.d(TAG, "register failed: " + e.getMessage());
                    return null;
                }
            }

            @Override
            public void afterAsync(Object result) {
                if (result != null) {
                    Settings settings = Settings.create(context);
                    settings.setPushDeviceToken((String) result);
                    settings.setPushStatusDelivered(false);
                    ApiLoaderService.regForPush(context);
                }
            }
        });
    }
}
