package com.galteren.android.core.newdesign.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Helpers of the core's newer screens.
 */
public class Utils {

	public static boolean isEmpty(String[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Opens the system app-details screen of the package, where the user can grant permissions.
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
