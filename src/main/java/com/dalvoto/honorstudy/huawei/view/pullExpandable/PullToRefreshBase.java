/*
 * Places the view made by createRefreshableView between the header and footer of
 * PullToRefreshView. It maps one OnRefreshListener onto the pull-down refresh, and
 * onRefreshComplete hides the header again.
 */
package com.dalvoto.honorstudy.huawei.view.pullExpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalvoto.honorstudy.huawei.view.PullToRefreshView;

/**
 * A pull-to-refresh frame around the view that createRefreshableView makes (mRefreshableView).
 * Pulling it down from its top calls the OnRefreshListener; onRefreshComplete hides the header.
 */
public abstract class PullToRefreshBase<T extends View> extends PullToRefreshView {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The texts of the pull header.
	 */
	public interface ILoadingLayout {
		void setPullLabel(CharSequence pullLabel);
	}

	public T mRefreshableView;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs inside the base constructor, before a subclass's field initializers, so
		// implementations must not rely on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 fills the space left by header and footer; added right after the
		// header, the view becomes child 1, where the content is looked up.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public ILoadingLayout getLoadingLayoutProxy() {
		// Each call returns a new proxy that forwards to setPullLabel.
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				PullToRefreshBase.this.setPullLabel(pullLabel);
			}
		};
	}

	public void setOnRefreshListener(final OnRefreshListener<T> listener) {
		// This replaces any earlier header listener; the footer pull is not affected.
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				listener.onRefresh(PullToRefreshBase.this);
			}
		});
	}

	public void onRefreshComplete() {
		onHeaderRefreshComplete();
	}
}
