package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushManager;

/**
 * Stand-in for the HUAWEI Push SDK's receiver (the real one can't be had here). Its onReceive
 * hands a token broadcast (REGISTRATION, extra "device_token" bytes) to onToken and a message
 * broadcast (RECEIVE, extra "msg" bytes) to onPushMsg; messages pass only after
 * PushManager.enableReceiveNormalMsg(context, true). A test or a try sends a message the same way:
 * a RECEIVE broadcast to the app's package.
 */
public abstract class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (ACTION_TOKEN.equals(intent.getAction())) {
			onToken(context, new String(intent.getByteArrayExtra("device_token")), extras);
		} else if (ACTION_MESSAGE.equals(intent.getAction()) && PushManager.isNormalMsgEnabled()) {
			onPushMsg(context, intent.getByteArrayExtra("msg"), extras);
		}
	}

	public abstract void onToken(Context context, String token, Bundle extras);

	public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

	public void onPushState(Context context, boolean pushState) {
	}
}
