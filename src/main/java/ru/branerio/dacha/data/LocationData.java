/*
 * Persists one latitude/longitude pair in the private "location_data" preferences file, storing
 * each coordinate as text and parsing it back on read. Every instance from create opens the same
 * named file, so a value written through one instance is seen by the others.
 */
package ru.branerio.dacha.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocationData {

	private static final String PREFS_FILENAME = "location_data";
	private static final String LAT = "LAT";
	private static final String LON = "LON";

	private SharedPreferences prefs;
	private Context context;

	private LocationData(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
	}

	public static LocationData create(Context context) {
		return new LocationData(context);
	}

	/**
	 * Returns 0.0 when no latitude has been saved; saved text that is not a number makes
	 * parseDouble throw NumberFormatException.
	 */
	public Double getLat() {
		String latS = prefs.getString(LAT, null);

		if (latS != null) {

			return Double.parseDouble(latS);
		} else
			return 0.0;
	}

	public LocationData setLat(Double lat) {

		Editor editor = prefs.edit();
		editor.putString(LAT, String.valueOf(lat));
		// commit writes synchronously before returning, and returning this lets setLat and setLon
		// be chained.
		editor.commit();
		return this;
	}

	public Double getLon() {
		String lonS = prefs.getString(LON, null);

		if (lonS != null) {

			return Double.parseDouble(lonS);
		} else
			return 0.0;
	}

	public LocationData setLon(Double lon) {

		Editor editor = prefs.edit();
		editor.putString(LON, String.valueOf(lon));
		editor.commit();
		return this;
	}

}
