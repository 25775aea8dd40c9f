/*
 * Reads a model's "grade" progress entry through InternalProgress and turns its text detail into a
 * number. The two getNumericGrade overloads differ only in whether the caller supplies the open
 * database and ReflectionDB. Both share parse.
 */
package com.galteren.android.core.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.InternalProgress;
import com.galteren.android.core.data.db.ReflectionDB;

/**
 * Reads model values out of their progress entries.
 */
public class ModelHelper {

	static final String GRADE = "grade";

	/** The model's grade (0..1), 0 when it has none. */
	public static double getNumericGrade(Context context, AbstractModel model) {
		return parse(InternalProgress.getProgressEntry(context, model, GRADE));
	}

	public static double getNumericGrade(Context context, SQLiteDatabase db, ReflectionDB ref, AbstractModel model) {
		return parse(InternalProgress.getProgressEntry(ref, db, context, model, GRADE));
	}

	private static double parse(InternalModels.ProgressEntry entry) {
		// A missing entry, a null detail and text that Double.parseDouble rejects all give 0. For
		// example, "0.85" gives 0.85 and "n/a" gives 0.
		if (entry == null || entry.getProgressDetail() == null) {
			return 0;
		}
		try {
			return Double.parseDouble(entry.getProgressDetail());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
