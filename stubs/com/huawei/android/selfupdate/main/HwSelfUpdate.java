package com.huawei.android.selfupdate.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.android.selfupdate.info.AppDownloadInfo;
import com.huawei.android.selfupdate.info.AppNewVersionInfo;
import com.huawei.android.selfupdate.pojo.UpdateDetailItem;
import com.huawei.android.selfupdate.thread.AppCheckNewVersionHandler;
import com.huawei.android.selfupdate.thread.AppDownloadHandler;
import com.huawei.android.selfupdate.thread.AppPullChangeLogHandler;
import com.huawei.android.selfupdate.util.HwSelfUpdateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HUAWEI self-update SDK (the real one can't be had here). The check asks the
 * update server at HwSelfUpdateUtility's check URL (GET ?pkg=&versionCode=); the server answers
 * {"status":"1"} for no new version, or {"status":"0", versionCode, versionName, byteSize,
 * forceRemind, versionId, downloadUrl, changeLog:[...]}. The change log comes from that answer, the
 * download fetches its downloadUrl into the app's cache folder, the install hands the file to the
 * system installer. Reports are not sent. Handlers are called on a worker thread.
 */
public class HwSelfUpdate {

	private static volatile JSONObject sNewVersion;

	public void startCheckNewVersion(final String packageName, final Context context,
			final AppCheckNewVersionHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject answer;
				try {
					int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
					answer = new JSONObject(new String(get(HwSelfUpdateUtility.getCheckUrl() + "?pkg="
							+ URLEncoder.encode(packageName, "UTF-8") + "&versionCode=" + versionCode), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.handleCheckFailed(1);
					return;
				}
				if (!"0".equals(answer.optString("status"))) {
					sNewVersion = null;
					handler.handleCheckFailed(0);
					return;
				}
				sNewVersion = answer;
				AppNewVersionInfo info = new AppNewVersionInfo();
				info.VERSION_CODE = answer.optString("versionCode");
				info.VERSION_NAME = answer.optString("versionName");
				info.BYTESIZE = answer.optLong("byteSize");
				info.FORCEREMIND = answer.optInt("forceRemind");
				info.VERSION_ID = answer.optString("versionId");
				handler.handleCheckSuccess(info);
			}
		}).start();
	}

	public void startPullChangeLog(Context context, final AppPullChangeLogHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject newVersion = sNewVersion;
				if (newVersion == null) {
					handler.pullChangeLogFailed();
					return;
				}
				List<UpdateDetailItem> items = new ArrayList<UpdateDetailItem>();
				JSONArray log = newVersion.optJSONArray("changeLog");
				for (int i = 0; log != null && i < log.length(); i++) {
					items.add(new UpdateDetailItem(log.optString(i)));
				}
				handler.pullChangeLogSuccess(items);
			}
		}).start();
	}

	public void startDownloadApp(final Context context, final AppDownloadHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject newVersion = sNewVersion;
				if (newVersion == null) {
					handler.doDownloadFailed(1);
					return;
				}
				AppDownloadInfo info = new AppDownloadInfo();
				File file = new File(context.getCacheDir(), "selfupdate.apk");
				info.STORAGEPATH = file.getAbsolutePath();
				try {
					HttpURLConnection c = open(newVersion.getString("downloadUrl"));
					info.TOTALSIZE = c.getContentLengthLong();
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							info.CURRENTPROGRESS += n;
							handler.doInDownloadProgress(info);
						}
					} finally {
						out.close();
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.doDownloadFailed(2);
					return;
				}
				handler.doDownloadSuccess(info);
			}
		}).start();
	}

	public void startInstallApk(Context context, String path, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startReportAppUpdateLog(Context context, int type, String versionId, String description,
			String packageName) {
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		if (c.getResponseCode() != 200) {
			throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
		}
		return c;
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = open(url).getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
