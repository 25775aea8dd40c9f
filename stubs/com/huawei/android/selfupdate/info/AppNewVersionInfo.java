package com.huawei.android.selfupdate.info;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): the new version that
 * the update server names in its check answer.
 */
public class AppNewVersionInfo {
	public String VERSION_CODE;
	public String VERSION_NAME;
	public long BYTESIZE;
	public int FORCEREMIND;
	public String VERSION_ID;
}
