package com.galteren.android.core.data.db.progress;

import org.json.JSONObject;

/**
 * A progress event for the server (line watched, word typed, activity completed, ...), queued in
 * the local store until the next sync sends it.
 */
public class EcEvent {

	private final JSONObject json;

	public EcEvent(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}
}
