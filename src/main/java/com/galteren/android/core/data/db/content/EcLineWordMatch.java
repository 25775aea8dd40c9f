package com.galteren.android.core.data.db.content;

import java.io.Serializable;

/**
 * A word of a line; a featured word is one that learn mode asks for.
 */
public class EcLineWordMatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private EcWord ecWord;
	private boolean featured;

	public EcWord getEcWord() {
		return ecWord;
	}

	public boolean isFeatured() {
		return featured;
	}
}
