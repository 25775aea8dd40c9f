package com.huawei.hwid.openapi.out;

import java.util.HashMap;

/**
 * Stand-in for the HUAWEI ID sign-in SDK (the real one can't be had here): the callback through
 * which OpenHwID hands the signed-in account, or {"type":"logout"}, to the app.
 */
public interface IHwIDCallBack {
	void onUserInfo(HashMap map);
}
