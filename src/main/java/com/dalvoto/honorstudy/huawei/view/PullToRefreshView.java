/*
 * Turns a vertical drag on a wrapped content view into a refresh request. onInterceptTouchEvent
 * records where the finger went down. It takes over the gesture once a move passes the touch slop
 * in a direction that has a listener and where the content sits at that edge. onTouchEvent then
 * shows the header or footer, switches its text at the refresh distance, and on release either
 * calls the listener and enters the refreshing state or hides the edge again. mRefreshing blocks
 * new pulls until a complete method clears it. Children are expected in the order header, content,
 * footer.
 */
package com.dalvoto.honorstudy.huawei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.util.ResUtil;

/**
 * A vertical layout around one list or scroll view. Pulling the content down from its top shows a
 * header and, released far enough, asks the OnHeaderRefreshListener to refresh; pulling up from its
 * bottom does the same with a footer and the OnFooterRefreshListener. The header or footer stays
 * until onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * States of mPull: set by onInterceptTouchEvent when it takes a gesture, and reset on the next
	 * down, up or cancel.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private int mTouchSlop;
	private int mRefreshDistance;
	private float mDownY;
	private int mPull = PULL_NONE;
	private boolean mRefreshing;
	private CharSequence mPullLabel;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// Touch slop in pixels; smaller moves stay with the content so taps and short scrolls
		// still reach it.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Pull distance from the down point, in pixels, that separates "release to refresh" from a
		// pull that is only shown.
		mRefreshDistance = ResUtil.dip2px(getContext(), 60);
		mHeaderView = newEdgeView();
		mFooterView = newEdgeView();
		// The header is added here so it is child 0, ahead of any inflated children; the footer
		// waits for onFinishInflate so it comes after them.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView newEdgeView() {
		TextView v = new TextView(getContext());
		v.setGravity(Gravity.CENTER);
		int pad = ResUtil.dip2px(getContext(), 12);
		v.setPadding(0, pad, 0, pad);
		v.setVisibility(View.GONE);
		return v;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Appending the footer after the inflated children keeps the content at index 1, where
		// getContentView looks for it.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * Replaces the text shown while pulling (before the pull is far enough).
	 */
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	/**
	 * Returning false here, for example from a subclass, makes onInterceptTouchEvent leave every
	 * gesture to the content.
	 */
	public boolean isPullEnabled() {
		return true;
	}

	public void onHeaderRefreshComplete() {
		// Both complete methods clear the same flag, so either one lets new pulls start.
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setVisibility(View.GONE);
	}

	private View getContentView() {
		// Content is recognised only when there are at least three children (header, content,
		// footer); with fewer it is null and both edge checks report true.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	private boolean isContentAtTop() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// An empty list counts as at top; otherwise item 0 must be visible and its top must
			// not sit above the list's top padding.
			return first == null || (list.getFirstVisiblePosition() == 0
					&& first.getTop() >= list.getPaddingTop());
		}
		// Other views are at top when their scrollY is 0 or less; missing content also counts as
		// at top.
		return content == null || content.getScrollY() <= 0;
	}

	private boolean isContentAtBottom() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			View child = ((ScrollView) content).getChildAt(0);
			// Example: child 1000 px tall, view 400 px, scrollY 600 gives 1000 <= 1000, so the
			// view is at the bottom.
			return child == null || child.getHeight() <= content.getScrollY() + content.getHeight();
		}
		// Content that is neither a list nor a ScrollView always counts as at the bottom.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, every gesture goes to the content untouched.
		if (mRefreshing || !isPullEnabled()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is never intercepted, so the content still receives it; mDownY is
			// also the origin for dy in onTouchEvent.
			mDownY = ev.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// A positive dy means the finger moved down. Example with a slop of 16: dy 20 with the
			// list at its top sets PULL_DOWN.
			if (dy > mTouchSlop && mOnHeaderRefreshListener != null && isContentAtTop()) {
				mPull = PULL_DOWN;
				return true;
			}
			if (dy < -mTouchSlop && mOnFooterRefreshListener != null && isContentAtBottom()) {
				mPull = PULL_UP;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an active pull the event is declined; the return value only reports whether a
		// pull is set.
		if (mRefreshing || mPull == PULL_NONE) {
			return mPull != PULL_NONE;
		}
		float dy = event.getY() - mDownY;
		// For a pull-up dy is negated. Example with a distance of 120: dy -130 gives 130 >= 120,
		// so far is true.
		boolean far = (mPull == PULL_DOWN ? dy : -dy) >= mRefreshDistance;
		TextView edge = mPull == PULL_DOWN ? mHeaderView : mFooterView;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			edge.setVisibility(View.VISIBLE);
			if (far) {
				edge.setText(ResUtil.getStringRES(getContext(), R.string.pull_release_label));
			} else {
				edge.setText(mPullLabel != null ? mPullLabel
						: ResUtil.getStringRES(getContext(), R.string.pull_label));
			}
			break;
		case MotionEvent.ACTION_UP:
			// far is judged at the release point, so a pull that went past the distance and came
			// back hides the edge without refreshing.
			if (far) {
				mRefreshing = true;
				edge.setVisibility(View.VISIBLE);
				edge.setText(ResUtil.getStringRES(getContext(), R.string.pull_refreshing_label));
				if (mPull == PULL_DOWN) {
					// PULL_DOWN is set only when a header listener was present at intercept time.
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				edge.setVisibility(View.GONE);
			}
			// Ending the gesture does not hide a refreshing edge; it stays until the matching
			// complete method runs.
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture hides the edge and never refreshes.
			edge.setVisibility(View.GONE);
			mPull = PULL_NONE;
			break;
		default:
			break;
		}
		return true;
	}
}
