/*
 * Broadcast receiver registered at runtime that hands each received intent to a replaceable
 * OnMyReceive callback, and then to the overridable register(Intent) hook. Until a callback is
 * set, a no-op one is used. Registering needs the stored context, so use a context-taking
 * constructor first; actions come from a filter or from a list of action names.
 */
package com.dalvoto.honorstudy.huawei.broadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

@SuppressWarnings("unused")
public class BaseReceiver extends BroadcastReceiver {

	private Context ctx = null;
	/**
	 * Starts as the no-op callback, so onReceive never calls through null before
	 * register(OnMyReceive) is used.
	 */
	private OnMyReceive CurReceive = new clsOnMyReceive();

	public BaseReceiver() {
	}

	public BaseReceiver(Context context) {
		this.ctx = context;
	}

	public BaseReceiver(Context context, String ActionName) {
		this.ctx = context;
		String[] ActionNames = { ActionName };
		this.register(ActionNames);
	}

	public void register(Intent exitIntent) {

	}

	public final void register(IntentFilter intentFilter) {
		this.ctx.registerReceiver(this, intentFilter);
	}

	public final void register(OnMyReceive onMyReceive) {
		this.CurReceive = onMyReceive;
	}

	public final void register(String[] ActionNames) {
		IntentFilter curFilter = new IntentFilter();
		for (String name : ActionNames) {
			curFilter.addAction(name);
		}
		this.register(curFilter);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		CurReceive.onReceive(intent);
		this.register(intent);
	}
}
