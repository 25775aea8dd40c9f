package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.EcDbHelper;
import com.galteren.android.core.data.db.content.EcDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Lesson content: loads a dialog from the server (GET {server}/dialog/{id}?lang={native language})
 * and keeps it in the local cache, which serves it when the server cannot be reached.
 */
public class EcContentManager {

	private static EcContentManager instance;

	private final Gson gson = new Gson();

	public static synchronized EcContentManager getInstance() {
		if (instance == null) {
			instance = new EcContentManager();
		}
		return instance;
	}

	/** Runs on a background thread: it goes to the server. */
	public EcDialog loadDialog(Context context, long dialogId, String nativeLanguage) throws EcException {
		String json;
		try {
			json = EcServerApi.get(context, "/dialog/" + dialogId + "?lang=" + URLEncoder.encode(nativeLanguage, "UTF-8"));
		} catch (IOException e) {
			EcDialog cached = loadDialogFromCache(context, dialogId);
			if (cached == null) {
				throw new EcException(EcException.Code.NETWORK, "Cannot load dialog " + dialogId, e);
			}
			return cached;
		}
		if (json == null) {
			throw new EcException(EcException.Code.HTTP_404_NOT_FOUND, "No dialog " + dialogId);
		}
		EcDialog ecDialog = parse(json);
		EcDbHelper.getInstance(context).putDialog(dialogId, nativeLanguage, json);
		return ecDialog;
	}

	/** The cached dialog, or null when it was never loaded. */
	public EcDialog loadDialogFromCache(Context context, long dialogId) throws EcException {
		String json = EcDbHelper.getInstance(context).getDialog(dialogId);
		return json == null ? null : parse(json);
	}

	private EcDialog parse(String json) throws EcException {
		try {
			return gson.fromJson(json, EcDialog.class);
		} catch (JsonParseException e) {
			throw new EcException(EcException.Code.PARSE, "Bad dialog data", e);
		}
	}
}
