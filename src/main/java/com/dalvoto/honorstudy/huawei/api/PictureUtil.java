package com.dalvoto.honorstudy.huawei.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PictureUtil {

	/**
	 * @param url 图片名字(不带后缀)
	 * @param context Context
	 * @return the drawable, or null if no such resource exists
	 */
	public static Drawable getDrawableByPicName(String url,
			Context context) {
		// A null name looks up the "no_picture" drawable instead.
		String picName = url == null ? "no_picture" : url;
		// The lookup uses the app's own package name. getIdentifier
		// returns 0 when nothing matches, which leaves the result null.
		int drawableId = context.getResources().getIdentifier(picName, "drawable", context.getPackageName());
		Drawable drawable = null;
		if (drawableId > 0) {
			drawable = context.getResources().getDrawable(drawableId);
		}
		return drawable;
	}
	
	/**
	 * The drawable must be a BitmapDrawable. Example: width 1080 px with a scaled width of 540
	 * gives a ratio of 2.0, so a 540x300 bitmap becomes 1080x600. Sizes are truncated to whole
	 * pixels.
	 */
	public static Drawable scaleDrawableToWidth(Context context,Drawable drawable) {
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics objMetrics = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(objMetrics);

		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float ratio = (float) objMetrics.widthPixels
				/ bitmap.getScaledWidth(objMetrics);
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()
				* ratio), (int) (bitmap.getHeight() * ratio), false);
		BitmapDrawable result = new BitmapDrawable(context.getResources(),
				bitmap);
		return result;
	}
	
	
	public static Bitmap getBitmapByPath(String filePath) {
		return getBitmapByPath(filePath,null);
	}
	
	/**
	 * Returns null if the file is missing, decoding fails or memory runs out. A null stream is
	 * closed inside the catch-all.
	 */
	public static Bitmap getBitmapByPath(String filePath,BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis,null,opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}finally{
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
