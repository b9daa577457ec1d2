// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): no analytics service is
// reached; init and events are written to the Android log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = true;

    private FlurryAgent() {
    }

    /**
     * With false, only events are logged, not the agent's own messages.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        if (logEnabled) Log.d(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }
}
