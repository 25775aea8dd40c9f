package com.galteren.android.core.data.models;

/**
 * A row of the core's reflection store: its fields are the table's columns, "id" the key.
 */
public abstract class AbstractModel {

	protected long id;

	public long getId() {
		return id;
	}

	/** The name under which progress is kept for this model. */
	public String getModelType() {
		return getClass().getSimpleName();
	}
}
