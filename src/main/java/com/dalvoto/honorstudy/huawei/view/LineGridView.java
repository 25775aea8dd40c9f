/*
 * Draws the grid's cells first, then for each visible cell a line under it and, unless it ends a
 * row, a line on its right, all in a light grey stroke.
 */
package com.dalvoto.honorstudy.huawei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that draws thin lines between its cells.
 */
public class LineGridView extends GridView {

	private final Paint mLinePaint = new Paint();

	public LineGridView(Context context) {
		super(context);
		init();
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		// With no columns known, row ends cannot be worked out; returning here also keeps the
		// modulo below from dividing by zero.
		if (columns <= 0) {
			return;
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View cell = getChildAt(i);
			int position = getFirstVisiblePosition() + i;
			// With 3 columns, positions 2, 5 and 8 end rows and get no right line.
			if ((position + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
		}
	}
}
