/*
 * Event with an int tag and a word; the single-argument constructor leaves the word null, so
 * getWord can return null and receivers must allow for it.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * Open the word detail (tag tells what follows).
 */
public class OpenWordDetail {

	private EcWord word;
	private int tag;

	public OpenWordDetail(int tag) {
		this.tag = tag;
	}

	public OpenWordDetail(EcWord word, int tag) {
		this.word = word;
		this.tag = tag;
	}

	public EcWord getWord() {
		return word;
	}

	public int getTag() {
		return tag;
	}
}
