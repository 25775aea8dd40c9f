package com.huawei.android.selfupdate.thread;

import com.huawei.android.selfupdate.info.AppNewVersionInfo;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): the answer of a check.
 * handleCheckFailed gets 0 when the server has no new version, 1 when the server can't be asked.
 */
public abstract class AppCheckNewVersionHandler {
	public abstract void handleCheckFailed(int statusCode);

	public abstract void handleCheckSuccess(AppNewVersionInfo newVersionInfo);
}
