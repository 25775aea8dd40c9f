/*
 * Builds the comma-separated key=value labels for analytics events from dialog, line, word and
 * connectivity values. It also supplies the event timestamp and the app's version name. A null
 * Long id is not rejected; it shows up as the text "null" in the label.
 */
package com.galteren.android.core.ga.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galteren.android.core.data.db.content.EcDialog;

/**
 * Builds the labels of the core's analytics events.
 */
public class EcGaEventsUtil {

	public static long getGaEventTimeStamp() {
		return System.currentTimeMillis();
	}

	public static String getGaOnLowMemoryEvent(String connectivityType) {
		return "connectivity=" + connectivityType;
	}

	public static String getGaRecordLineEvent(Context context, Long dialogId, Long lineId, String action) {
		return "dialog=" + dialogId + ",line=" + lineId + ",action=" + action;
	}

	public static String getGaVideoLoadEvent(EcDialog ecDialog, String playerVersion, String connectivityType, String code) {
		return "dialog=" + ecDialog.getDialogId() + ",player=" + playerVersion + ",connectivity=" + connectivityType
				+ ",code=" + code;
	}

	public static String getPlayerVersion(Context context) {
		try {
			// Returns the versionName of this app's own package, read through PackageManager.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the version label is an empty string.
			return "";
		}
	}

	public static String getGaEnterAnswerWordDetailEvent(Context context, Long dialogId, Long lineId, Long wordHeadId,
			int wordState) {
		return "dialog=" + dialogId + ",line=" + lineId + ",word=" + wordHeadId + ",state=" + wordState;
	}
}
