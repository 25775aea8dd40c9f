package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

/**
 * Stand-in for the HUAWEI Push SDK (the real one can't be had here). requestToken makes this
 * device's token (from its ANDROID_ID and the app's package) and delivers it by broadcast to the
 * app's PushReceiver; enableReceiveNormalMsg lets that receiver pass messages on.
 */
public class PushManager {

	private static volatile boolean sNormalMsg;

	public static void requestToken(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String token = UUID.nameUUIDFromBytes((device + "/" + context.getPackageName()).getBytes())
				.toString().replace("-", "");
		Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
		intent.setPackage(context.getPackageName());
		intent.putExtra("device_token", token.getBytes());
		context.sendBroadcast(intent);
	}

	public static void enableReceiveNormalMsg(Context context, boolean enable) {
		sNormalMsg = enable;
	}

	public static boolean isNormalMsgEnabled() {
		return sNormalMsg;
	}
}
