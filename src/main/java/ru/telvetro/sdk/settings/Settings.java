/*
 * Persists banner settings for each contentSource in the default SharedPreferences: an owner URL
 * and a color scheme. Each key is the contentSource joined to a fixed suffix by getKey. Each save
 * uses commit, which writes synchronously.
 */
package ru.telvetro.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.telvetro.sdk.DigitalBoxSdk;

public class Settings {

	private static final String COLOR_SCHEME_PREF = "color_scheme_pref";
	private static final String OWNER_URL_PREF = "owner_url_pref";

	/**
	 * For example, ("app", "owner_url_pref") gives "app.owner_url_pref". A null contentSource
	 * throws NullPointerException in the StringBuilder constructor.
	 */
	public static String getKey(String contentSource, String target) {
		return new StringBuilder(contentSource).append(".").append(target).toString();
	}

	public static void saveDigitalBoxUrl(Context context, String contentSource, String url) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(getKey(contentSource, OWNER_URL_PREF), url);
		edit.commit();
	}

	public static String getDigitalBoxUrl(Context context, String contentSource) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when no URL has been saved for this contentSource.
		String ownerUrl = sharedPreferences.getString(getKey(contentSource, OWNER_URL_PREF), null);
		return ownerUrl;
	}

	public static void saveColorScheme(Context context, String contentSource,
			DigitalBoxSdk.BannerColorScheme colorScheme) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Stored as the enum ordinal, so reordering BannerColorScheme changes what saved values
		// mean.
		edit.putInt(getKey(contentSource, COLOR_SCHEME_PREF), colorScheme.ordinal());
		edit.commit();
	}

	public static DigitalBoxSdk.BannerColorScheme getColorScheme(Context context, String contentSource) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset key defaults to DARK, and any stored ordinal other than DARK's is read back as
		// LIGHT.
		int colorScheme = sharedPreferences.getInt(getKey(contentSource, COLOR_SCHEME_PREF),
				DigitalBoxSdk.BannerColorScheme.DARK.ordinal());
		if (colorScheme == DigitalBoxSdk.BannerColorScheme.DARK.ordinal()) {
			return DigitalBoxSdk.BannerColorScheme.DARK;
		} else {
			return DigitalBoxSdk.BannerColorScheme.LIGHT;
		}
	}
}
