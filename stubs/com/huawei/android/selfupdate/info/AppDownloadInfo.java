package com.huawei.android.selfupdate.info;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): how far the APK
 * download is, and the file it goes to.
 */
public class AppDownloadInfo {
	public long CURRENTPROGRESS;
	public long TOTALSIZE;
	public String STORAGEPATH;
}
