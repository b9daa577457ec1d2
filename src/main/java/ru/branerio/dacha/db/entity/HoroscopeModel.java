/*
 * Maps one horoscope entry between the HOROSCOPE table, JSON objects keyed by the upper-case
 * constants, and cursor rows; fromJson skips absent or null keys, leaving those fields 0 or null.
 */
package ru.branerio.dacha.db.entity;

import android.database.Cursor;

import by.soldeto.lib.helper.cursor.CursorHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "HOROSCOPE")
public class HoroscopeModel {

	/**
	 * generatedId makes the database assign this column on insert, unlike DjModel, whose id comes
	 * from JSON.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	public int id;
	@DatabaseField(columnName = "TITLE")
	public String title;
	@DatabaseField(columnName = "TEXT")
	public String text;
	@DatabaseField(columnName = "LINK")
	public String link;
	@DatabaseField(columnName = "DETAILS")
	public String details;

	public static final String ID = "ID";
	public static final String TEXT = "TEXT";
	public static final String TITLE = "TITLE";
	public static final String LINK = "LINK";
	public static final String DETAILS = "DETAILS";

	public static HoroscopeModel fromCursor(Cursor c) {
		CursorHelper h = CursorHelper.create(c);
		HoroscopeModel m = new HoroscopeModel();

		m.id = h.getInt("_id");
		m.title = h.getString(TITLE);
		m.text = h.getString(TEXT);
		m.link = h.getString(LINK);
		m.details = h.getString(DETAILS);

		return m;
	}

	public static HoroscopeModel fromJson(JSONObject json) throws JSONException {
		HoroscopeModel m = new HoroscopeModel();
		if (!json.isNull(ID)) {
			m.id = json.getInt(ID);
		}
		;
		if (!json.isNull(LINK)) {
			m.link = json.getString(LINK);
		}
		;
		if (!json.isNull(TITLE)) {
			// Every plain space is stripped from the title, so "Aries sign" becomes "Ariessign";
			// other whitespace such as tabs is kept.
			m.title = json.getString(TITLE).replaceAll(" ", "");
		}
		;
		if (!json.isNull(TEXT)) {
			m.text = json.getString(TEXT);
		}
		;

		if (!json.isNull(DETAILS)) {
			m.details = json.getString(DETAILS);
		}
		;

		return m;
	}
}
