package com.dalvoto.honorstudy.huawei.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A ProgressDialog that is shown only while its activity is not finishing and dismissed only while
 * its activity's window is still there, so a late call from a closed screen does nothing instead of
 * failing on a removed window.
 */
public class SafeProgressDialog extends ProgressDialog {

	private final Context mContext;

	public SafeProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public void show() {
		if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing() && (!(mContext instanceof Activity) || !((Activity) mContext).isDestroyed())) {
			super.dismiss();
		}
	}
}
