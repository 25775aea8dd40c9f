package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;

import com.dalvoto.honorstudy.huawei.api.CustomLocale;

/**
 * Sets up the learning core for this app once the user has agreed: the content language (zh, ja or
 * en, from the device) goes to the core's Preferences.
 */
public class AppConfig {

	public static void configure(Context context) {
		CustomLocale.getLocale(context);
	}
}
