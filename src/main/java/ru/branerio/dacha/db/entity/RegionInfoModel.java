/*
 * Holds one region's settings (radius, stream URL, name, stream flag, priority and coordinates)
 * and converts them between an ORMLite row, a JSONObject and a JSON string. Fields are private and
 * are reached through chained setters that return this. The stream flag is stored as an int and
 * exposed as a boolean. toJson and fromJson use the same key constants, so toModelString followed
 * by fromModelString rebuilds an equal set of values.
 */
package ru.branerio.dacha.db.entity;

import android.database.Cursor;

import by.soldeto.lib.helper.cursor.CursorHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "REGION_INFO_MODEL")
public class RegionInfoModel {
    public static final String ID = "ID";
    public static final String LAT = "LAT";
    public static final String LON = "LON";
    public static final String NAME = "NAME";
    public static final String PRIORITY = "PRIORITY";
    public static final String RADIUS = "RADIUS";
    public static final String STREAM_ACTIVE = "STREAM_ACTIVE";
    public static final String URL = "URL";

    /**
     * The primary key comes from the data itself, not from ORMLite. Saving two regions with the
     * same ID therefore targets the same row.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = RADIUS)
    private int radius;

    @DatabaseField(columnName = URL)
    private String url;

    @DatabaseField(columnName = NAME)
    private String name;

    /**
     * Stored as 0 or 1 by the setter. fromJson and fromCursor copy any int as it is, and
     * getStreamActive treats every non-zero value as true.
     */
    @DatabaseField(columnName = STREAM_ACTIVE)
    private int streamActive;

    @DatabaseField(columnName = PRIORITY)
    private int priority;

    @DatabaseField(columnName = LAT)
    private double lat;

    @DatabaseField(columnName = LON)
    private double lon;

    public long getId() {
        return this.id;
    }

    public RegionInfoModel setId(long id) {
        this.id = id;
        return this;
    }

    public int getRadius() {
        return this.radius;
    }

    public RegionInfoModel setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    public RegionInfoModel setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public RegionInfoModel setName(String name) {
        this.name = name;
        return this;
    }

    public boolean getStreamActive() {
        return this.streamActive != 0;
    }

    /**
     * The argument is a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public RegionInfoModel setStreamActive(Boolean streamActive) {
        this.streamActive = streamActive ? 1 : 0;
        return this;
    }

    public int getPriority() {
        return this.priority;
    }

    public RegionInfoModel setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public RegionInfoModel setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public double getLon() {
        return lon;
    }

    public RegionInfoModel setLon(double lon) {
        this.lon = lon;
        return this;
    }

    public static RegionInfoModel fromCursor(Cursor cursor) {
        CursorHelper cursorHelper = CursorHelper.create(cursor);
        RegionInfoModel regionInfoModel = new RegionInfoModel();
        regionInfoModel.id = cursorHelper.getLong(ID);
        regionInfoModel.radius = cursorHelper.getInt(RADIUS);
        regionInfoModel.url = cursorHelper.getString(URL);
        regionInfoModel.name = cursorHelper.getString(NAME);
        regionInfoModel.streamActive = cursorHelper.getInt(STREAM_ACTIVE);
        regionInfoModel.priority = cursorHelper.getInt(PRIORITY);
        regionInfoModel.lat = cursorHelper.getDouble(LAT);
        regionInfoModel.lon = cursorHelper.getDouble(LON);
        return regionInfoModel;
    }

    /**
     * Never throws: an unreadable ID is logged and left at 0, and the other keys use opt* getters,
     * which fall back to defaults instead of failing. Keys that are missing or null leave the
     * field at its default.
     */
    public static RegionInfoModel fromJson(JSONObject json) {
        RegionInfoModel regionInfoModel = new RegionInfoModel();
        if (!json.isNull(ID)) {
            try {
                regionInfoModel.id = json.getLong(ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!json.isNull(RADIUS)) {
            // optInt returns 0 when the value can't be converted; a string such as "12" is
            // converted to 12.
            regionInfoModel.radius = json.optInt(RADIUS);
        }
        if (!json.isNull(URL)) {
            regionInfoModel.url = json.optString(URL);
        }
        if (!json.isNull(NAME)) {
            regionInfoModel.name = json.optString(NAME);
        }
        if (!json.isNull(STREAM_ACTIVE)) {
            regionInfoModel.streamActive = json.optInt(STREAM_ACTIVE);
        }
        if (!json.isNull(PRIORITY)) {
            regionInfoModel.priority = json.optInt(PRIORITY);
        }
        if (!json.isNull(LAT)) {
            // optDouble gives NaN for a value it can't convert. That NaN then makes toJson drop
            // the LAT key.
            regionInfoModel.lat = json.optDouble(LAT);
        }
        if (!json.isNull(LON)) {
            regionInfoModel.lon = json.optDouble(LON);
        }

        return regionInfoModel;
    }

    /**
     * Each put has its own try, so one failing key does not stop the rest. url and name are left
     * out when null, which fromJson in turn reads back as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(ID, this.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put(RADIUS, this.radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.url != null) {
            try {
                json.put(URL, this.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.name != null) {
            try {
                json.put(NAME, this.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            json.put(STREAM_ACTIVE, this.streamActive);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put(PRIORITY, this.priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // JSONObject.put throws JSONException for NaN or infinite doubles. For example, a lat of
        // NaN is logged and the LAT key is omitted.
        try {
            json.put(LAT, this.lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put(LON, this.lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    public static RegionInfoModel fromModelString(String modelString) throws JSONException {
        return fromJson(new JSONObject(modelString));
    }

    /**
     * Serializes the toJson output to a string that fromModelString can parse again.
     * fromModelString throws JSONException when the text is not a JSON object.
     */
    public String toModelString() {
        JSONObject json = toJson();
        if (json != null) {
            return json.toString();
        }
        return null;
    }
}
