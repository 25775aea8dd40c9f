package com.galteren.android.core.util;

import android.view.View;
import android.widget.TextView;

/**
 * Small view helpers of the player screens.
 */
public class UITools {

	public static void setVisibility(View view, boolean show) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public static void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void hide(View view) {
		view.setVisibility(View.GONE);
	}

	/** Hides the view but keeps its place in the layout. */
	public static void softHide(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	/** Hides the text; its words stay, for the fade that shows it again. */
	public static void clearAndHide(TextView view) {
		view.setVisibility(View.GONE);
	}
}
