/*
 * Replaces the image loader's network fetch so http and https pictures are requested through the
 * shared OkHttp client and its 30-second timeouts.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the image loader fetch http(s) images through the app's OkHttp client.
 */
public class OkHttpImageDownloader extends BaseImageDownloader {

	public OkHttpImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		Request request = new Request.Builder().url(imageUri).build();
		ResponseBody body = OkHttpUtil.execute(request).body();
		// Wraps the body stream with the reply's reported length, cast to int; the stream is left
		// open for the loader to read and close.
		return new ContentLengthInputStream(body.byteStream(), (int) body.contentLength());
	}
}
