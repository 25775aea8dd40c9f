/*
 * Callback through which BaseReceiver passes each received intent.
 */
package com.dalvoto.honorstudy.huawei.broadCastReceiver;

import android.content.Intent;

public interface OnMyReceive {

	public void onReceive(Intent intent);
}
