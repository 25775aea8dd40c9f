/*
 * Carries one answer typed for a featured word in learn mode: the line and its index, the word,
 * the resulting word state, the typed text and a separate incorrect answer. All fields are final
 * and set once in the constructor, so every subscriber reads the same values.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * An answer typed for a featured word in learn mode.
 */
public class EcLearnAnswerEvent {

	private final EcLine ecLine;
	private final EcWord ecWord;
	private final int lineIndex;
	/**
	 * An int state value of the kind EcLearnedLine compares with LearnedWordState.CORRECT.
	 */
	private final int wordState;
	private final String answer;
	private final String incorrectAnswer;

	public EcLearnAnswerEvent(EcLine ecLine, EcWord ecWord, int lineIndex, int wordState, String answer,
			String incorrectAnswer) {
		this.ecLine = ecLine;
		this.ecWord = ecWord;
		this.lineIndex = lineIndex;
		this.wordState = wordState;
		this.answer = answer;
		this.incorrectAnswer = incorrectAnswer;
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

	public int getWordState() {
		return wordState;
	}

	public String getAnswer() {
		return answer;
	}

	public String getIncorrectAnswer() {
		return incorrectAnswer;
	}
}
