package com.dalvoto.honorstudy.huawei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A PullToRefreshView around a scroll view that holds the body view (addBodyView). A pull down at
 * the top calls OnPullListener.refresh(), a pull up at the bottom calls loadMore(); the caller
 * hides the header and footer again with setheaderViewReset() and setfooterViewGone().
 * setCanPull(false) turns pulling off.
 */
public class PullScrollView extends PullToRefreshView {

	public interface OnPullListener {
		void refresh();

		void loadMore();
	}

	private LinearLayout mBody;
	private boolean mCanPull = true;

	public PullScrollView(Context context) {
		super(context);
		init();
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ScrollView scrollView = new ScrollView(getContext());
		mBody = new LinearLayout(getContext());
		mBody.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mBody, new ScrollView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void addBodyView(android.view.View body) {
		mBody.addView(body, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnPullListener(final OnPullListener listener) {
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				listener.refresh();
			}
		});
		setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				listener.loadMore();
			}
		});
	}

	public void setCanPull(boolean canPull) {
		mCanPull = canPull;
	}

	@Override
	public boolean isPullEnabled() {
		return mCanPull;
	}

	public void setheaderViewReset() {
		onHeaderRefreshComplete();
	}

	public void setfooterViewGone() {
		onFooterRefreshComplete();
	}
}
