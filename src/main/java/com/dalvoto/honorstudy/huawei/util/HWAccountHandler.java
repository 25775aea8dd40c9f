package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;

/**
 * HUAWEI ID account helper that the screens create with their context.
 */
public class HWAccountHandler {
	private Context mContext;

	public HWAccountHandler(Context context) {
		mContext = context;
	}
}
