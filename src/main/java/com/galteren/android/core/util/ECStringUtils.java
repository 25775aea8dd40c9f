package com.galteren.android.core.util;

import java.util.Locale;

/**
 * Text helpers of the player.
 */
public class ECStringUtils {

	/** Milliseconds as m:ss, e.g. 90500 as "1:30". */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
