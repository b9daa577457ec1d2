/*
 * Holds one radio station's now-playing state and its stream list, and maps them between JSON, an
 * ORMLite row in STATIONS_INFO_MODEL and an object. fromJson flattens the nested current, next and
 * previous song objects into separate columns that fromCursor reads back by the same literal
 * names. streams stays raw JSON text until getStreamUrl parses it, picks a URL and appends the
 * query from getAfterLink. getAfterLink derives that query from a device identifier hashed with
 * MD5.
 */
package ru.branerio.dacha.db.entity;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import by.soldeto.lib.helper.cursor.CursorHelper;
import by.soldeto.lib.helper.device.Device;
import by.soldeto.lib.helper.hash.MD5;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "STATIONS_INFO_MODEL")
public class StationInfoModel {

    public static final String BANDNAME = "BANDNAME";
    public static final String CURRENTSONG = "CURRENTSONG";
    public static final String DURATION = "DURATION";
    private static final String FORMAT = "FORMAT";
    public static final String ID = "ID";
    public static final String INTRO_URL = "INTROURL";
    public static final String NEXTSONG = "NEXTSONG";
    public static final String PREVSONG = "PREVSONG";
    public static final String QUALITY = "QUALITY";
    public static final String SONGNAME = "SONGNAME";
    public static final String STARTTIME = "STARTTIME";
    public static final String STREAMS = "STREAMS";
    public static final String URL = "URL";

    /**
     * Taken from the JSON ID key but stored in the _id column. It is the primary key and is not
     * generated, so the same ID maps to the same row.
     */
    @DatabaseField(columnName = "_id", id = true)
    public int id;


    @DatabaseField(columnName = INTRO_URL)
    public String introUrl;

    @DatabaseField(columnName = STREAMS)
    public String streams;

    /**
     * The song columns use literal names, not constants. fromCursor must repeat the same strings,
     * or the values read back will not match what was stored.
     */
    @DatabaseField(columnName = "CURRENTSONGSTARTTIME")
    public String currentSongStartTime;

    @DatabaseField(columnName = "CURRENTSONGDURATION")
    public String currentSongDuration;

    @DatabaseField(columnName = "CURRENTSONGSONGNAME")
    public String currentSongSongName;

    @DatabaseField(columnName = "CURRENTSONGBANDNAME")
    public String currentSongBandName;

    @DatabaseField(columnName = "NEXTSONGSTARTTIME")
    public String nextSongStartTime;

    @DatabaseField(columnName = "PREVSONGSONGNAME")
    public String prevSongSongName;

    @DatabaseField(columnName = "PREVSONGBANDNAME")
    public String prevSongBandName;

    @DatabaseField(columnName = "NEXTSONGSONGNAME")
    public String nextSongSongName;

    @DatabaseField(columnName = "NEXTSONGBANDNAME")
    public String nextSongBandName;

    /**
     * Sets neither the fields nor the columns for previous-song start time or duration, because
     * none exist; the next song also has no duration.
     */
    public static StationInfoModel fromCursor(Cursor cursor) {
        CursorHelper cursorHelper = CursorHelper.create(cursor);
        StationInfoModel stationInfoModel = new StationInfoModel();
        stationInfoModel.id = cursorHelper.getInt("_id");
        stationInfoModel.introUrl = cursorHelper.getString(INTRO_URL);
        stationInfoModel.currentSongStartTime = cursorHelper.getString("CURRENTSONGSTARTTIME");
        stationInfoModel.currentSongDuration = cursorHelper.getString("CURRENTSONGDURATION");
        stationInfoModel.currentSongSongName = cursorHelper.getString("CURRENTSONGSONGNAME");
        stationInfoModel.currentSongBandName = cursorHelper.getString("CURRENTSONGBANDNAME");
        stationInfoModel.nextSongStartTime = cursorHelper.getString("NEXTSONGSTARTTIME");
        stationInfoModel.nextSongSongName = cursorHelper.getString("NEXTSONGSONGNAME");
        stationInfoModel.nextSongBandName = cursorHelper.getString("NEXTSONGBANDNAME");
        stationInfoModel.prevSongSongName = cursorHelper.getString("PREVSONGSONGNAME");
        stationInfoModel.prevSongBandName = cursorHelper.getString("PREVSONGBANDNAME");
        stationInfoModel.streams = cursorHelper.getString(STREAMS);
        return stationInfoModel;
    }

    /**
     * Returns null when ID is missing or null. Inside each present song object, every listed key
     * is required: a missing one throws JSONException out of this method.
     */
    public static StationInfoModel fromJson(JSONObject json) throws JSONException {
        StationInfoModel stationInfoModel = new StationInfoModel();
        if (!json.isNull(ID)) {
            stationInfoModel.id = json.getInt(ID);
            if (!json.isNull(INTRO_URL)) {
                stationInfoModel.introUrl = json.getString(INTRO_URL);
            }
            if (!json.isNull(STREAMS)) {
                stationInfoModel.streams = json.getString(STREAMS);
            }
            if (!json.isNull(CURRENTSONG)) {
                JSONObject currentSong = json.getJSONObject(CURRENTSONG);
                // Only the current song has a duration, so it reads four keys here and the next
                // song reads three.
                stationInfoModel.currentSongStartTime = currentSong.getString(STARTTIME);
                stationInfoModel.currentSongDuration = currentSong.getString(DURATION);
                stationInfoModel.currentSongSongName = currentSong.getString(SONGNAME);
                stationInfoModel.currentSongBandName = currentSong.getString(BANDNAME);
            }
            if (!json.isNull(NEXTSONG)) {
                JSONObject song = json.getJSONObject(NEXTSONG);
                stationInfoModel.nextSongStartTime = song.getString(STARTTIME);
                stationInfoModel.nextSongSongName = song.getString(SONGNAME);
                stationInfoModel.nextSongBandName = song.getString(BANDNAME);
                // PREVSONG is read only when NEXTSONG is present, so a lone previous song is
                // ignored.
                if (!json.isNull(PREVSONG)) {
                    song = json.getJSONObject(PREVSONG);
                    stationInfoModel.prevSongBandName = song.getString(BANDNAME);
                    stationInfoModel.prevSongSongName = song.getString(SONGNAME);
                }
            }
            return stationInfoModel;
        }
        return null;
    }

    /**
     * streams must hold a JSON array of objects with QUALITY and URL; without streams the result
     * is null. An entry whose QUALITY is an empty string is skipped. A QUALITY that is not an
     * integer, or a missing key, throws JSONException, which makes the result null.
     */
    public String getStreamUrl(Context context, boolean lowQuality) {
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<Integer> qualities = new ArrayList<Integer>();
        if (this.streams == null) {
            return null;
        }
        try {
            JSONArray streamsJson = new JSONArray(this.streams);
            for (int i = 0; i < streamsJson.length(); i++) {
                JSONObject stream = streamsJson.getJSONObject(i);
                // getString throws on a missing QUALITY, so the empty-string check skips only
                // entries with a QUALITY that is present but blank.
                if (!stream.getString(QUALITY).equals("")) {
                    urls.add(stream.getString(URL));
                    qualities.add(stream.getInt(QUALITY));
                }
            }
            if (urls.size() == 0) {
                return null;
            }
            if (urls.size() == 1) {
                return urls.get(0) + getAfterLink(context);
            }
            // Strict less-than keeps the first of equal qualities, and a start value of 0 keeps
            // index 0 when no quality is positive. With three streams of quality 64, 96 and 128,
            // iMaxIndex is 2, which is not 0, so the normal pick is urls[1] and the low-quality
            // pick is urls[0].
            if (urls.size() >= 2) {
                int iMaxQual = 0;
                int iMaxIndex = 0;
                for (int i = 0; i < qualities.size(); i++) {
                    if (iMaxQual < qualities.get(i)) {
                        iMaxQual = qualities.get(i);
                        iMaxIndex = i;
                    }
                }

                // Picks between the first two streams: the best-quality one, or the other when lowQuality is set
                if (lowQuality) {
                    return (iMaxIndex == 0) ? urls.get(1) + getAfterLink(context) : urls.get(0) + getAfterLink(context);
                } else {
                    return (iMaxIndex == 0) ? urls.get(0) + getAfterLink(context) : urls.get(1) + getAfterLink(context);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the query string "?UID=<hash>&ID=<hash>" that getStreamUrl appends to every URL it
     * returns. The identifier is tried from three sources in order. Each call recomputes the
     * hashes.
     */
    public static String getAfterLink(Context context) {
        String deviceId = Device.getId(context);
        if (deviceId == null || deviceId.equals("")) {
            try {
                // Called only when the helper gives nothing. Any exception, such as a
                // SecurityException when phone-state permission is missing, is swallowed and
                // passes on to the fallback.
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
            }
        }
        // A fixed fallback string, so every device without an identifier sends the same hashes.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = "idgenerationfail";
        }
        String uidHash = null;
        String idHash = null;
        try {
            // The ID value is the MD5 of a fixed prefix followed by uidHash, so it depends only on
            // the device identifier. If MD5 is unavailable, both hashes stay null and the query
            // holds the text "null".
            uidHash = MD5.create(deviceId);
            idHash = MD5.create("SALT_PLACEHOLDER" + uidHash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "?UID=" + uidHash + "&ID=" + idHash;

    }
}
