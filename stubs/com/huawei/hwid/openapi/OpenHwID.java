package com.huawei.hwid.openapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.huawei.hwid.openapi.out.ResReqHandler;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for the HUAWEI ID sign-in SDK (the real one can't be had here). An interactive login
 * signs in the account written in stubs/com/huawei/hwid/account.properties (or the file named by
 * -Dhwid.account.file) and hands it to the IHwIDCallBack given to setLoginProxy, on the main
 * thread. A silent login, hasLoginAccount, getAccessToken and userInfoRequest answer from the
 * sign-in of this run: nothing before a login, the account after it. logOut clears it.
 */
public class OpenHwID {

	private static final String ACCOUNT_FILE = "stubs/com/huawei/hwid/account.properties";

	private static IHwIDCallBack sCallBack;
	private static HashMap<String, Object> sAccount;

	public static void setLoginProxy(Activity activity, String appId, IHwIDCallBack callBack, Bundle param) {
		sCallBack = callBack;
	}

	public static void login(Bundle param) {
		if (param.getBoolean("showLogin")) {
			try {
				sAccount = readAccount();
			} catch (IOException e) {
				// The user could not sign in: no answer, as when the login screen is left.
				e.printStackTrace();
				return;
			}
		}
		if (sAccount == null || sCallBack == null) {
			return;
		}
		final IHwIDCallBack callBack = sCallBack;
		final HashMap<String, Object> account = new HashMap<String, Object>(sAccount);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callBack.onUserInfo(account);
			}
		});
	}

	public static boolean hasLoginAccount(Context context) {
		return sAccount != null;
	}

	public static String getAccessToken(Context context, String appId, Bundle option, Object reserved) {
		return sAccount == null ? "" : String.valueOf(sAccount.get("accesstoken"));
	}

	/**
	 * Answers res_content = the account as JSON when the token is the signed-in one, else "".
	 */
	public static void userInfoRequest(Context context, final ResReqHandler handler, String accessToken,
			int type, Bundle option) {
		final Bundle result = new Bundle();
		if (sAccount != null && String.valueOf(sAccount.get("accesstoken")).equals(accessToken)) {
			result.putString("res_content", new JSONObject(sAccount).toString());
		} else {
			result.putString("res_content", "");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				handler.onComplete(result);
			}
		});
	}

	public static void logOut(Context context, String appId, Bundle option, Object reserved) {
		sAccount = null;
	}

	public static void releaseResouce() {
		sCallBack = null;
	}

	private static HashMap<String, Object> readAccount() throws IOException {
		Properties p = new Properties();
		Reader in = new InputStreamReader(new FileInputStream(System.getProperty("hwid.account.file", ACCOUNT_FILE)),
				StandardCharsets.UTF_8);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		HashMap<String, Object> account = new HashMap<String, Object>();
		account.put("userID", p.getProperty("userID"));
		account.put("userName", p.getProperty("userName"));
		account.put("accesstoken", p.getProperty("accesstoken"));
		account.put("headPictureURL", p.getProperty("headPictureURL"));
		account.put("userValidStatus", Integer.valueOf(p.getProperty("userValidStatus").trim()));
		return account;
	}
}
