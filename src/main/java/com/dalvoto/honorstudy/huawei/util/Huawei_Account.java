package com.dalvoto.honorstudy.huawei.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The HUAWEI ID that is signed in on the device.
 */
public class Huawei_Account {
	/**
	 * Name of the device's HUAWEI ID account, or "" when there is none.
	 */
	public static String getHuaweiName(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.huawei.hwid");
		return accounts.length > 0 ? accounts[0].name : "";
	}
}
