package com.dalvoto.honorstudy.huawei.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the screens: object (de)serialisation for the history rows, the cache
 * freshness test, the launcher badge, version lookups, labels and input checks.
 */
public class StringUtils {

	/** Cache times are written and compared in this format. */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Serialises a Serializable object to a Base64 string. */
	public static String obtoString(Object object) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.close();
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/** Reads back an object written by obtoString. */
	public static Object obfromString(String str) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * True while a cached reply is still fresh: it was stored on the same day as now. A time that
	 * does not parse counts as stale.
	 */
	public static boolean time_equals(String start_time, String current_time) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return day.format(sdf.parse(start_time)).equals(day.format(sdf.parse(current_time)));
		} catch (ParseException e) {
			return false;
		}
	}

	/** Shows count on the app's launcher icon (the EMUI launcher's badge call). */
	public static void setRedbadge(Context context, int count) {
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Bundle extra = new Bundle();
			extra.putString("package", context.getPackageName());
			extra.putString("class", launch.getComponent().getClassName());
			extra.putInt("badgenumber", count);
			context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
					"change_badge", null, extra);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** All rows of PushContentProvider. */
	public static List<Push_Data> select_Push_Data(Context context) {
		List<Push_Data> list = new ArrayList<Push_Data>();
		Cursor c = context.getContentResolver().query(Uri.parse(PushContentProvider.URI_QUERY), null, null, null, null);
		while (c != null && c.moveToNext()) {
			list.add(new Push_Data(c.getInt(c.getColumnIndex("category_id")),
					c.getInt(c.getColumnIndex("video_id")),
					c.getInt(c.getColumnIndex("bookshelf_id")),
					c.getString(c.getColumnIndex("category_name"))));
		}
		if (c != null) {
			c.close();
		}
		return list;
	}

	/** The installed versionCode; 0 if the lookup fails. */
	public static int getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The installed versionName; "" if the lookup fails. */
	public static String getVersionNameForCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isPkgInstalled(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the account signed in on the phone is the one the app stored. */
	public static boolean compareAccountName(String hwName, String appName) {
		return TextUtils.equals(hwName, appName);
	}

	/** Status 1 shows the "new" label; any other status hides it. */
	public static void setLable(ImageView iv, int status) {
		if (status == 1) {
			iv.setImageResource(R.drawable.label_new);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	/** Status 1 (bought) shows the "owned" label, else label_status 0 the "new" one, else none. */
	public static void setNewOrOwned(ImageView iv, int status, int label_status) {
		if (status == 1) {
			iv.setImageResource(R.drawable.label_owned);
			iv.setVisibility(View.VISIBLE);
		} else if (label_status == 0) {
			iv.setImageResource(R.drawable.label_new);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	public static void setTextString(TextView tv, String text) {
		tv.setText(text);
	}

	public static void setHintString(TextView tv, String hint) {
		tv.setHint(hint);
	}

	public static boolean isEmail(String str) {
		return str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** A mainland mobile number (11 digits from 1) or a landline with area code. */
	public static boolean isTelNo(String str) {
		return str.matches("^1\\d{10}$|^0\\d{2,3}-?\\d{7,8}$");
	}
}
