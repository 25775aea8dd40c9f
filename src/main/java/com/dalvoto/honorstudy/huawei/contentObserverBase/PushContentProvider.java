/*
 * Content provider exposing the push_data table of the hwstudyhistory database under one
 * authority. A static UriMatcher maps the query, query/#, insert, delete and update paths to
 * codes. Each CRUD method acts only when the URI matches its own path; otherwise it logs a warning
 * and returns 0 or null. onCreate opens the writable database into mUserdb, which every operation
 * shares.
 */
package com.dalvoto.honorstudy.huawei.contentObserverBase;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalvoto.honorstudy.huawei.db.DBOpenHandler;

public class PushContentProvider extends ContentProvider {

	/**
	 * Not final, but the URI constants and matcher entries are built from it once when the class
	 * initializes, so reassigning it later leaves them unchanged.
	 */
	public static String AUTHORITY = "com.dalvoto.honorstudy.huawei.muji";

	// 返回多条数据的path标记
	public static final String PATH_QUERY = "query";
	// 返回单条数据的path标记
	public static final String PATH_QUERY_SINGLE = PATH_QUERY + "/#";
	// 插入数据的path标记
	public static final String PATH_INSERT = "insert";
	// 删除数据的path标记
	public static final String PATH_DELETE = "delete";
	// 更新数据的path标记
	public static final String PATH_UPDATE = "update";

	/**
	 * The codes only need to differ from each other and from UriMatcher.NO_MATCH, which match
	 * returns for every other URI.
	 */
	private static final int Code_Query = 4;
	private static final int Code_Query_Single = 5;
	private static final int Code_Insert = 1;
	private static final int Code_Delete = 2;
	private static final int Code_Update = 3;
	private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private static String TAB_NAME = "push_data";

	public static final String URI_QUERY = "content://" + AUTHORITY + "/"
			+ PATH_QUERY;
	public static final String URI_INSERT = "content://" + AUTHORITY + "/"
			+ PATH_INSERT;
	public static final String URI_DELETE = "content://" + AUTHORITY + "/"
			+ PATH_DELETE;

	public SQLiteDatabase mUserdb = null;

	static {
		// 匹配返回多条数据的uri格式
		mUriMatcher.addURI(AUTHORITY, PATH_QUERY, Code_Query);
		// 匹配返回单条数据的uri格式
		mUriMatcher.addURI(AUTHORITY, PATH_QUERY_SINGLE, Code_Query_Single);
		// 匹配删除数据的uri格式
		mUriMatcher.addURI(AUTHORITY, PATH_DELETE, Code_Delete);
		// 匹配插入数据的uri格式
		mUriMatcher.addURI(AUTHORITY, PATH_INSERT, Code_Insert);
		// 匹配更新数据的uri格式
		mUriMatcher.addURI(AUTHORITY, PATH_UPDATE, Code_Update);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int i = 0;
		// After the rows are removed, observers of the given delete URI are notified; i holds the
		// deleted row count.
		if (mUriMatcher.match(uri) == Code_Delete) {
			i = mUserdb.delete(TAB_NAME, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			Log.w("PushContentProvider", "delete() uri no match uri = "
					+ uri.toString());
		}
		return i;
	}

	@Override
	public String getType(Uri uri) {
		String str = null;
		// Only the two query paths have MIME types; insert, delete, update and unmatched URIs give
		// null.
		switch (mUriMatcher.match(uri)) {
		case Code_Query:
			str = "vnd.android.cursor.dir/" + TAB_NAME;
			break;
		case Code_Query_Single:
			str = "vnd.android.cursor.item/" + TAB_NAME;
			break;
		default:
			break;
		}
		return str;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri newUri = null;
		if (mUriMatcher.match(uri) == Code_Insert) {
			long insertId = mUserdb.insert(TAB_NAME, null, values);
			newUri = ContentUris.withAppendedId(uri, insertId);
		} else {
			Log.w("PushContentProvider", "insert() uri no match uri = "
					+ uri.toString());
		}
		return newUri;
	}

	@Override
	public boolean onCreate() {
		GetUserDB();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		if (mUriMatcher.match(uri) == Code_Query) {
			cursor = mUserdb.query(TAB_NAME, projection, selection,
					selectionArgs, null, null, sortOrder);
		} else if (mUriMatcher.match(uri) == Code_Query_Single) {
			// parseId用于解析id值
			long idVale = ContentUris.parseId(uri);
			// The # wildcard matches only digits, so parseId succeeds here. For query/12 with
			// selection name='a' the clause becomes id =12 and name='a'.
			String selectionSign = "id =" + idVale;
			if (!TextUtils.isEmpty(selection)) {
				selectionSign += " and " + selection;
			}
			cursor = mUserdb.query(TAB_NAME, projection, selectionSign,
					selectionArgs, null, null, sortOrder);
		} else {
			Log.w("PushContentProvider", "query() uri no match uri = "
					+ uri.toString());
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int u = 0;
		if (mUriMatcher.match(uri) == Code_Update) {
			// u is the number of rows the update changed.
			u = mUserdb.update(TAB_NAME, values, selection, selectionArgs);
		} else {
			Log.w("PushContentProvider", "update() uri no match uri = "
					+ uri.toString());
		}
		return u;
	}

	/**
	 * Opens or reopens the database only when none is held or the held one is closed, so repeated
	 * calls reuse an open handle.
	 */
	public void GetUserDB() {
		if ((this.mUserdb == null) || (!this.mUserdb.isOpen()))
			this.mUserdb = new DBOpenHandler(getContext(),
					"hwstudyhistory").getWritableDatabase();
	}

}
