package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.EcDbHelper;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;

/**
 * The learner's progress: loads a dialog's progress from the server
 * (GET {server}/progress/{dialogId}?accountId={id}) into the local progress store, and reads it
 * back from there.
 */
public class EcProgressManager {

	private static EcProgressManager instance;

	private final Gson gson = new Gson();

	public static synchronized EcProgressManager getInstance() {
		if (instance == null) {
			instance = new EcProgressManager();
		}
		return instance;
	}

	public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog) throws EcException {
		return loadDialogProgress(context, ecDialog, null);
	}

	/**
	 * Goes to the server; when it cannot be reached or has no progress yet, the local store
	 * answers (null when that has none either).
	 */
	public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog, Long courseUnitId) throws EcException {
		checkDialog(ecDialog);
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		String path = "/progress/" + ecDialog.getDialogId() + "?accountId=" + accountId
				+ (courseUnitId == null ? "" : "&courseUnitId=" + courseUnitId);
		String json;
		try {
			json = EcServerApi.get(context, path);
		} catch (IOException e) {
			json = null;
		}
		if (json == null) {
			return loadDialogProgressFromCache(context, ecDialog);
		}
		EcDialogProgress progress = parse(json);
		EcDbHelper.getInstance(context).putDialogProgress(ecDialog.getDialogId(), accountId, json);
		return progress;
	}

	/** The stored progress, or null when the learner has none on this dialog. */
	public EcDialogProgress loadDialogProgressFromCache(Context context, EcDialog ecDialog) throws EcException {
		checkDialog(ecDialog);
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		String json = EcDbHelper.getInstance(context).getDialogProgress(ecDialog.getDialogId(), accountId);
		return json == null ? null : parse(json);
	}

	/** Keeps the event in the local store until flushEvents sends it. */
	public void queueEvent(Context context, EcEvent event) throws EcException {
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		EcDbHelper.getInstance(context).addEvent(accountId, event.getJson().toString());
	}

	/**
	 * Sends the learner's queued events to the server (POST {server}/events?accountId={id}, a JSON
	 * array) and drops them from the store once the server took them.
	 */
	public synchronized void flushEvents(Context context) throws EcException {
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		EcDbHelper db = EcDbHelper.getInstance(context);
		Map<Long, String> events = db.getEvents(accountId);
		if (events.isEmpty()) {
			return;
		}
		StringBuilder body = new StringBuilder("[");
		for (String json : events.values()) {
			body.append(body.length() > 1 ? "," : "").append(json);
		}
		body.append(']');
		try {
			EcServerApi.post(context, "/events?accountId=" + accountId, body.toString());
		} catch (IOException e) {
			throw new EcException(EcException.Code.NETWORK, "Cannot send progress events", e);
		}
		db.deleteEvents(events.keySet());
	}

	private static void checkDialog(EcDialog ecDialog) throws EcException {
		if (ecDialog == null) {
			throw new EcException(EcException.Code.ASSERT, "No dialog");
		}
	}

	private EcDialogProgress parse(String json) throws EcException {
		try {
			return gson.fromJson(json, EcDialogProgress.class);
		} catch (JsonParseException e) {
			throw new EcException(EcException.Code.PARSE, "Bad progress data", e);
		}
	}
}
