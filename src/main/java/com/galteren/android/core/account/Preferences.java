/*
 * Reads and writes the learner's language and player settings in the private SharedPreferences
 * file "ec_preferences", one key per setting. Each getter supplies a default when its key is
 * absent. Each setter writes with commit(), so the value is stored before the call returns.
 */
package com.galteren.android.core.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The learner's settings kept by the core: the app language, the site (native) language, and the
 * player options.
 */
public class Preferences {

	private static final String FILE = "ec_preferences";
	private static final String LANGUAGE = "language";
	private static final String SITE_LANGUAGE = "site_language";
	private static final String SPEAK_FEATURED_LINES_ONLY = "speak_featured_lines_only";
	private static final String PAUSE_EACH_LINE = "pause_each_line";
	private static final String ENGLISH_TRANSCRIPT = "english_transcript";
	private static final String LOCAL_TRANSCRIPT = "local_transcript";

	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public String getLanguage() {
		// With no stored value the app language is "en"; the site language below falls back to
		// "zh".
		return prefs.getString(LANGUAGE, "en");
	}

	public void setLanguage(String language) {
		// The boolean that commit() returns is ignored, so a failed write leaves the previous
		// value in place.
		prefs.edit().putString(LANGUAGE, language).commit();
	}

	public String getSiteLanguage() {
		return prefs.getString(SITE_LANGUAGE, "zh");
	}

	public void setSiteLanguage(String language) {
		prefs.edit().putString(SITE_LANGUAGE, language).commit();
	}

	public boolean getSpeakFeaturedLinesOnly() {
		return prefs.getBoolean(SPEAK_FEATURED_LINES_ONLY, false);
	}

	public boolean getPauseEachLine() {
		return prefs.getBoolean(PAUSE_EACH_LINE, false);
	}

	public boolean isEnglishTranscriptEnabled() {
		// The English transcript defaults to on and the local transcript to off.
		return prefs.getBoolean(ENGLISH_TRANSCRIPT, true);
	}

	public void setEnglishTranscript(boolean enabled) {
		prefs.edit().putBoolean(ENGLISH_TRANSCRIPT, enabled).commit();
	}

	public boolean isLocalTranscriptEnabled() {
		return prefs.getBoolean(LOCAL_TRANSCRIPT, false);
	}

	public void setLocalTranscript(boolean enabled) {
		prefs.edit().putBoolean(LOCAL_TRANSCRIPT, enabled).commit();
	}
}
