package com.dalvoto.honorstudy.huawei.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A ProgressDialog that is only shown or dismissed while its activity is alive, so a late call
 * from a finished screen does nothing instead of failing on a removed window.
 */
public class SafeProgressDialog extends ProgressDialog {

	private final Context mContext;

	public SafeProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	private boolean isOwnerAlive() {
		return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
	}

	@Override
	public void show() {
		if (isOwnerAlive()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing() && isOwnerAlive()) {
			super.dismiss();
		}
	}
}
