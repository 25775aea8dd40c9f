/*
 * BroadcastReceiver that keeps a Handler passed at construction; onReceive takes no action on the
 * intent.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class UpData_UI extends BroadcastReceiver {
	private Handler handler;

	public UpData_UI(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
	}

}
