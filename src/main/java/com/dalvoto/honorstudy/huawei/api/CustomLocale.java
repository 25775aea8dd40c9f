/*
 * Picks the app language once, keeping "zh" or "ja" and mapping any other language to "en"; for
 * example a default language of "fr" yields "en". The result is cached in a static field and saved
 * to Preferences only on that first call; a package-name check forces "zh".
 */
package com.dalvoto.honorstudy.huawei.api;

import android.content.Context;

import com.galteren.android.core.account.Preferences;

import java.util.Locale;

public class CustomLocale {

	private static String locale = null;
	
	public static boolean isCTApp() {
		return "com.iosopen.englishapp.api".equals(CustomLocale.class.getPackage().getName());
	}

	public static String getLocale(Context ctx) {
		if (locale == null) {
			Preferences prefs = new Preferences(ctx);

			String strLocale = "";
			if (isCTApp()) {
			    strLocale = "zh";
			} else {
			    strLocale = Locale.getDefault().getLanguage();
			}
			if (strLocale.equals("zh") || strLocale.equals("ja")) {
			    locale = strLocale;
				prefs.setLanguage(strLocale);
			} else {
			    locale = "en";
				prefs.setLanguage("en");
			}
		}
		return locale;
	}
}
