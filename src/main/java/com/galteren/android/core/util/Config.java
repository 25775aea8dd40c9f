package com.galteren.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galteren.android.core.R;

/**
 * The core's build settings, read from res/values/core.xml: screen orientation, progress sync and
 * login switches, the server URLs, and whether WeChat is there to share to.
 */
public class Config {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static boolean isOrientationPortrait(Context context) {
		return context.getResources().getBoolean(R.bool.ec_orientation_portrait);
	}

	public static boolean getDisableProgressSync(Context context) {
		return context.getResources().getBoolean(R.bool.ec_disable_progress_sync);
	}

	public static boolean getDisableLogin(Context context) {
		return context.getResources().getBoolean(R.bool.ec_disable_login);
	}

	public static boolean getShowModePoints(Context context) {
		return context.getResources().getBoolean(R.bool.ec_show_mode_points);
	}

	public static boolean getEnableFacebookShare(Context context) {
		return context.getResources().getBoolean(R.bool.ec_enable_facebook_share);
	}

	/** An empty site language leaves the device language in force. */
	public static String getSiteLanguage(Context context) {
		return context.getString(R.string.ec_site_language);
	}

	public static String getRecognizerUrl(Context context) {
		return context.getString(R.string.ec_recognizer_url);
	}

	/** Base URL of the lesson content and progress service. */
	public static String getServerUrl(Context context) {
		return context.getString(R.string.ec_server_url);
	}

	/** Share to WeChat only where the WeChat app is installed. */
	public static boolean isWX(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
