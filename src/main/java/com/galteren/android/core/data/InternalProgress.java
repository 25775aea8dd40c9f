/*
 * Finds a model's progress entry by the model's type, its id and the progress name, through
 * ReflectionDB's generic query.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels;

import java.util.List;

/**
 * Looks up a model's named progress entry in the reflection store.
 */
public class InternalProgress {

	/**
	 * This overload opens the reflection store's readable database itself.
	 */
	public static InternalModels.ProgressEntry getProgressEntry(Context context, AbstractModel model, String progressName) {
		ReflectionDB ref = ReflectionDB.getInstance(context);
		return getProgressEntry(ref, ref.getReadableDatabase(), context, model, progressName);
	}

	public static InternalModels.ProgressEntry getProgressEntry(ReflectionDB ref, SQLiteDatabase db, Context context,
			AbstractModel model, String progressName) {
		List<InternalModels.ProgressEntry> entries = ref.query(db, InternalModels.ProgressEntry.class,
				"modelType = ? AND modelId = ? AND progressName = ?",
				new String[] { model.getModelType(), String.valueOf(model.getId()), progressName });
		// If several rows match, the first one the cursor returned is used; if none match, the
		// result is null.
		return entries.isEmpty() ? null : entries.get(0);
	}
}
