package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App helpers: empty text, the EMUI API level, network state, and the head-picture download,
 * save and round crop.
 */
public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The EMUI API level of the ROM (ro.build.hw_emui_api_level); 0 on other systems. */
	public static int getEMUISDKINT() {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Object level = c.getMethod("get", String.class, String.class).invoke(null, "ro.build.hw_emui_api_level", "0");
			return Integer.parseInt((String) level);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The body of a GET of url, or null when the reply is not 200. */
	public static InputStream getImageStream(String url) throws IOException {
		com.squareup.okhttp.Response response = OkHttpUtil.execute(new Request.Builder().url(url).build());
		if (response.code() == 200) {
			return response.body().byteStream();
		}
		response.body().close();
		return null;
	}

	/** Writes the bitmap as a PNG to path. */
	public static void saveFile(Bitmap bm, String path) throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(path));
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/** The centre of bmp scaled into a circle of the given radius. */
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
		int diameter = radius * 2;
		int side = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
		Bitmap scaled = Bitmap.createScaledBitmap(square, diameter, diameter, true);
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(radius, radius, radius, paint);
		return output;
	}
}
