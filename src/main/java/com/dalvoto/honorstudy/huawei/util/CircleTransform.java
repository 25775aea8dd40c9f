/*
 * Crops a picture to its largest centred square and paints it, through a clamped shader, as a
 * filled circle on a new transparent bitmap.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that crops a picture to the largest centred circle (the round avatar).
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// For a 300x200 picture: size 200, x 50, y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		// createBitmap can return source itself for a full-size crop, so source is recycled only
		// when a copy was made.
		if (squared != source) {
			source.recycle();
		}
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circle);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		squared.recycle();
		return circle;
	}

	@Override
	public String key() {
		return "circle";
	}
}
