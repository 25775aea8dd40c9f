package com.huawei.android.selfupdate.thread;

import com.huawei.android.selfupdate.info.AppDownloadInfo;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): the progress and end
 * of an APK download. doDownloadFailed gets 1 when no new version was found before, 2 when the
 * download fails.
 */
public abstract class AppDownloadHandler {
	public abstract void doInDownloadProgress(AppDownloadInfo downloadInfo);

	public abstract void doDownloadFailed(int statusCode);

	public abstract void doDownloadSuccess(AppDownloadInfo downloadInfo);
}
