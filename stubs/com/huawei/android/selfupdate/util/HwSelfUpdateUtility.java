package com.huawei.android.selfupdate.util;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): the URLs it uses. The
 * check asks the check URL; the stand-in reports nothing, so the report URL is not kept.
 */
public class HwSelfUpdateUtility {
	private static volatile String sCheckUrl;

	public static void setCheckUrl(String url) {
		sCheckUrl = url;
	}

	public static void setReportUrl(String url) {
	}

	public static String getCheckUrl() {
		return sCheckUrl;
	}
}
