/*
 * Immutable event carrying what a slow-speak tap refers to: the dialog, the line, a word, the
 * line's index and whether the tap came from the keyboard. None of the references is checked in
 * the constructor, so receivers get exactly what the poster passed, nulls included, and must guard
 * for themselves.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * Slow speak was tapped for a line.
 */
public class EcSlowSpeakClickedEvent {

	private final EcDialog ecDialog;
	private final EcLine ecLine;
	private final EcWord ecWord;
	private final int lineIndex;
	private final boolean fromKeyboardSlowSpeak;

	public EcSlowSpeakClickedEvent(EcDialog ecDialog, EcLine ecLine, EcWord ecWord, int lineIndex, boolean fromKeyboardSlowSpeak) {
		this.ecDialog = ecDialog;
		this.ecLine = ecLine;
		this.ecWord = ecWord;
		this.lineIndex = lineIndex;
		this.fromKeyboardSlowSpeak = fromKeyboardSlowSpeak;
	}

	public EcDialog getEcDialog() {
		return ecDialog;
	}

	public EcLine getEcLine() {
		return ecLine;
	}

	public EcWord getEcWord() {
		return ecWord;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public boolean isFromKeyboardSlowSpeak() {
		return fromKeyboardSlowSpeak;
	}
}
