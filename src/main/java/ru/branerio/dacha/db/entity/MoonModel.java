/*
 * Maps one MOON row between the table, JSON and cursor rows, keeping START as text in every form
 * without parsing it into a date.
 */
package ru.branerio.dacha.db.entity;

import android.database.Cursor;

import by.soldeto.lib.helper.cursor.CursorHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "MOON")
public class MoonModel {

	@DatabaseField(columnName = "_id", generatedId = true)
	public int id;
	@DatabaseField(columnName = "START")
	public String start;
	@DatabaseField(columnName = "DAY")
	public int day;
	@DatabaseField(columnName = "ICON")
	public String icon;

	public static final String START = "START";
	public static final String DAY = "DAY";
	public static final String ICON = "ICON";

	public static MoonModel fromCursor(Cursor c) {
		CursorHelper h = CursorHelper.create(c);
		MoonModel m = new MoonModel();

		m.id = h.getInt("_id");
		m.icon = h.getString(ICON);
		m.start = h.getString(START);
		m.day = h.getInt(DAY);
		return m;
	}

	/**
	 * No ID key is read, so id stays 0 until the database generates it; an absent or null START,
	 * ICON or DAY leaves null or 0.
	 */
	public static MoonModel fromJson(JSONObject json) throws JSONException {
		MoonModel m = new MoonModel();
		if (!json.isNull(START)) {
			m.start = json.getString(START);
		}
		;
		if (!json.isNull(ICON)) {
			m.icon = json.getString(ICON);
		}
		;
		if (!json.isNull(DAY)) {
			m.day = json.getInt(DAY);
		}
		;
		return m;
	}
}
