package com.galteren.android.core.util;

import android.os.SystemClock;

/**
 * Time on task: runs between start and pause, and adds up the running spans.
 */
public class StopWatch {

	private long elapsedMs;
	private long startedAt = -1;

	public void start() {
		if (startedAt < 0) {
			startedAt = SystemClock.elapsedRealtime();
		}
	}

	public void pause() {
		if (startedAt >= 0) {
			elapsedMs += SystemClock.elapsedRealtime() - startedAt;
			startedAt = -1;
		}
	}

	public long getElapsedSec() {
		long running = startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0;
		return (elapsedMs + running) / 1000;
	}
}
