/*
 * Static helpers for app files: creating the external-storage folder, copying and deleting files,
 * opening XML and images from the base path with bundled fallbacks, saving bitmaps, and storing
 * the last chosen video in shared preferences. Failures mostly surface as null, false or -1 rather
 * than exceptions.
 */
package com.dalvoto.honorstudy.huawei.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.dalvoto.honorstudy.huawei.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** The app's folder on the SD card, with a trailing "/"; the update APK is stored here. */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/study/";
	/**
	 * File name of the update APK inside SDPATH.
	 */
	public static String APKNAME = "study.apk";

	/** Creates SDPATH if it is missing. */
	public static void createSDDir() throws IOException {
		File dir = new File(SDPATH);
		// An existing folder skips mkdirs; mkdirs returns false when the folder cannot be made,
		// including when a plain file already has that path, which turns into an IOException.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + SDPATH);
		}
	}

	/** Copies fromFile to the file name in the folder toDir, creating the folder. */
	public static int CopySdcardFile(String fromFile, String toDir, String name) {
		// The mkdirs result is ignored; if the folder cannot be made, the copy fails and returns
		// -1.
		new File(toDir).mkdirs();
		return CopySdcardFile(fromFile, new File(toDir, name).getPath());
	}

	public static boolean delFile(String path) {
		// Returns false both when the file is absent and when deletion fails.
		return new File(path).delete();
	}

	public static InputStream getXMLInputStream (String url, Context mParentContext){
		// Returns null if neither source can be opened; the caller owns the stream and must close
		// it.
		InputStream in = null;
		AssetManager assets = mParentContext.getAssets();
		
		try {
			// prefer the file under the base path, fall back to the bundled asset
			if (!FileHelper.checkFileExists(FileHelper.getBasePath() + "/" + url)) {
				in = assets.open(url);
			} else {
				in = new FileInputStream(FileHelper.getBasePath()
						+ "/" + url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return in;
	}
	
	public static Drawable getHomeAdvDrawable (String fileName, Context curContext){
		Drawable myDrawable = null;
		
		try {
			String filePath = FileHelper.getBasePath()
			+ "/" + "res/" + fileName + ".jpg";
			// With no file on disk, only "ad1" and "ad2" get the default thumbnail; any other name
			// returns null.
			if (!FileHelper.checkFileExists(filePath)) {
				if(fileName.equals("ad1")){
					myDrawable = curContext.getResources().getDrawable(
			    			R.drawable.default_thumbnail);
				}
				else if (fileName.equals("ad2")) {
					myDrawable = curContext.getResources().getDrawable(
							R.drawable.default_thumbnail);
				}
			} else {
				Bitmap bitmap = ImageUtils.getBitmapByPath(filePath);
				myDrawable = new BitmapDrawable(bitmap);
			}
		} catch (IOException e) {
		}
		
		return myDrawable;
	}

	public static Drawable getVideoDrawable (long videoID, Context curContext){
		Drawable myDrawable = null;
		
		try {
			String filePath = FileHelper.getBasePath()
			+ "/" + "res/" + videoID + ".png";
			// Example: videoID 42 reads res/42.png under the base path, else the app drawable
			// named "ec42", which may be null.
			if (FileHelper.checkFileExists(filePath)) {
				Bitmap bitmap = ImageUtils.getBitmapByPath(filePath);
				myDrawable = new BitmapDrawable(bitmap);
			} else {
				myDrawable = PictureUtil.getDrawableByPicName("ec"+videoID, curContext);
			}
		} catch (IOException e) {
		}
		
		return myDrawable;
	}

	public static Drawable getUserFaceDrawable (int userID){
		Drawable myDrawable = null;
		try {
			String filePath = FileHelper.getBasePath()
			+ "/" + "res/" + Integer.toString(userID) + ".jpg";
			// No fallback image: a missing file returns null.
			if (FileHelper.checkFileExists(filePath)) {
				Bitmap bitmap = ImageUtils.getBitmapByPath(filePath);
				myDrawable = new BitmapDrawable(bitmap);
			}
		} catch (IOException e) {
		}
		return myDrawable;
	}
	
	
	public static void saveImageToSD(String filePath, Bitmap bm, int quality)
			throws IOException {
		// A null bitmap writes nothing and creates no file.
		if (bm != null) {
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality runs 0 to 100; the whole JPEG is built in memory and written in one
				// call.
				bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				byte[] buffer = baos.toByteArray();
				fos.write(buffer);
			} finally {
				// Closing in finally keeps the file handle from leaking when compress or write
				// throws.
				fos.close();
			}
		}
	}

	public static void savePngImageToSD(String filePath, Bitmap bm, int quality)
			throws IOException {
		if (bm != null) {
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so quality has no effect on the output.
				bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
				byte[] buffer = baos.toByteArray();
				fos.write(buffer);
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Returns 0 on success and -1 on any exception, such as a missing source or an unwritable
	 * target.
	 */
	public static int CopySdcardFile(String fromFile, String toFile) {

		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of stream, which ends the loop.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();
			return 0;

		} catch (Exception ex) {
			return -1;
		} finally {
			// Each close is wrapped separately so a failure on one still lets the other stream
			// close.
			try { if (fosfrom != null) fosfrom.close(); } catch (IOException e) {}
			try { if (fosto != null) fosto.close(); } catch (IOException e) {}
		}
	}
	
	/**
	 * Only one id and name are kept; each call replaces the last. MODE_PRIVATE keeps the file private,
	 * and commit writes synchronously.
	 */
	public static void save_Video_id(long id, Context context, String video_name) { 
		SharedPreferences settings = context.getSharedPreferences("video_id", 
		Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit(); 
		editor.putLong("video_id", id); 
		editor.putString("video_name", video_name); 
		// commit writes synchronously, so the values are stored when the call returns.
		editor.commit(); 
	}

}
