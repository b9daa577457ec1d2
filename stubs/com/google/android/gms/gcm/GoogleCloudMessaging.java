// Stand-in for the Google Cloud Messaging client (com.google.android.gms.gcm.GoogleCloudMessaging):
// no push service is reached; register() makes a random UUID-based registration token and keeps
// handing out that token for the same sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Map<String, String> tokens = new HashMap<>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Blocking, as the real client is; callers run it off the main thread.
     */
    public synchronized String register(String senderId) throws IOException {
        if (senderId == null || senderId.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String token = tokens.get(senderId);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            tokens.put(senderId, token);
        }
        return token;
    }
}
