package com.galteren.android.core.data.db.content;

import java.io.Serializable;

/**
 * A word as it stands in a line (instance), with its root and head ids.
 */
public class EcWord implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long wordInstanceId;
	private Long wordRootId;
	private Long wordHeadId;
	private String text;
	private String translation;

	public Long getWordInstanceId() {
		return wordInstanceId;
	}

	public Long getWordRootId() {
		return wordRootId;
	}

	public Long getWordHeadId() {
		return wordHeadId;
	}

	public String getText() {
		return text;
	}

	public String getTranslation() {
		return translation;
	}
}
