/*
 * Stores name, email, phone, key and IS strings plus a logged-in flag in the private "user_info"
 * preferences file. Every string getter returns an empty string for an unsaved key, and the flag
 * defaults to false. Setters commit immediately and return this, so calls chain, as in
 * create(ctx).setName(n).setLoggedIn(true).
 */
package ru.branerio.dacha.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserInfo {

	private static final String PREFS_FILENAME = "user_info";
	private static final String NAME = "NAME";
	private static final String EMAIL = "EMAIL";
	private static final String PHONE = "PHONE";
	private static final String KEY = "KEY";
	private static final String LOGGED_IN = "LOGGED_IN";
	private static final String IS = "IS";

	private SharedPreferences prefs;
	private Context context;

	private UserInfo(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
	}

	public static UserInfo create(Context context) {
		return new UserInfo(context);
	}

	public String getName() {
		// Because the fallback is "", a value that was never saved cannot be told apart from one
		// saved as an empty string.
		return prefs.getString(NAME, "");
	}

	public UserInfo setName(String name) {

		// Each setter commits on its own, so chaining three setters means three separate
		// synchronous disk writes rather than one batch.
		Editor editor = prefs.edit();
		// Putting null removes the key, after which getName returns "".
		editor.putString(NAME, name);
		editor.commit();
		return this;
	}

	public String getEmail() {
		return prefs.getString(EMAIL, "");
	}

	public UserInfo setEmail(String email) {

		Editor editor = prefs.edit();
		editor.putString(EMAIL, email);
		editor.commit();
		return this;
	}

	public String getPhone() {
		return prefs.getString(PHONE, "");
	}

	public UserInfo setPhone(String phone) {

		Editor editor = prefs.edit();
		editor.putString(PHONE, phone);
		editor.commit();
		return this;
	}

	public String getKey() {
		return prefs.getString(KEY, "");
	}

	public UserInfo setKey(String key) {

		Editor editor = prefs.edit();
		editor.putString(KEY, key);
		editor.commit();
		return this;
	}

	public boolean getLoggedIn() {
		return prefs.getBoolean(LOGGED_IN, false);
	}

	public UserInfo setLoggedIn(boolean loggedIn) {

		Editor editor = prefs.edit();
		editor.putBoolean(LOGGED_IN, loggedIn);
		editor.commit();
		return this;
	}

	public String getIs() {
		return prefs.getString(IS, "");
	}

	public UserInfo setIs(String is) {

		Editor editor = prefs.edit();
		editor.putString(IS, is);
		editor.commit();
		return this;
	}

}
