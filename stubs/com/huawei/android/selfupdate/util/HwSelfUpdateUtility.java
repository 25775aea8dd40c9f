package com.huawei.android.selfupdate.util;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): the URLs it uses. The
 * check asks the check URL; the report URL is kept, but the stand-in reports nothing.
 */
public class HwSelfUpdateUtility {
	private static volatile String sCheckUrl;
	private static volatile String sReportUrl;

	public static void setCheckUrl(String url) {
		sCheckUrl = url;
	}

	public static void setReportUrl(String url) {
		sReportUrl = url;
	}

	public static String getCheckUrl() {
		return sCheckUrl;
	}
}
