/*
 * Wraps one private SharedPreferences store named "Music" that holds the login flag and arbitrary
 * string, int and boolean values. Every method opens the store again, and each write commits
 * synchronously before returning.
 */
package com.sm.xmusic.util;

import android.content.Context;

public class SaveUtil {
	public static boolean isLogin(Context context) {
		boolean islogin = context.getSharedPreferences("Music",
				context.MODE_PRIVATE).getBoolean("ISLOGIN", false);

		return islogin;
	}

	/**
	 * Makes five separate commits. The four profile keys are overwritten with empty strings, not
	 * removed, so getDataString then returns "" for them rather than null.
	 */
	public static void logout(Context context) {
		context.getSharedPreferences("Music", context.MODE_PRIVATE)
				.edit()
				.putBoolean("ISLOGIN", false)
				.commit();

		context.getSharedPreferences("Music", context.MODE_PRIVATE)
				.edit()
				.putString("id", "")
				.commit();

		context.getSharedPreferences("Music", context.MODE_PRIVATE)
				.edit()
				.putString("name", "")
				.commit();

		context.getSharedPreferences("Music", context.MODE_PRIVATE)
				.edit()
				.putString("avatar", "")
				.commit();

		context.getSharedPreferences("Music", context.MODE_PRIVATE)
				.edit()
				.putString("access_token", "")
				.commit();
	}

	public static void setLoginStatus(Context context, boolean isLogin) {
		context.getSharedPreferences("Music", context.MODE_PRIVATE)
				.edit()
				.putBoolean("ISLOGIN", isLogin)
				.commit();
	}

	public static void saveData(Context context, String key, String value) {
		context.getSharedPreferences("Music", context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void saveDataBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences("Music", context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void saveDataInt(Context context, String key, int value) {
		context.getSharedPreferences("Music", context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/**
	 * Returns null for a key that was never saved.
	 */
	public static String getDataString(Context context, String key) {
		return context.getSharedPreferences("Music", context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Returns 0 for a missing key, so a stored 0 and an absent key look the same.
	 */
	public static int getDataInt(Context context, String key) {
		return context.getSharedPreferences("Music", context.MODE_PRIVATE).getInt(key, 0);
	}
	public static boolean getDataBoolean(Context context, String key, boolean defaultValue) {
		return context.getSharedPreferences("Music", context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}
}
