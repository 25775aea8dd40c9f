/*
 * Decodes bitmaps from a path or File, returning null when the file cannot be opened, the data is
 * not an image, or decoding runs out of memory, instead of throwing.
 */
package com.dalvoto.honorstudy.huawei.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class ImageUtils {

	public static Bitmap getBitmapByPath(String filePath) {
		// Null options decode with default settings.
		return getBitmapByPath(filePath,null);
	}
	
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
		}  finally{
			try {
				// When opening failed, fis is still null; the resulting exception is absorbed by
				// the empty catch, so null is returned.
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapByFile(File file) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally{
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
