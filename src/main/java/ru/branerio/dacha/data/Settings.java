/*
 * Keeps app and device settings in the private "settings" preferences file, with one getter and
 * one setter per key. Getters fall back to a fixed default when a key was never written, and the
 * two URL getters take their defaults from string resources through the stored Context. Each
 * setter opens an editor, writes one key and commits synchronously, so the value is on disk before
 * the setter returns. create does no caching, but every instance reads and writes the same named
 * file.
 */
package ru.branerio.dacha.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import ru.branerio.dacha.R;

@SuppressWarnings("unused")
public class Settings {

    private static final String PREFS_FILENAME = "settings";
    /**
     * These key strings are the storage format, so renaming one leaves values already saved under
     * the old name unreachable.
     */
    private static final String PUSH_DEVICE_TOKEN = "PUSH_DEVICE_TOKEN";
    private static final String DB_CLEARED = "DB_CLEARED";
    private static final String PUSH = "PUSH";
    private static final String PUSH_STATUS_DELIVERED = "PUSH_STATUS_DELIVERED";
    private static final String AUTO_PLAY = "AUTO_PLAY";
    private static final String WIFI_ONLY = "WIFI_ONLY";
    private static final String FIRST_LOAD = "FIRST_LOAD";
    private static final String SELECTED_STATION = "SELECTED_STATION";
    private static final String SELECTED_STATION_ID = "SELECTED_STATION_ID";
    private static final String ALARM_STATION = "ALARM_STATION";
    private static final String QUALITY = "QUALITY";
    private static final String AUTO_STOP = "AUTO_STOP";
    private static final String DELAY_BEFORE_LOAD = "DELAY_BEFORE_LOAD";
    private static final String SERVER_URL = "SERVER_URL";
    private static final String VAST_URL = "VAST_URL";
    private SharedPreferences prefs;
    /**
     * Needed only to resolve the resource defaults of the server and VAST URLs.
     */
    private Context context;

    private Settings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    public static Settings create(Context context) {
        return new Settings(context);
    }

    public String getPushDeviceToken() {

        // The fallback is the four-letter text "null", not a null reference, so a caller testing
        // for a missing token must compare against that string.
        return prefs.getString(PUSH_DEVICE_TOKEN, "null");

    }

    public void setPushDeviceToken(String token) {

        Editor editor = prefs.edit();
        editor.putString(PUSH_DEVICE_TOKEN, token);
        // commit blocks until the write finishes; its boolean result is not checked here.
        editor.commit();

    }

    public boolean getDbCleared() {
        return prefs.getBoolean(DB_CLEARED, false);
    }

    public void setDbCleared(boolean dbCleared) {
        Editor editor = prefs.edit();
        editor.putBoolean(DB_CLEARED, dbCleared);
        editor.commit();
    }

    public boolean getAutoPlay() {
        return prefs.getBoolean(AUTO_PLAY, false);
    }

    public void setAutoPlay(boolean autoPlay) {
        Editor editor = prefs.edit();
        editor.putBoolean(AUTO_PLAY, autoPlay);
        editor.commit();
    }

    public boolean getPush() {
        return prefs.getBoolean(PUSH, false);
    }

    public void setPush(boolean push) {
        Editor editor = prefs.edit();
        editor.putBoolean(PUSH, push);
        editor.commit();
    }

    public boolean getPushStatusDelivered() {
        // Unlike the other flags, this one defaults to true when it was never stored.
        return prefs.getBoolean(PUSH_STATUS_DELIVERED, true);
    }

    public void setPushStatusDelivered(boolean pushStatusDelivered) {
        Editor editor = prefs.edit();
        editor.putBoolean(PUSH_STATUS_DELIVERED, pushStatusDelivered);
        editor.commit();
    }

    public boolean getWiFiOnly() {
        return prefs.getBoolean(WIFI_ONLY, false);
    }

    public void setWiFiOnly(boolean wifiOnly) {
        Editor editor = prefs.edit();
        editor.putBoolean(WIFI_ONLY, wifiOnly);
        editor.commit();
    }

    public int getSelectedStation() {
        // Falls back to 7 when nothing has been saved, while the station id below falls back to 0.
        return prefs.getInt(SELECTED_STATION, 7);
    }

    public void setSelectedStation(int selectedStation) {
        Editor editor = prefs.edit();
        editor.putInt(SELECTED_STATION, selectedStation);
        editor.commit();
    }

    public int getSelectedStationId() {
        return prefs.getInt(SELECTED_STATION_ID, 0);
    }

    public void setSelectedStationId(int selectedStationId) {
        Editor editor = prefs.edit();
        editor.putInt(SELECTED_STATION_ID, selectedStationId);
        editor.commit();
    }

    public int getAlarmStation() {
        return prefs.getInt(ALARM_STATION, 0);
    }

    public void setAlarmStation(int alarmStation) {
        Editor editor = prefs.edit();
        editor.putInt(ALARM_STATION, alarmStation);
        editor.commit();
    }

    public int getQuality() {
        return prefs.getInt(QUALITY, 0);
    }

    public void setQuality(int quality) {
        Editor editor = prefs.edit();
        editor.putInt(QUALITY, quality);
        editor.commit();
    }


    public int getAutoStop() {
        return prefs.getInt(AUTO_STOP, 0);
    }

    public void setAutoStop(int autoStop) {
        Editor editor = prefs.edit();
        editor.putInt(AUTO_STOP, autoStop);
        editor.commit();
    }
    public void setDelayBeforeLoadImage(int days) {
        Editor editor = prefs.edit();
        editor.putInt(DELAY_BEFORE_LOAD, days);
        editor.commit();
    }
    public int getDelayBeforeLoadImage() {
        return 0;
    }


    /**
     * Base address of the station's server; defaults to the server_url string resource.
     */
    public String getServerUrl() {
        // The resource string is fetched on every call, even when a saved URL exists, because Java
        // evaluates the default argument before getString runs.
        return prefs.getString(SERVER_URL, context.getString(R.string.server_url));
    }

    public void setServerUrl(String serverUrl) {
        Editor editor = prefs.edit();
        // A saved value overrides the resource default for all later getServerUrl calls; putting
        // null removes the key, so the server_url resource applies again.
        editor.putString(SERVER_URL, serverUrl);
        editor.commit();
    }

    /**
     * Address of the audio-ad (VAST) server; defaults to the vast_url string resource.
     */
    public String getVastUrl() {
        return prefs.getString(VAST_URL, context.getString(R.string.vast_url));
    }

    public void setVastUrl(String vastUrl) {
        Editor editor = prefs.edit();
        // Follows the same rule as setServerUrl: null restores the vast_url resource default.
        editor.putString(VAST_URL, vastUrl);
        editor.commit();
    }

}
