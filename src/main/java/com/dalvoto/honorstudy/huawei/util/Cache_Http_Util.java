package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;

import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cache-first loading of a server list for the home tab, on a pool thread. A fresh row of the json
 * cache is shown as is (showCahce). Otherwise, or after a push (is_push), the url is fetched: a 200
 * reply is stored under cacheKey and shown (showHttpJson). When the fetch fails the stale row is
 * shown, else the bundled asset (showErr tag 1), else showErr tag 0. When key is false the list it
 * belongs to came from the assets, so the asset is shown without a fetch.
 */
public class Cache_Http_Util {

	public interface CallBack_Handle {
		void showHttpJson(String httpjson);

		void showErr(int tag, String messageInfo);

		void showCahce(String cache_json);
	}

	public static void thread_Method(final Context context, final String url, final String cacheKey,
			final SimpleDateFormat sdf, final String assetName, final boolean is_push, final boolean key,
			final CallBack_Handle callBack) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Json_Cache cache = DBHelper.getInstance().query_json_cache(cacheKey);
				if (key) {
					if (cache != null && !is_push
							&& StringUtils.time_equals(cache.getTime(), sdf.format(new Date()))) {
						callBack.showCahce(cache.getJson());
						return;
					}
					try {
						Response response = OkHttpUtil.execute(new Request.Builder().url(url).build());
						if (response.code() == 200) {
							String json = response.body().string();
							DBHelper.getInstance().update_json_cache(cacheKey, 0, json, sdf.format(new Date()));
							callBack.showHttpJson(json);
							return;
						}
						response.body().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (cache != null) {
						callBack.showCahce(cache.getJson());
						return;
					}
				}
				String local = getLocalRecommend(context, assetName);
				if (local.length() > 0) {
					callBack.showErr(1, local);
				} else {
					callBack.showErr(0, url);
				}
			}
		});
	}

	/** The bundled asset name as UTF-8 text; "" when it cannot be read. */
	public static String getLocalRecommend(Context context, String name) {
		String json = "";
		try {
			InputStream ips = context.getAssets().open(name);
			byte[] bs = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			int len = ips.read(bs);
			while (len != -1) {
				baos.write(bs, 0, len);
				len = ips.read(bs);
			}
			ips.close();
			json = baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}
}
