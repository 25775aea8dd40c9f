/*
 * Watches vertical scroll changes and calls onBottom when a downward move brings the view's bottom
 * edge to the end of its first child.
 */
package com.dalvoto.honorstudy.huawei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its OnBorderListener when it is scrolled to the bottom.
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no child or no listener the check is skipped.
		View content = getChildAt(0);
		// Only downward moves count: with content 2000 high and the view 800, t must reach 1200,
		// since 2000 <= 1200 + 800.
		if (onBorderListener != null && content != null && t > oldt
				&& content.getMeasuredHeight() <= t + getHeight()) {
			onBorderListener.onBottom();
		}
	}
}
