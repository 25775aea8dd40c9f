package com.galteren.android.core.ga.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the core. No tracker is set up here: events are logged, timings are kept in memory
 * until they end, and nothing is sent.
 */
public class EcGaManager {

	private static final String TAG = "EcGaManager";

	private static EcGaManager instance;

	private final Map<String, Long> speedEvents = new HashMap<String, Long>();

	public static synchronized EcGaManager getInstance() {
		if (instance == null) {
			instance = new EcGaManager();
		}
		return instance;
	}

	public synchronized void sendGaEvent(String screen, String category, String action, String label, long timestamp) {
		String event = timestamp + " " + screen + "/" + category + "/" + action + "/" + label;
		Log.d(TAG, event);
	}

	public synchronized void startSpeedGaTrackingEvent(String category, String name, String label) {
		speedEvents.put(name, System.currentTimeMillis());
	}

	public synchronized void stopSpeedGaTrackingEvent(String name) {
		Long start = speedEvents.remove(name);
		if (start != null) {
			sendGaEvent("", "Speed", name, String.valueOf(System.currentTimeMillis() - start), System.currentTimeMillis());
		}
	}

	public synchronized void cancelSpeedGaTrackingEvent(String name) {
		speedEvents.remove(name);
	}
}
