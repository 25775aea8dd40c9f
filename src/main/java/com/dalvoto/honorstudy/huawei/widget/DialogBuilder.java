/*
 * Wraps an AlertDialog.Builder: setters chain onto it, create() builds a new dialog and keeps it,
 * and show() shows that kept dialog.
 */
package com.dalvoto.honorstudy.huawei.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows the app's confirm dialogs: a title with a positive and a negative button.
 */
public class DialogBuilder {

	private final AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;

	public DialogBuilder(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public DialogBuilder setTitle(String title) {
		mBuilder.setTitle(title);
		return this;
	}

	public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
		return this;
	}

	public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(text, listener);
		return this;
	}

	public AlertDialog create() {
		mDialog = mBuilder.create();
		return mDialog;
	}

	public void show() {
		// The dialog is built only on the first show; setters called later do not change it unless
		// create() is called again.
		if (mDialog == null) {
			create();
		}
		mDialog.show();
	}
}
