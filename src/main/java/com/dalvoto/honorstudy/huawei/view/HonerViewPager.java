package com.dalvoto.honorstudy.huawei.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager (a support ViewPager) that holds the three tabs' pages.
 */
public class HonerViewPager extends ViewPager {

	private Activity mActivity;

	public HonerViewPager(Context context) {
		super(context);
	}

	public HonerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the activity whose pages this pager shows.
	 */
	public void init(Activity activity) {
		this.mActivity = activity;
	}
}
