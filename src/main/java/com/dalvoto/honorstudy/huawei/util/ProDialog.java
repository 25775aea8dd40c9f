/*
 * Routes toasts and a loading dialog through a Handler so callers on any thread have the UI work
 * run on that handler's Looper thread. showLoading creates a dialog on that thread and keeps it in
 * loadingDialog, and hideLoading dismisses it there. Because posts run in order, a hideLoading
 * posted after showLoading finds the dialog already created.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.progress.EcActivityProgress;

public class ProDialog {

	public Context context;
	public Handler handler;
	public Preferences preferences;
	public ProgressDialog loadingDialog;
	public static long dialogId = 0;

	/**
	 * Leaves handler and context null, so toast, showLoading and hideLoading need the two-argument
	 * constructor.
	 */
	public ProDialog() {
	}
 
	public ProDialog(Context context, Handler handler) {
		this.context = context;
		// Posts run on the Looper of the given handler.
		this.handler = handler;
		preferences = new Preferences(context);
		
	}
 
	public void toast(final String msg,final Context mcontext) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public void showLoading(final String msg) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				// A new dialog replaces the field on every call, so hideLoading only dismisses the
				// most recent one.
				loadingDialog = new ProgressDialog(context);
				loadingDialog.setMessage(msg);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		});

	}

	public void hideLoading() {

		handler.post(new Runnable() {

			@Override
			public void run() {

				// The null check covers a hideLoading that runs before any showLoading.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

			}
		});

	}

	public void setTextProgress(String status, EcActivityProgress progress,
			StringBuffer sb) {
	}

}
