/*
 * Small Android helpers for string resources, density conversion, list-row padding and view
 * visibility.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class ResUtil {

	public static String getStringRES(Context context, int res) {
		String str = context.getResources().getString(res);
		return str;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; at density 1.5, 9dp gives 13.5 +
	 * 0.5 = 14 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px: at density 1.5, 25 px gives 16.67 + 0.5, truncated to 17 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@SuppressWarnings("rawtypes")
	public static void setListViewPadding(View convertView, int position,
			Context mContext, ArrayList mItems) {
		// The first row gets 8dp top padding, the last row 16dp bottom padding, and all rows 8dp
		// sides. With a single item, position 0 matches first, so that row gets no bottom padding.
		if (position == 0) {
			convertView.setPadding(dip2px(mContext, 8), dip2px(mContext, 8),
					dip2px(mContext, 8), dip2px(mContext, 0));
		} else if (position == mItems.size() - 1) {
			convertView.setPadding(dip2px(mContext, 8), dip2px(mContext, 0),
					dip2px(mContext, 8), dip2px(mContext, 16));
		} else {
			convertView.setPadding(dip2px(mContext, 8), dip2px(mContext, 0),
					dip2px(mContext, 8), dip2px(mContext, 0));
		}

	}

	public static void viewStatus(boolean isShow, View v) {
		if (isShow) {
			// GONE also frees the view's layout space.
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);

		}
	}

}
