package com.dalvoto.honorstudy.huawei.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's spinner dialog with a message, which the user can't cancel.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
