package com.galteren.android.core.newdesign.activity;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

import com.galteren.android.core.data.EcSessionManager;

/**
 * Base of the core's screens that talk to the server with the learner's session token: a screen
 * that comes to the front while the token is invalid is closed.
 */
public abstract class EcBaseTokenValidationActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		if (EcSessionManager.getInstance().getTokenState() == EcSessionManager.TOKEN_STATE.INVALID) {
			finishOnInvalidToken();
		}
	}

	protected void finishOnInvalidToken() {
		finish();
	}

	/** The window's action bar (the screens use a theme with one). */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
