package com.galteren.android.core.asset;

import com.galteren.android.core.data.db.content.EcDialog;

import java.io.File;

/**
 * Media cache of the player: a dialog's video and slow-speak audio play from the cache once
 * downloaded, and from their URL until then.
 */
public class AssetManager {

	private static AssetManager instance;

	public static synchronized AssetManager getInstance() {
		if (instance == null) {
			instance = new AssetManager();
		}
		return instance;
	}

	public static String createCacheIdForVideo(EcDialog ecDialog) {
		return "video_" + ecDialog.getDialogId();
	}

	public static String createCacheIdForSlowSpeak(EcDialog ecDialog) {
		return "slowspeak_" + ecDialog.getDialogId();
	}

	/**
	 * The cached file as a file:// URI when it is there; otherwise starts downloading it and
	 * returns the URL itself.
	 */
	public synchronized String getOrCreateCache(String cacheId, String url) {
		String cachePath = WebAssetCache.getCachePath(cacheId);
		File cached = new File(cachePath);
		if (cached.exists()) {
			return "file://" + cached.getPath();
		}
		if (!new File(WebAssetCache.createTempFilename(cachePath)).exists()) {
			new HttpDownloader(cachePath, url).start();
		}
		return url;
	}

	/** Drops a broken cached file, so the next use loads it again. */
	public synchronized void removeCache(String cacheId, String path) {
		new File(WebAssetCache.getCachePath(cacheId)).delete();
	}
}
