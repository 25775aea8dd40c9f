package com.dalvoto.honorstudy.huawei.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Darkens a touched picture and restores it. g_selectView is the picture last darkened, so the
 * touch-up handlers can restore it.
 */
public class ImageUtil {

	public static ImageView g_selectView = null;

	/** brightness is added to each colour channel (-255..255); 0 restores the picture. */
	public static void changeLight(ImageView imageView, int brightness) {
		if (imageView == null) {
			return;
		}
		if (brightness == 0) {
			imageView.clearColorFilter();
			if (g_selectView == imageView) {
				g_selectView = null;
			}
			return;
		}
		ColorMatrix matrix = new ColorMatrix(new float[] {
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
		g_selectView = imageView;
	}
}
