/*
 * No-op callback, BaseReceiver's default, which ignores every intent.
 */
package com.dalvoto.honorstudy.huawei.broadCastReceiver;

import android.content.Intent;

final class clsOnMyReceive implements OnMyReceive {

	public final void onReceive(Intent intent) {
	}
}
