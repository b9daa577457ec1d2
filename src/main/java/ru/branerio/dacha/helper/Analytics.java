package ru.branerio.dacha.helper;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the app, sent through FlurryAgent.
 */
public class Analytics {
    private static final String EVENT_STATION = "Station";
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_STATION = "station";

    /**
     * Each screen is its own event, named by the screen's tag.
     */
    public static void logScreenChange(String screen) {
        FlurryAgent.logEvent(screen);
    }

    /**
     * content names what the screen shows, e.g. a news header or a city.
     */
    public static void logScreenChange(String screen, String content) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_CONTENT, content);
        FlurryAgent.logEvent(screen, params);
    }

    public static void logSelectedStation(String stationName) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_STATION, stationName);
        FlurryAgent.logEvent(EVENT_STATION, params);
    }
}
