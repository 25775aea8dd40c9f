package com.hianalytics.android.v1;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HiAnalytics SDK (the real one can't be had here). It keeps the events it is
 * given, as "eventId value" lines; it sends nothing.
 */
public class HiAnalytics {

	private static final List<String> sEvents = new ArrayList<String>();

	public static synchronized void onEvent(Context context, String eventId, String value) {
		sEvents.add(eventId + " " + value);
	}

	public static synchronized void onReport(Context context) {
	}
}
