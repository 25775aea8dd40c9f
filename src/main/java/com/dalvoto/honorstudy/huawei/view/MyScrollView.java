/*
 * A plain ScrollView subclass with no behaviour of its own; its three constructors pass straight
 * to ScrollView so layouts can inflate it.
 */
package com.dalvoto.honorstudy.huawei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's scroll view.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
