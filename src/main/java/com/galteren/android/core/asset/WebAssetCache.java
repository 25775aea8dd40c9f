package com.galteren.android.core.asset;

import java.io.File;

/**
 * Where downloaded media is kept: one file per cache id in the app's temp folder (on Android,
 * java.io.tmpdir is the app's cache folder).
 */
class WebAssetCache {

	private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "ec_assets");

	static String getCachePath(String cacheId) {
		DIR.mkdirs();
		return new File(DIR, cacheId).getPath();
	}

	/** Downloads go to a temp file next to the cache file and are renamed once complete. */
	static String createTempFilename(String cachePath) {
		return cachePath + ".tmp";
	}
}
