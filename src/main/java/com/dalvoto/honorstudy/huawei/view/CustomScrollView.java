/*
 * Forwards each scroll position change, after ScrollView has handled it, to one settable listener
 * together with the view itself, so one listener can tell several views apart.
 */
package com.dalvoto.honorstudy.huawei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its OnScrollListener.
 */
public class CustomScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private OnScrollListener onScrollListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set the change is only handled by ScrollView; passing null to the
		// setter turns reporting off.
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
