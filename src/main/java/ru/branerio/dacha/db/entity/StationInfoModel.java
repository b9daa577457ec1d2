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

    @DatabaseField(columnName = "_id", id = true)
    public int id;


    @DatabaseField(columnName = INTRO_URL)
    public String introUrl;

    @DatabaseField(columnName = STREAMS)
    public String streams;

    /**
     * The song fields flatten the nested CURRENTSONG, NEXTSONG and PREVSONG objects into separate
     * columns.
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
     * Returns null when ID is missing or null. Each nested song object must contain every key read
     * from it, or getString throws and the whole parse fails. PREVSONG is read only when NEXTSONG
     * is present. Only the current song carries a duration.
     */
    public static StationInfoModel fromJson(JSONObject jSONObject) throws JSONException {
        StationInfoModel stationInfoModel = new StationInfoModel();
        if (!jSONObject.isNull(ID)) {
            stationInfoModel.id = jSONObject.getInt(ID);
            if (!jSONObject.isNull(INTRO_URL)) {
                stationInfoModel.introUrl = jSONObject.getString(INTRO_URL);
            }
            if (!jSONObject.isNull(STREAMS)) {
                stationInfoModel.streams = jSONObject.getString(STREAMS);
            }
            if (!jSONObject.isNull(CURRENTSONG)) {
                JSONObject jSONObject2 = jSONObject.getJSONObject(CURRENTSONG);
                stationInfoModel.currentSongStartTime = jSONObject2.getString(STARTTIME);
                stationInfoModel.currentSongDuration = jSONObject2.getString(DURATION);
                stationInfoModel.currentSongSongName = jSONObject2.getString(SONGNAME);
                stationInfoModel.currentSongBandName = jSONObject2.getString(BANDNAME);
            }
            if (!jSONObject.isNull(NEXTSONG)) {
                JSONObject jSONObject3 = jSONObject.getJSONObject(NEXTSONG);
                stationInfoModel.nextSongStartTime = jSONObject3.getString(STARTTIME);
                stationInfoModel.nextSongSongName = jSONObject3.getString(SONGNAME);
                stationInfoModel.nextSongBandName = jSONObject3.getString(BANDNAME);
                if (!jSONObject.isNull(PREVSONG)) {
                    jSONObject3 = jSONObject.getJSONObject(PREVSONG);
                    stationInfoModel.prevSongBandName = jSONObject3.getString(BANDNAME);
                    stationInfoModel.prevSongSongName = jSONObject3.getString(SONGNAME);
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
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        if (this.streams == null) {
            return null;
        }
        try {
            JSONArray jSONArray = new JSONArray(this.streams);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                if (!jSONObject.getString(QUALITY).equals("")) {
                    arrayList.add(jSONObject.getString(URL));
                    arrayList2.add(Integer.valueOf(jSONObject.getInt(QUALITY)));
                }
            }
            if (arrayList.size() == 0) {
                return null;
            }
            if (arrayList.size() == 1) {
                // Every returned URL carries the device suffix from getAfterLink.
                return ((String) arrayList.get(0)) + getAfterLink(context);
            }
            if (arrayList.size() >= 2) {
                // The comparison is strict, so ties keep the earliest index, and if no quality is
                // above 0 the index stays 0. Example: qualities [64, 128] pick index 1.
                int iMaxQual = 0;
                int iMaxIndex = 0;
                for (int i = 0; i < arrayList2.size(); i++) {
                    if (iMaxQual < ((Integer) arrayList2.get(i)).intValue()) {
                        iMaxQual = ((Integer) arrayList2.get(i)).intValue();
                        iMaxIndex = i;
                    }
                }

                // Picks between the first two streams: the best-quality one, or the other when lowQuality is set
                if (lowQuality) {
                    return (iMaxIndex == 0) ? ((String) arrayList.get(1)) + getAfterLink(context) : ((String) arrayList.get(0)) + getAfterLink(context);
                } else {
                    return (iMaxIndex == 0) ? ((String) arrayList.get(0)) + getAfterLink(context) : ((String) arrayList.get(1)) + getAfterLink(context);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the query suffix from a device identifier. It tries Device.getId first, then the
     * telephony device ID; any exception there, such as a missing permission, is ignored. If both
     * fail, a fixed fallback is used, so all such devices share one UID. UID is the MD5 of the
     * identifier, and ID is the MD5 of a fixed prefix plus that hash. If MD5 is unavailable, both
     * appear as "null" in the link.
     */
    public static String getAfterLink(Context context) {
        String deviceId = Device.getId(context);
        if (deviceId == null || deviceId.equals("")) {
            try {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e2) {
            }
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = "idgenerationfail";
        }
        String str = null;
        String str2 = null;
        try {
            str = MD5.create(deviceId);
            str2 = MD5.create("SALT_PLACEHOLDER" + str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "?UID=" + str + "&ID=" + str2;

    }
}
