package com.dalvoto.honorstudy.huawei.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's one OkHttp client: blocking execute, queued enqueue, and a form POST that reports
 * back through PostHttp.
 */
public class OkHttpUtil {

	private static final OkHttpClient mOkHttpClient = new OkHttpClient();

	static {
		mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
	}

	/** Runs the request on the calling thread. */
	public static Response execute(Request request) throws IOException {
		return mOkHttpClient.newCall(request).execute();
	}

	/** Runs the request on OkHttp's dispatcher threads; the callback runs there too. */
	public static void enqueue(Request request, Callback responseCallback) {
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}

	/**
	 * Posts params as a form, in the background. getFailure tags: 0 a reply other than 200, 1 an
	 * exception, 2 no parameters.
	 */
	public static void postHttp(String url, Map<String, Object> params, Object tag, final PostHttp postHttp) {
		if (params == null || params.isEmpty()) {
			postHttp.getFailure(2, "params is empty");
			return;
		}
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			form.add(entry.getKey(), String.valueOf(entry.getValue()));
		}
		Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
		enqueue(request, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				response.body().close();
				if (response.code() == 200) {
					postHttp.getSuccess();
				} else {
					postHttp.getFailure(0, "code " + response.code());
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				postHttp.getFailure(1, e.toString());
			}
		});
	}

	public interface PostHttp {
		void getSuccess();

		void getFailure(int tag, String errorMsg);
	}
}
