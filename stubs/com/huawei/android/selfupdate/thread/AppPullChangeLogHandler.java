package com.huawei.android.selfupdate.thread;

import com.huawei.android.selfupdate.pojo.UpdateDetailItem;

import java.util.List;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here): the answer of a
 * change-log pull.
 */
public abstract class AppPullChangeLogHandler {
	public abstract void pullChangeLogSuccess(List<UpdateDetailItem> updateDetails);

	public abstract void pullChangeLogFailed();
}
