package com.galteren.android.core.ga.util;

/**
 * Builds the labels of the core's analytics events.
 */
public class EcGaEventsUtil {

	public static long getGaEventTimeStamp() {
		return System.currentTimeMillis();
	}

	public static String getGaOnLowMemoryEvent(String connectivityType) {
		return "connectivity=" + connectivityType;
	}
}
