/*
 * Holds one weather reading, made of an integer temperature and an icon string, as a row of the
 * WEATHER table. It is built either from a Cursor over that table or from a JSON object. The
 * database assigns the id on insert, and fromJson never sets it.
 */
package ru.branerio.dacha.db.entity;

import android.database.Cursor;

import by.soldeto.lib.helper.cursor.CursorHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "WEATHER")
public class WeatherModel {

    public static final String TEMP = "TEMP";
    public static final String ICON = "ICON";

    /**
     * With generatedId, ORMLite fills this key on insert, so instances from fromJson hold 0 until
     * they are stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public int id;

    @DatabaseField(columnName = TEMP)
    public int temp;

    @DatabaseField(columnName = ICON)
    public String icon;

    public static WeatherModel fromCursor(Cursor cursor) {

        CursorHelper cursorHelper = CursorHelper.create(cursor);
        WeatherModel model = new WeatherModel();
        model.id = cursorHelper.getInt("_id");
        model.icon = cursorHelper.getString(ICON);
        model.temp = cursorHelper.getInt(TEMP);
        return model;

    }

    public static WeatherModel fromJson(JSONObject json) throws JSONException {

        WeatherModel weatherModel = new WeatherModel();
        // A missing or null key leaves the default: temp stays 0 and icon stays null. A TEMP value
        // that is present but not numeric makes getInt throw JSONException.
        if(!json.isNull(TEMP)) {
            weatherModel.temp = json.getInt(TEMP);
        }
        if(!json.isNull(ICON)) {
            weatherModel.icon = json.getString(ICON);
        }

        return weatherModel;
    }

}
