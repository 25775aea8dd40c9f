/*
 * Static getters and setters over the private preferences file named HonerStudy; every call looks
 * the file up again through the application context, so no reference to it is kept here.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvoto.honorstudy.huawei.ui.ECApplication;

/**
 * The app's settings file "HonerStudy" (the one the player's help screen reads "video_help"
 * from), reached through the application context.
 */
public class PreferencesUtils {

	private static SharedPreferences sp() {
		return ECApplication.getmContext().getSharedPreferences("HonerStudy", Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		// Each put commits on the calling thread, and the boolean that commit returns is dropped.
		sp().edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		// A missing key gives null here, just as getBoolean(key) falls back to false.
		return getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	/**
	 * defValue is returned only when the key is absent.
	 */
	public static int getInt(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static void putLong(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return sp().getLong(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}
}
