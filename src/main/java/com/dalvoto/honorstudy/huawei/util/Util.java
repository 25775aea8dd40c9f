/*
 * Static helpers for request signing, region selection, per-device theming and reading the app
 * version code.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Util {
	/**
	 * Sorts the keys, skips "sign" and null values, and joins the rest as key=value with "&"; for
	 * example {b=2, sign=x, a=1} gives "a=1&b=2". Values are not URL-encoded.
	 */
	public static String getSignData(Map<String, String> params)
	{
	    StringBuffer content = new StringBuffer();

	    // 按照key做排序
	    List<String> keys = new ArrayList<String>(params.keySet());
	    Collections.sort(keys);

	    for (int i = 0; i < keys.size(); i++)
	    {
	        String key = keys.get(i);
	        if ("sign".equals(key))
	        {
	            continue;
	        }
	        String value = params.get(key);
	        if (value != null)
	        {
	            content.append((content.length() == 0 ? "" : "&") + key + "=" + value);
	        }
	    }
	    
	    return content.toString();
	}
	/**
	 * Lower-cases the default locale's country with Locale.US so the comparison does not depend on
	 * the device language. "cn", "tw" and "hk" are returned as they are, "mo" maps to "hk", and
	 * everything else, including an empty country, gives "us".
	 */
	public static String getCountryCode()
	{
		Locale l = Locale.getDefault();
		String country = l.getCountry().toLowerCase(Locale.US);
		
		if ("cn".equals(country) || "tw".equals(country) || "hk".equals(country))
		{
			return country;
		}
		else if ("mo".equals(country))
		{
			return "hk";
		}
		else
		{
			return "us";
		}
	}
	
	@SuppressLint("NewApi")
	public static void getSysTheme(Activity context, CharSequence text) {
		// getIdentifier returns 0 when the EMUI theme resource is absent, which selects the
		// fallback branch.
		int themeID = context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null,
    			null);
		if (themeID == 0) {
			// 对于不兼容EMUI的设置显示默认的主题，并自定义actionbar
			context.setTheme(R.style.MyTheme);
			context.getActionBar().setDisplayShowHomeEnabled(false);
			context.getActionBar().setDisplayShowTitleEnabled(false);
			context.getActionBar().setDisplayShowCustomEnabled(true);
			// The fallback title is a centred white 14sp TextView set as the action bar's custom
			// view, since the home icon and default title are turned off above.
			TextView tvTitle = new TextView(context);
			LinearLayout.LayoutParams i = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvTitle.setLayoutParams(i);
			tvTitle.setTextColor(0xffffffff);
			tvTitle.setTextSize(14.0f);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(text);
			context.getActionBar().setCustomView(tvTitle);
		} else {
			context.setTheme(themeID);// 根据系统获取主题ID
			context.getActionBar().setTitle(text);
		}
	}
	
	/**
	 * Returns 0 if the package cannot be found.
	 */
	public static int getVersionCode(Context ctx) {
		  int versionCode = 0;
		  try {
		   PackageInfo pi = ctx.getPackageManager().getPackageInfo(
		     ctx.getPackageName(), 0);
		   versionCode = pi.versionCode;
		  } catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		  }
		  return versionCode;
		 }
}
