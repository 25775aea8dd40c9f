/*
 * Narrows the base callback's dialog decision for the launch-time check: notifyPullChangeLog shows
 * the update dialog only when one of three checks passes, and everything else is inherited.
 */
package com.dalvoto.honorstudy.huawei.update;

import android.content.Context;

import com.dalvoto.honorstudy.huawei.util.PreferencesDB;

public class CheckNewWhenStartup extends BaseUpdateCallback {

	public CheckNewWhenStartup(Context ctx) {
		super(ctx);
	}

	@Override
	protected boolean needShowUpdateDialog() {
		// 强制更新、服务器下发了新的升级信息或到了提醒间隔时，才弹出对话框提醒用户更新
		return (PreferencesDB.getInstance().getIsForceUpdate() || PreferencesDB.getInstance().getIsNewUPgradeInfoFromServer())
				|| UpdateManager.getInstance(mContext).checkNotifyTime();
	}
}
