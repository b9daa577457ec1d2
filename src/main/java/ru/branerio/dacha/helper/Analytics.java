package ru.branerio.dacha.helper;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the app, sent through FlurryAgent.
 */
public class Analytics {
    private static final String EVENT_SCREEN = "Screen";
    private static final String EVENT_STATION = "Station";
    private static final String PARAM_SCREEN = "screen";
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_STATION = "station";

    public static void logScreenChange(String screen) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SCREEN, screen);
        FlurryAgent.logEvent(EVENT_SCREEN, params);
    }

    /**
     * content names what the screen shows, e.g. a news header or a city.
     */
    public static void logScreenChange(String screen, String content) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SCREEN, screen);
        params.put(PARAM_CONTENT, content);
        FlurryAgent.logEvent(EVENT_SCREEN, params);
    }

    public static void logSelectedStation(String stationName) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_STATION, stationName);
        FlurryAgent.logEvent(EVENT_STATION, params);
    }
}
