package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the HUAWEI Pay plugin (a billing service that can't be had here). It never
 * charges and always answers unpaid: the caller's handler gets the message `what` with obj = the
 * JSON result {"returnCode":"-1","errMsg":"not paid"}. It has no switch to paid.
 */
public class MobileSecurePayHelper {

	private static MobileSecurePayHelper sInstance;

	public static synchronized MobileSecurePayHelper getInstance() {
		if (sInstance == null) {
			sInstance = new MobileSecurePayHelper();
		}
		return sInstance;
	}

	public boolean startPay(Activity activity, Map<String, Object> payInfo, Handler handler, int what) {
		JSONObject result = new JSONObject();
		try {
			result.put("returnCode", "-1");
			result.put("errMsg", "not paid");
			result.put("requestId", String.valueOf(payInfo.get("requestId")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.sendMessage(handler.obtainMessage(what, result.toString()));
		return true;
	}
}
