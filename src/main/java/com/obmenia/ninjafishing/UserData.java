/*
 * Lazily created singleton over one private SharedPreferences file named UserData. Init must be
 * given a Context before any getter, setter or Commit, since it creates the preferences and the
 * single shared editor. Setters only stage changes in that editor, and Commit applies them
 * asynchronously. Doubles are stored as the long holding their raw bit pattern.
 */
package com.obmenia.ninjafishing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserData extends Activity {
	
	private static UserData instance = null;
	private String USER_DATA_PREF = "UserData";
	private SharedPreferences userDataPref;
	private SharedPreferences.Editor spEditor;
	
	public static UserData getInstance() {
		if(instance==null) instance = new UserData();
		return instance;
	}
	
	public void Init(Context ctx) {
		userDataPref = ctx.getSharedPreferences(USER_DATA_PREF, MODE_PRIVATE);
		spEditor = userDataPref.edit();
	}
	
	public void Commit() {
		spEditor.apply();
	}
	
	public void SetBool(String key, boolean value) {
		spEditor.putBoolean(key, value);
	}
	
	public void SetInteger(String key, int value) {
		spEditor.putInt(key, value);
	}
	
	public void SetDouble(String key, double value) {
		
		spEditor.putLong(key, Double.doubleToRawLongBits(value) );
	}
	
	public void SetString(String key, String value) {
		spEditor.putString(key, value);
	}
	
	public boolean GetBool(String key, boolean defaultValue) {
		return userDataPref.getBoolean(key, defaultValue);
	}
	
	public int GetInteger(String key, int defaultValue) {
		return userDataPref.getInt(key, defaultValue);
	}
	
	public double GetDouble(String key, double defaultValue) {
		// The default goes through the same bit conversion, so a missing key returns defaultValue
		// exactly, e.g. 0.25 comes back as 0.25.
		return Double.longBitsToDouble( userDataPref.getLong(key, Double.doubleToRawLongBits(defaultValue)) );
	
	}
	
	public String GetString(String key, String defaultValue) {
		return userDataPref.getString(key, defaultValue);
	}
	
}
