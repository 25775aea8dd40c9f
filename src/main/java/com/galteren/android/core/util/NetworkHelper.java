/*
 * Reads the active network from ConnectivityManager and reduces it either to connected or not, or
 * to one of three type strings.
 */
package com.galteren.android.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks of the app and the core.
 */
public class NetworkHelper {

	public static final String CELLULAR = "cellular";
	public static final String WIFI = "wi-fi";
	public static final String NONE = "none";

	/** True when a network is connected. */
	public static boolean verifyConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** "cellular", "wi-fi" or "none". */
	public static String getConnectivityType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Only TYPE_MOBILE is reported as cellular; any other connected type, Ethernet for
		// example, is reported as wi-fi.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return CELLULAR;
		}
		return WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
