/*
 * SQLite store with three tables: cached dialog JSON by dialog id, dialog progress JSON by dialog
 * and account, and a queue of event JSON per account. Puts on the first two replace any row with
 * the same key, so each key holds at most one text. addEvent only appends to the queue. getEvents
 * reads the queue in insertion order, and deleteEvents removes rows by id after the caller has
 * sent them.
 */
package com.galteren.android.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The core's local store: the dialogs as the server sent them (content cache) and each learner's
 * dialog progress, both kept as JSON by id.
 */
public class EcDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ec_core.db";
	/**
	 * Schema version 1; onCreate builds the tables when the database file is new.
	 */
	private static final int DB_VERSION = 1;

	private static EcDbHelper instance;

	private final Context appContext;

	/** One helper per application. */
	public static synchronized EcDbHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Contexts are compared by identity: a call with a different application context makes a
		// new helper, and otherwise callers share one.
		if (instance == null || instance.appContext != appContext) {
			instance = new EcDbHelper(appContext);
		}
		return instance;
	}

	private EcDbHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dialog (dialog_id INTEGER PRIMARY KEY, language TEXT, json TEXT NOT NULL)");
		// The two-column key gives each account its own progress row for each dialog.
		db.execSQL("CREATE TABLE dialog_progress (dialog_id INTEGER NOT NULL, account_id INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (dialog_id, account_id))");
		// AUTOINCREMENT ids only grow, so ordering by id gives insertion order even after deletes.
		db.execSQL("CREATE TABLE event_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER NOT NULL, json TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void putDialog(long dialogId, String language, String json) {
		ContentValues values = new ContentValues();
		values.put("dialog_id", dialogId);
		values.put("language", language);
		values.put("json", json);
		// CONFLICT_REPLACE turns the insert into an upsert on dialog_id.
		getWritableDatabase().insertWithOnConflict("dialog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getDialog(long dialogId) {
		return queryJson("SELECT json FROM dialog WHERE dialog_id = ?", String.valueOf(dialogId));
	}

	public void putDialogProgress(long dialogId, long accountId, String json) {
		ContentValues values = new ContentValues();
		values.put("dialog_id", dialogId);
		values.put("account_id", accountId);
		values.put("json", json);
		// Upsert on the (dialog_id, account_id) pair.
		getWritableDatabase().insertWithOnConflict("dialog_progress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getDialogProgress(long dialogId, long accountId) {
		return queryJson("SELECT json FROM dialog_progress WHERE dialog_id = ? AND account_id = ?",
				String.valueOf(dialogId), String.valueOf(accountId));
	}

	public void addEvent(long accountId, String json) {
		ContentValues values = new ContentValues();
		values.put("account_id", accountId);
		values.put("json", json);
		getWritableDatabase().insert("event_queue", null, values);
	}

	/** The queued events of the account, oldest first, as id to JSON. */
	public Map<Long, String> getEvents(long accountId) {
		// LinkedHashMap keeps the ORDER BY id order, which the caller's JSON array follows.
		Map<Long, String> events = new LinkedHashMap<Long, String>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, json FROM event_queue WHERE account_id = ? ORDER BY id",
				new String[] { String.valueOf(accountId) });
		try {
			while (cursor.moveToNext()) {
				events.put(cursor.getLong(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	public void deleteEvents(Iterable<Long> ids) {
		SQLiteDatabase db = getWritableDatabase();
		for (Long id : ids) {
			// Issues one DELETE per id; an id that is already gone deletes nothing.
			db.delete("event_queue", "id = ?", new String[] { String.valueOf(id) });
		}
	}

	private String queryJson(String sql, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// Returns the first row's first column, or null when no row matches.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
