package com.huawei.hwid.openapi.out;

import android.os.Bundle;

/**
 * Stand-in for the HUAWEI ID sign-in SDK (the real one can't be had here): the answer of
 * OpenHwID.userInfoRequest, a Bundle whose "res_content" is the account's user info as JSON.
 */
public abstract class ResReqHandler {
	public void onComplete(Bundle bundle) {
	}
}
