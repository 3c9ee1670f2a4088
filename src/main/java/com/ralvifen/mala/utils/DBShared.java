/*
 * Wraps the private SharedPreferences file "fiebo" with typed getters and setters for String,
 * boolean, int and long values, plus a way to clear the file. Every method reopens the file
 * through the stored context. Getters fall back to the caller's default when a read fails, and
 * setters write synchronously with commit.
 */
package com.ralvifen.mala.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DBShared {
	private Context ctx = null;
	private static DBShared dbshare = null;
	
	private DBShared(Context cx) {
		ctx = cx;
	}
	
	public static DBShared getDbshare(Context cx){
		// Returns the instance in the static field when one is set; otherwise it wraps the given
		// context in a new instance.
		return dbshare == null ? new DBShared(cx) : dbshare;
	}
	
	public String getDBShareString(String key, String def) {
		String value = def;
		SharedPreferences settings = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		try {
			// Reading a key stored with another type throws ClassCastException, and the empty
			// catch turns that into the default.
			value = settings.getString(key, def);
		} catch (Exception e) {
		}
		return value;
	};

	public boolean getDBShareBoolean(String key, boolean def) {
		boolean value = def;
		SharedPreferences settings = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		try {
			value = settings.getBoolean(key, def);
		} catch (Exception e) {
		}
		return value;
	};

	public void setDBShareString(String key, String value) {
		SharedPreferences uiState = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putString(key, value);
		// commit writes before returning, so a read right after sees the value; its success flag
		// is ignored.
		editor.commit();
	}

	public void setDBShareBoolean(String key, boolean value) {
		SharedPreferences uiState = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setDBShareLong(String key, long value) {
		SharedPreferences uiState = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putLong(key, value);
		editor.commit();
	};

	public void setDBShareInt(String key, int value) {
		SharedPreferences uiState = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getDBShareInt(String key, int def) {
		int re = def;
		SharedPreferences settings = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		try{
			re = settings.getInt(key, def);
		}catch(Exception e){}
		return re;
	}

	public long getDBShareLong(String key, long def) {
		long re = def;
		SharedPreferences settings = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		try{
			re = settings.getLong(key, def);
		}catch(Exception e){e.toString();}
		return re;
	}

	public void clearSharedPreperence() {
		SharedPreferences settings = ctx.getSharedPreferences("fiebo", Context.MODE_PRIVATE);
		// Removes every key in the "fiebo" file, whichever setter wrote it.
		settings.edit().clear().commit();
	}

}
