package com.dalvoto.honorstudy.huawei.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A banner Gallery that moves on to the next picture every few seconds while flinging is started.
 * A touch holds the pages still until it ends; setOnTouchEvent(false) ignores touches.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	private static final long FLING_DELAY = 4000;
	private final Handler mHandler = new Handler();
	private boolean mFling = false;
	private boolean mTouchEnabled = true;
	private float mDownX, mDownY;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mFling) {
				setSelection(getSelectedItemPosition() + 1);
				mHandler.postDelayed(this, FLING_DELAY);
			}
		}
	};

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startFling() {
		mHandler.removeCallbacks(mNext);
		mFling = true;
		mHandler.postDelayed(mNext, FLING_DELAY);
	}

	public void stopFling() {
		mFling = false;
		mHandler.removeCallbacks(mNext);
	}

	public void setOnTouchEvent(boolean enabled) {
		this.mTouchEnabled = enabled;
	}

	/**
	 * A horizontal drag on the banner stays with the banner instead of paging the tabs; a vertical
	 * one is left to the list around it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = event.getX();
				mDownY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE
					&& Math.abs(event.getY() - mDownY) > Math.abs(event.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled) {
			return false;
		}
		if (mFling) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mHandler.removeCallbacks(mNext);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mHandler.postDelayed(mNext, FLING_DELAY);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// One picture per swipe.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}

	/** The home list detaches its header when it gets new rows; back on the window, the pages move on again. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mFling) {
			startFling();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
