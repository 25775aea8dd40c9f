/*
 * Push receiver that saves each new push token to shared preferences and posts it on the default
 * EventBus. It also forwards each push message payload, decoded as UTF-8 text, to the HW_Server
 * service.
 */
package com.dalvoto.honorstudy.huawei.broadCastReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dalvoto.honorstudy.huawei.bean.Eventbus_Token;
import com.dalvoto.honorstudy.huawei.server.HW_Server;
import com.huawei.android.pushagent.PushReceiver;

import de.greenrobot.event.EventBus;

public class MyReceiver extends PushReceiver {

	public MyReceiver() {
		super();
	}

	@Override
	public void onToken(Context context, String token, Bundle bundle) {
		SharedPreferences pushinfo = context.getSharedPreferences(
				"pushdemo_file", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pushinfo.edit();
		editor.putString("pushToken", token);
		// commit writes synchronously before the event is posted, so subscribers that read
		// pushToken from pushdemo_file see the new value.
		editor.commit();
		EventBus.getDefault().post(new Eventbus_Token(token));
	}

	
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			String content = new String(msg, "UTF-8");
			Log.i("TAG", "===>push===>"+content);
			Intent intent = new Intent(context,HW_Server.class);
			// HW_Server gets TAG 4 and the payload under json; if decoding or starting the service
			// throws, the trace is printed and the message is dropped.
			intent.putExtra("TAG", 4);
			intent.putExtra("json", content);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		super.onPushState(context, pushState);
	}
	
}
