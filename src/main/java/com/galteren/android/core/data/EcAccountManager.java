package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcLogin;

/**
 * The learner signed in to the host app: its server user id (prefs "userinfo", key "userId"),
 * 0 for a guest.
 */
public class EcAccountManager {

	private static EcAccountManager instance;

	public static synchronized EcAccountManager getInstance() {
		if (instance == null) {
			instance = new EcAccountManager();
		}
		return instance;
	}

	public EcLogin getActiveLogin(Context context) {
		return new EcLogin(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("userId", 0));
	}
}
