/*
 * Maps model classes to SQLite tables by reflection. Each table is named after the class's simple
 * name and has one column per instance field, both declared and inherited. query creates the table
 * if it is missing, runs the selection, and fills a new instance per row, field by field. onCreate
 * and onUpgrade do nothing, because tables appear on a class's first query.
 */
package com.galteren.android.core.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galteren.android.core.data.models.AbstractModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A store of models: each model class is a table whose columns are the class's fields (long, int,
 * double, boolean or String), made the first time the class is read.
 */
public class ReflectionDB extends SQLiteOpenHelper {

	private static ReflectionDB instance;

	private final Context appContext;

	public static synchronized ReflectionDB getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A call with a different application context gets a new helper; otherwise callers share
		// one.
		if (instance == null || instance.appContext != appContext) {
			instance = new ReflectionDB(appContext);
		}
		return instance;
	}

	private ReflectionDB(Context appContext) {
		super(appContext, "ec_models.db", null, 1);
		this.appContext = appContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public <T extends AbstractModel> List<T> query(SQLiteDatabase db, Class<T> type, String selection, String[] args) {
		List<Field> fields = fields(type);
		StringBuilder columns = new StringBuilder();
		for (Field f : fields) {
			// For fields id, modelType and name this gives "id, INTEGER PRIMARY KEY, modelType,
			// name"; columns other than id declare no type.
			columns.append(columns.length() == 0 ? "" : ", ").append(f.getName())
					.append(f.getName().equals("id") ? " INTEGER PRIMARY KEY" : "");
		}
		// Runs on every query, so the first query of a class creates its table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + type.getSimpleName() + " (" + columns + ")");
		List<T> rows = new ArrayList<T>();
		Cursor c = db.query(type.getSimpleName(), null, selection, args, null, null, null);
		try {
			while (c.moveToNext()) {
				// The model class needs a no-argument constructor; any reflection failure becomes
				// an IllegalStateException.
				T row = type.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					if (t == long.class) {
						f.setLong(row, c.getLong(i));
					} else if (t == int.class) {
						f.setInt(row, c.getInt(i));
					} else if (t == double.class) {
						f.setDouble(row, c.getDouble(i));
					} else if (t == boolean.class) {
						// Booleans are stored as integers, and any non-zero value reads as true.
						f.setBoolean(row, c.getInt(i) != 0);
					} else {
						// Any other field type is read as a String.
						f.set(row, c.getString(i));
					}
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot read " + type.getSimpleName(), e);
		} finally {
			c.close();
		}
		return rows;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// Walks up to Object so that superclass fields become columns too, with subclass fields
		// first.
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					// setAccessible lets query read and write private fields.
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}
}
