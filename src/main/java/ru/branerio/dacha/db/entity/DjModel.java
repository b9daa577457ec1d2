/*
 * Maps one DJ record between the DJS table through ORMLite annotations, JSON objects keyed by the
 * upper-case constants, and database cursor rows. fromJson fills only fields whose keys are
 * present and non-null, while fromCursor reads every column by name.
 */
package ru.branerio.dacha.db.entity;

import android.database.Cursor;

import by.soldeto.lib.helper.cursor.CursorHelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "DJS")
public class DjModel {

	/**
	 * The key is assigned, not generated, so its value must come from the JSON "ID" field even
	 * though the column is named "_id".
	 */
	@DatabaseField(columnName = "_id", id = true)
	public int id;
	@DatabaseField(columnName = "ACTIVE")
	public int active;
	@DatabaseField(columnName = "NAME")
	public String name;
	@DatabaseField(columnName = "SURNAME")
	public String surname;
	@DatabaseField(columnName = "MAINPHOTO")
	public String mainPhoto;
	@DatabaseField(columnName = "DESCRIPTION")
	public String description;
	@DatabaseField(columnName = "LINK")
	public String link;

	/**
	 * JSON key names; apart from ID, they equal the column names, which lets fromCursor reuse
	 * them.
	 */
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	public static final String SURNAME = "SURNAME";
	public static final String MAINPHOTO = "MAINPHOTO";
	public static final String ACTIVE = "ACTIVE";
	public static final String LINK = "LINK";
	public static final String DESCRIPTION = "DESCRIPTION";

	public static DjModel fromJson(JSONObject json) throws JSONException {
		DjModel m = new DjModel();
		// isNull is true for a missing key and for JSON null alike, so such fields keep 0 or null;
		// a present but non-numeric value makes getInt throw JSONException.
		if (!json.isNull(ID)) {
			m.id = json.getInt(ID);
		}
		;
		if (!json.isNull(ACTIVE)) {
			m.active = json.getInt(ACTIVE);
		}
		;
		if (!json.isNull(NAME)) {
			m.name = json.getString(NAME);
		}
		;
		if (!json.isNull(SURNAME)) {
			m.surname = json.getString(SURNAME);
		}
		;
		if (!json.isNull(MAINPHOTO)) {
			m.mainPhoto = json.getString(MAINPHOTO);
		}
		;
		if (!json.isNull(LINK)) {
			m.link = json.getString(LINK);
		}
		;
		if (!json.isNull(DESCRIPTION)) {
			m.description = json.getString(DESCRIPTION);
		}
		;

		return m;
	}


    public static DjModel fromCursor(Cursor c) {
        CursorHelper h = CursorHelper.create(c);
        DjModel m = new DjModel();

        m.id = h.getInt("_id");
        m.active = h.getInt(ACTIVE);
        m.name = h.getString(NAME);
        m.description = h.getString(DESCRIPTION);
        m.surname = h.getString(SURNAME);
        m.mainPhoto = h.getString(MAINPHOTO);
        m.link = h.getString(LINK);
        return m;
    }

}
