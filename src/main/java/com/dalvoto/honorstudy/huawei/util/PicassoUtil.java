/*
 * Each public loader ends in loadingNetImage, which hands a non-empty url to Picasso with
 * default_thumbnail as both placeholder and error picture; the named variants add nothing of their
 * own.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalvoto.honorstudy.huawei.R;
import com.squareup.picasso.Picasso;

/**
 * Loads a network picture into an ImageView through Picasso, showing the default thumbnail while
 * it loads and when it fails. The named loaders are the places that use it.
 */
public class PicassoUtil {

	public static void loadingNetImage(Context context, String url, ImageView imageView) {
		// A null or empty url sets the thumbnail straight away and skips Picasso, so the view
		// still shows a picture.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.default_thumbnail);
			return;
		}
		// Picasso ties the request to the view, so a later load into the same recycled view
		// replaces this one.
		Picasso.with(context).load(url).placeholder(R.drawable.default_thumbnail)
				.error(R.drawable.default_thumbnail).into(imageView);
	}

	/**
	 * A separate entry point that passes its arguments through unchanged.
	 */
	public static void loadingBookShelf(Context context, String url, ImageView imageView) {
		loadingNetImage(context, url, imageView);
	}

	public static void loadingBookShelflist(Context context, String url, ImageView imageView) {
		loadingNetImage(context, url, imageView);
	}

	public static void loadingRecommendImage(Context context, String url, ImageView imageView) {
		loadingNetImage(context, url, imageView);
	}

	public static void loadingSubjectActivity(Context context, String url, ImageView imageView) {
		loadingNetImage(context, url, imageView);
	}

	public static void loadingSubjectNetImage(Context context, String url, ImageView imageView) {
		loadingNetImage(context, url, imageView);
	}

	public static void loadingXuexiNetImage(Context context, String url, ImageView imageView) {
		loadingNetImage(context, url, imageView);
	}
}
