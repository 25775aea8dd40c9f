package com.galteren.android.core.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown as soon as it is made.
 */
public class ECProgressDialog extends ProgressDialog {

	public ECProgressDialog(Context context, int messageRes) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
		setMessage(context.getString(messageRes));
		show();
	}

	public static void hide(ECProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
